/*
 * Base for private-message senders: a race queue of PmMessage items that keeps the chat partner
 * used for new messages and lets a view listener be swapped in.
 */
package com.lorberen.client.app.model;

import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.UserLite;

/**
 * 私信发送 # 模型 抽象
 */
public abstract class AbsPmSender<SCORE> extends TwoRoadRaceGame<PmMessage, SCORE> {

    protected UserLite chatter;

    public abstract void setViewListener(DriveListener<PmMessage, SCORE> listener);

    public void setChatter(UserLite chatter) {
        this.chatter = chatter;
    }

    /**
     * In PmMsgSender and PmFileUploader a null view leaves only the model and control listeners
     * registered, because the holder skips null.
     */
    public void detachView() {
        setViewListener(null);
    }
}
