/*
 * Holds one timeline entry and works out what kind of post it carries from whichever payload
 * object is set. getPostType checks answer, redEnvelop, advertise and question in that fixed
 * order, and getQid and getImageUrlJoin use similar orders in which answer always wins. getPostId
 * then reads the id from the object that getPostType selected. The time constructor stamps a
 * locally created entry with the current user and location, and equals matches entries by
 * timestamp, type and, when it is positive, fid.
 */
package com.lorberen.client.app.bean;

import cn.admob.admobgensdk.ad.information.IADMobGenInformation;

import com.lorberen.client.R;
import com.lorberen.client.app.bean.Enum.FeedModuleType;
import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.Enum.VoteStatus;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.LocateSp;

import java.util.ArrayList;
import java.util.List;

/**
 * Time line feed
 */
public class Feed {

    public long fid;
    public String title = "";
    public String topicTitle = "";
    /**
     * type defaults to QUESTION, so a feed built without setting it is compared as a question
     * entry in equals.
     */
    public TimelineType type = TimelineType.QUESTION;
    public long uid;
    public long timestamp;
    public String name = "";
    public String referText = "";
    public String referImgUrl = "";
    public String votes = "";
    public VoteStatus voteStatus = VoteStatus.VOTE_NONE;
    public String location = "";
    public TagType tag = TagType.none;
    /**
     * comments and topics start as empty lists, so they can be iterated without a null check.
     */
    public ArrayList<Comment> comments = new ArrayList<>(0);
    public List<TopicLite> topics = new ArrayList<>(0);

    public FQuestion question;
    public FAnswer answer;
    public PfCollect collect;
    public FRedEnvelop redEnvelop;
    public Advertise advertise;
    public Focus focus;
    public List<RecommendFocusUserItem> recommendFocusUserItems;
    public FeedModuleType moduleType;
    public Comment postComment;

    /**
     * Ad object from the admob SDK, kept apart from advertise; getPostType, getPostId and
     * getImageUrlJoin do not look at it.
     */
    public IADMobGenInformation admobInfo;

    public enum TimelineType {
        QUESTION, COMMENT, RED_ENVELOP_PUBLISH, RED_ENVELOP_GRAB,
        FOCUS_EVENT, FOCUS_BILLBOARD, ADVERTISE, PF_COLLECT, AD_MOB
    }

    public Feed() {
    }

    /**
     * timestamp is in seconds: a time of 0 or less is replaced by the current epoch seconds, e.g.
     * currentTimeMillis 1000500 gives 1000. uid and location are read from
     * ApiTools.getInstance().getMe() and LocateSp at construction time.
     */
    public Feed(long time) {
        this.timestamp = time > 0 ? time : (System.currentTimeMillis() / 1000);
        this.uid = ApiTools.getInstance().getMe().uid;
        this.location = LocateSp.get().address;
    }

    /**
     * @return true is can up and down
     */
    public boolean isVoteCommentAble() {
        // True for any answer, or for a question whose type is ARTICLE or FARM. && binds tighter
        // than ||, so the question test is evaluated as one unit, and a QUESTION-type question
        // returns false.
        if (answer != null
                || (question != null) && (question.type == QuestionType.ARTICLE || question.type == QuestionType.FARM)) {
            return true;
        }
        return false;
    }

    public boolean isNormalQuestion() {
        if (question != null && question.type == QuestionType.QUESTION) {
            return true;
        }
        return false;
    }

    //id to which question should redirect
    public long getQid() {
        // answer is checked first, so a feed holding both an answer and a question returns the
        // answer's qid; 0 when neither is set.
        if (answer != null) {
            return answer.qid;
        }
        if (question != null) {
            return question.qid;
        }
        return 0;
    }

    public QuestionType getQuestionType() {
        if (question != null) {
            return question.type;
        }
        // With no question the type defaults to QUESTION, even when an answer is present.
        return QuestionType.QUESTION;
    }

    @Override
    public boolean equals(Object o) {

        boolean ret = false;

        if (!(o instanceof Feed)) {
            return false;
        } else {
            Feed f = (Feed) o;
            if (timestamp == f.timestamp
                    && type.equals(f.type)
                    && (fid > 0 ? fid == f.fid : true)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * type of the post carried by this feed
     */
    public PostType getPostType() {
        // The order is answer, then redEnvelop, then advertise. question is read only when all
        // three are null, so it must be non-null in that case. Any question type other than
        // QUESTION and ARTICLE maps to FARM.
        if (answer != null) {
            return PostType.ANSWER;
        } else if (redEnvelop != null) {
            return PostType.REDENVELOP;
        } else if (advertise != null) {
            return PostType.ADVERTISE;
        }

        if (question.type == QuestionType.QUESTION) {
            return PostType.QUESTION;
        } else if (question.type == QuestionType.ARTICLE) {
            return PostType.ARTICLE;
        } else {
            return PostType.FARM;
        }
    }

    public long getPostId() {
        // Reads the id from the same object getPostType chose, so the two always agree on which
        // payload counts; the three question kinds all share question.qid.
        switch (getPostType()) {
            case QUESTION:
            case ARTICLE:
            case FARM:
                return question.qid;
            case ANSWER:
                return answer.aid;
            case REDENVELOP:
                return redEnvelop.lmid;
            case ADVERTISE:
                return advertise.adid;
            default:
                return 0;
        }
    }

    public String getImageUrlJoin() {
        // Unlike getPostType, redEnvelop is not consulted and advertise comes before question;
        // returns an empty string when none of the three is set.
        if (answer != null) {
            return answer.imgUrls;
        } else if (advertise != null) {
            return advertise.imgUrls;
        } else if (question != null) {
            return question.imgUrls;
        }
        return "";
    }

    public enum TagType {
        /**
         * none carries empty text and 0 in place of icon and color resource ids.
         */
        none("", 0, 0),
        hot("热门", R.drawable.feed_tag_hot, R.color.feed_tag_hot),
        nice("精选", R.drawable.feed_tag_nice, R.color.feed_tag_nice),
        promotion("推广", R.drawable.feed_tag_promotion, R.color.feed_tag_promotion),
        sticky("推荐", R.drawable.feed_tag_top, R.color.feed_tag_top),
        /**
         * ad reuses the color resource of sticky.
         */
        ad("赞助广告", R.drawable.feed_tag_advertise, R.color.feed_tag_top);

        public final int iconId;
        public final int colorId;

        public final String nameCh;

        TagType(String ch, int iconId, int colorId) {
            this.nameCh = ch;
            this.iconId = iconId;
            this.colorId = colorId;
        }

        /**
         * Maps an exact constant name, e.g. "hot", to its tag; any other string, such as "Hot",
         * falls back to none.
         */
        public static TagType valueFrom(String str) {
            TagType tagType;
            try {
                tagType = TagType.valueOf(str);
            } catch (IllegalArgumentException e) {
                tagType = TagType.none;
            }
            return tagType;
        }

        @Override
        public String toString() {
            // Returns the display text rather than the constant name, so string concatenation
            // shows the label.
            return nameCh;
        }
    }

    public static class PfCollect {
        public long bid;
        public long pid;
        public long clid;
        public int countCollect;
        public int countLike;
        public String url;
    }

    /**
     * adid is what getPostId returns for an advertise feed, and imgUrls is what getImageUrlJoin
     * returns when no answer is set.
     */
    public static class Advertise {
        public long adid;
        public String link = "";
        public String imgUrls;
        public int countUp;
        public boolean up;
    }
}
