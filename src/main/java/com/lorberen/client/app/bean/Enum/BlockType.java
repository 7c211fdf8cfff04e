package com.lorberen.client.app.bean.Enum;

/** 屏蔽的对象类型，toString() 是屏蔽接口路径中的 {type} */
public enum BlockType {
    BLOCK_TOPIC("topic"),        // 话题
    BLOCK_POST("question"),      // 帖子（问题/文章）
    BLOCK_ADVERTISE("ad"),       // 广告
    ;

    private final String name;

    BlockType(String s) {
        name = s;
    }

    @Override
    public String toString() {
        return name;
    }
}
