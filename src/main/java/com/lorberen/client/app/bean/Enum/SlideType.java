/*
 * Display modes for the Q&A page, list or slideshow, which print as "normal" or "slide".
 */
package com.lorberen.client.app.bean.Enum;

/**
 * 问答页面的展示方式
 */
public enum SlideType {
    NORMAL("normal"),   // 列表
    SLIDE("slide");    // 幻灯片

    private String name;
    SlideType(String s) { name = s; }
    @Override
    public String toString() {
        return name;
    }
}
