package com.lorberen.client.app.bean;

import java.io.Serializable;

/**
 * uid is a boxed Long and can be null. Counts default to 0 and flags to false.
 */
public class Profile implements Serializable {
    public Long uid;
    public int sex;
    public int birthyear;
    public String name;
    public String email;
    public String imgUrlAvatar;
    public String phone;
    public String qq;
    public String address;
    public String profession;
    public String planting;
    public String expert;
    public String cover;
    public String signature;
    public String introduction;
    public int countFocusedUser;
    public int countFocusingUser;
    public int countVotedUp;
    public int countVote;
    public int countAnswer;
    public int countCommentAnswer;
    public int countCommentPost;
    public int countArticle;
    public int countFocusQuestion;
    public int countFavorAnswer;
    public int countFavorPost;
    public int countAsk;
    public int countFocused;
    public int countAppreciated;
    public int countFarm;
    public boolean myself;
    public boolean focusedByMe;
    public boolean focusingMe;
    public boolean blockUser;
    public boolean blockingMe;
    public boolean denied;
    public boolean avatarUpdated;

    public Profile() {

    }
}
