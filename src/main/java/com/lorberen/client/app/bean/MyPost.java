/*
 * Plain serializable record of one of the user's posts, sorted by its position field.
 */
package com.lorberen.client.app.bean;

import java.io.Serializable;
import java.util.List;

public class MyPost implements Serializable, Comparable<MyPost> {
    public int countDown;
    public int countShare;
    public int countFocus;
    public int focusTime;
    public int countUp;
    public String thumbnail;
    public Integer position;
    public String title;
    public int countComment;
    public int countAppreciate;
    public List<String> pictures;
    public String detail;
    public int countAnswer;
    public int countView;
    public String location;
    public long uid;
    public String name;
    public long qid;
    public int createTime;

    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public int compareTo(MyPost another) {
        // Sorts in ascending order of position; both positions must be non-null, because
        // Integer.compareTo is called on them.
        return this.position.compareTo(another.position);
    }
}
