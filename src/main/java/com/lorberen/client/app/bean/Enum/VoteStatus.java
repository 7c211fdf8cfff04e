/*
 * Vote states; getZanAction returns "up" only for VOTE_NONE and "cancel" for VOTE_UP and
 * VOTE_DOWN.
 */
package com.lorberen.client.app.bean.Enum;

public enum VoteStatus {
    VOTE_NONE, VOTE_UP, VOTE_DOWN;

    // 如果已经点赞，则再次互动为取消，否则则为点赞
    public String getZanAction() {
        return equals(VOTE_NONE) ? "up" : "cancel";
    }
}
