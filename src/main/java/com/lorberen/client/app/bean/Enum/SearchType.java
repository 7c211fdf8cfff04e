package com.lorberen.client.app.bean.Enum;

/** 搜索页的分类，顺序即页签顺序，toString() 是页签标题 */
public enum SearchType {
    QUESTION("内容"),
    TOPIC("话题"),
    USER("用户"),
    PRODUCT("图片"),
    BOARD("方案"),
    ;

    private final String title;

    SearchType(String s) {
        title = s;
    }

    @Override
    public String toString() {
        return title;
    }
}
