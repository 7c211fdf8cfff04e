package com.lorberen.client.app.bean;

import java.io.Serializable;

/**
 * 列表中的用户（搜索、关注、邀请等），字段与服务端 JSON 同名
 */
public class User implements Serializable {
    public long uid;
    public String name;
    public String signature;

    public int countAnswer;
    public int countVote;
    public int countFocused;

    public boolean focusedByMe; // 我是否已关注他
    public boolean focusingMe;  // 他是否关注了我

    public User() { }

    public User(long uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    /**
     * Same uid means the same user, so recent-user lists hold each user once.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof User && uid == ((User) o).uid;
    }

    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }
}
