/*
 * Turns server JSON into the app's feed beans for two kinds of list: topic content and the
 * timeline. The parsers are static and called per item: a caller first builds a Feed with
 * Timeline.getFeed, then passes that Feed back to the typed extractors (getFocus,
 * getRecommendUsers, getAd, getPfCollect), which return null unless the Feed's type matches.
 * Question and answer fields share one helper, _getQuestion, which differs only in the key read
 * for the title. Most failures are logged or printed, and a partly filled object or null is
 * returned instead of an exception.
 */
package com.lorberen.client.app.util;

import com.alibaba.fastjson.JSON;
import com.lorberen.client.app.bean.AvatarUpdate;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.Enum.FeedModuleType;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.Enum.VoteStatus;
import com.lorberen.client.app.bean.FAnswer;
import com.lorberen.client.app.bean.FQuestion;
import com.lorberen.client.app.bean.FRedEnvelop;
import com.lorberen.client.app.bean.Feed;
import com.lorberen.client.app.bean.Focus;
import com.lorberen.client.app.bean.RecommendFocusUserItem;
import com.lorberen.client.app.bean.TopicLite;
import com.zhy.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedParser {

    static final String TAG = "FeedParser";

    /**
     * Only 0 and 1 have their own states; every other value, negative ones included, maps to
     * VOTE_DOWN, so 2 or -1 both give VOTE_DOWN.
     */
    public static VoteStatus voteIntToStatus(int i) {
        switch (i) {
            case 0:
                return VoteStatus.VOTE_NONE;
            case 1:
                return VoteStatus.VOTE_UP;
            default:
                return VoteStatus.VOTE_DOWN;
        }
    }

    /**
     * Returns null both when "avatars" is missing or JSON null and when reading it throws, so
     * callers cannot tell the two cases apart.
     */
    static List<AvatarUpdate> getAvatars(JSONObject jso) {
        if (jso.isNull("avatars")) return null;
        try {
            return JSON.parseArray(jso.getString("avatars"), AvatarUpdate.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    static class TopicContent {
        /**
         * The timestamp read is the only one here that throws; if it fails, the other fields stay
         * at their defaults and the Feed is still returned, already tagged TOPIC_CONTENT.
         */
        static Feed getFeed(JSONObject jso) {
            Feed item = new Feed();
            item.moduleType = FeedModuleType.TOPIC_CONTENT;
            try {
                item.timestamp = jso.getLong("timestamp");
                item.fid = StringUtil.jsonGetLong(jso, "fid");
                item.title = StringUtil.jsonGetString(jso, "name");
                item.uid = StringUtil.jsonGetLong(jso, "uid");
                item.name = StringUtil.jsonGetString(jso, "name");
                item.votes = StringUtil.jsonStrListCombin(jso, "votes");
                item.voteStatus = voteIntToStatus(StringUtil.jsonGetInt(jso, "myVote"));
                item.location = StringUtil.jsonGetString(jso, "location");
                item.tag = Feed.TagType.valueFrom(StringUtil.jsonGetString(jso, "tag"));
            } catch (JSONException e) {
                L.e(TAG, "parse feed failed! jso is: " + jso.toString());
            }
            return item;
        }

        static FQuestion getQuestion(JSONObject jso) {
            return _getQuestion(jso, "postTitle");
        }
    }

    /**
     * titleName lets the same mapping serve both callers: topic content reads "postTitle" and the
     * timeline's nested post reads "title". Fields are set in order, so a JSONException on a later
     * key leaves the earlier fields filled and the rest at defaults.
     */
    private static FQuestion _getQuestion(JSONObject jso, String titleName) {
        FQuestion q = new FQuestion();
        try {
            q.qid = jso.getLong("qid");
            q.title = StringUtil.jsonGetString(jso, titleName);
            q.detail = StringUtil.extractTextFromHtml(StringUtil.jsonGetString(jso, "detail"));
            // The isArticle value is used directly as an ordinal index into QuestionType, so 0
            // selects the first declared constant and 1 the second.
            q.type = QuestionType.values()[StringUtil.jsonGetInt(jso, "isArticle")];
            q.countAnswer = jso.getInt("countAnswer");
            q.focused = StringUtil.jsonGetBoolean(jso, "focused");
            q.focuses = StringUtil.jsonStrListCombin(jso, "focuses");
            // Only the net score is kept; for example countUp 5 and countDown 2 give voteScore 3,
            // and more downs than ups give a negative score.
            q.voteScore = jso.getInt("countUp") - jso.getInt("countDown");
            q.countComment = jso.getInt("countComment");
            q.imgUrls = StringUtil.jsonStrListCombin(jso, "pictures");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return q;
    }

    static class Timeline {
        /**
         * Matching ignores case, so "Focus-User" still gives FOCUS_EVENT. Any string not listed
         * here falls through to QUESTION, which makes QUESTION the default timeline type.
         */
        private static Feed.TimelineType strToFeedType(String str) {
            if (str.equalsIgnoreCase("focus-topic") || str.equalsIgnoreCase("focus-user"))
                return Feed.TimelineType.FOCUS_EVENT;
            else if (str.equalsIgnoreCase("comment-post"))
                return Feed.TimelineType.COMMENT;
            else if (str.equalsIgnoreCase("publish-luckymoney"))
                return Feed.TimelineType.RED_ENVELOP_PUBLISH;
            else if (str.equalsIgnoreCase("grab-luckymoney"))
                return Feed.TimelineType.RED_ENVELOP_GRAB;
            else if (str.equalsIgnoreCase("recommend-user"))
                return Feed.TimelineType.FOCUS_BILLBOARD;
            else if (str.equalsIgnoreCase("ad"))
                return Feed.TimelineType.ADVERTISE;
            else if (str.equalsIgnoreCase("collect"))
                return Feed.TimelineType.PF_COLLECT;
            else return Feed.TimelineType.QUESTION;
        }

        /**
         * None of these reads go through a throwing getter, so the only JSONException handled here
         * comes from the topics array.
         */
        static Feed getFeed(JSONObject jso) {
            Feed f = new Feed();
            f.moduleType = FeedModuleType.TIMELINE;
            f.timestamp = StringUtil.jsonGetLong(jso, "timestamp");
            f.fid = StringUtil.jsonGetLong(jso, "fid");
            // When fid reads as 0, an ad id is preferred over a plain id. If both are present,
            // adid wins; if neither is present, fid stays 0.
            if (f.fid == 0){
                if (jso.has("adid")) {
                    f.fid = StringUtil.jsonGetLong(jso, "adid");
                } else if(jso.has("id")) {
                    f.fid = StringUtil.jsonGetLong(jso, "id");
                }
            }
            // The type must be set before getPfCollect below and before the caller uses the typed
            // extractors, because each of them checks f.type first.
            f.type = strToFeedType(StringUtil.jsonGetString(jso, "type"));
            f.title = StringUtil.jsonGetString(jso, "title");
            f.topicTitle = StringUtil.jsonGetString(jso, "topicTitle");
            f.referText = StringUtil.jsonGetString(jso, "postTitle");
            f.referImgUrl = StringUtil.jsonGetString(jso, "thumbnail");
            f.uid = StringUtil.jsonGetLong(jso, "uid");
            f.name = StringUtil.jsonGetString(jso, "name");
            f.votes = StringUtil.jsonStrListCombin(jso, "votes");
            f.voteStatus = voteIntToStatus(StringUtil.jsonGetInt(jso, "myVote"));
            f.location = StringUtil.jsonGetString(jso, "location");
            f.tag = Feed.TagType.valueFrom(StringUtil.jsonGetString(jso, "tag"));
            f.collect = getPfCollect(f, jso);
            // 话题
            try {
                if (jso.has("topics")){
                    // The org.json array is turned back into a string so that fastjson can bind it
                    // to TopicLite beans. topics is left untouched when the key is absent.
                    f.topics = JSON.parseArray(jso.getJSONArray("topics").toString(), TopicLite.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return f;
        }

        /**
         * Maps the whole item object, not a nested key, onto PfCollect, and does so only for
         * PF_COLLECT items.
         */
        static Feed.PfCollect getPfCollect(Feed f, JSONObject jso){
            if (f.type != Feed.TimelineType.PF_COLLECT){
                return null;
            }
            return JSON.parseObject(jso.toString(), Feed.PfCollect.class);
        }

        /**
         * Expects an "info" array whose first three entries become text1 to text3. focusedUid is
         * checked before tid, so an item that has both is treated as a user focus.
         */
        static Focus getFocus(Feed f, JSONObject jso) {
            if (f.type != Feed.TimelineType.FOCUS_EVENT) return null;
            Focus fs = new Focus();
            try {
                JSONArray jsa = jso.getJSONArray("info");
                fs.text1 = StringUtil.jsonArrayGetString(jsa, 0);
                fs.text2 = StringUtil.jsonArrayGetString(jsa, 1);
                fs.text3 = StringUtil.jsonArrayGetString(jsa, 2);
                if (jso.has("focusedUid")) { // 关注一个人
                    fs.type = Focus.Type.USER;
                    fs.targetId = jso.getLong("focusedUid");
                    fs.focusedByMe = StringUtil.jsonGetBoolean(jso, "focusedByMe");
                    fs.focusingMe = StringUtil.jsonGetBoolean(jso, "focusingMe");
                } else if (jso.has("tid")) { // 关注一个话题
                    fs.type = Focus.Type.TOPIC;
                    fs.targetId = jso.getLong("tid");
                    // For topics the follow state comes from the "focused" key, not "focusedByMe",
                    // and focusingMe is not set.
                    fs.focusedByMe = StringUtil.jsonGetBoolean(jso, "focused");
                } else {
                    // The Focus is still returned in this case, with its type and targetId left at
                    // their defaults.
                    L.e(TAG, "focus without uid and tid!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return fs;
        }

        /**
         * Returns null for any type other than FOCUS_BILLBOARD, and also when the "user" array
         * cannot be read.
         */
        static List<RecommendFocusUserItem> getRecommendUsers(Feed f, JSONObject jso) {
            if (f.type != Feed.TimelineType.FOCUS_BILLBOARD) return null;
            try {
                return JSON.parseArray(jso.getJSONArray("user").toString(), RecommendFocusUserItem.class);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * On the timeline the question sits in a nested "post" object and its title key is
         * "title".
         */
        static FQuestion getQuestion(JSONObject jso) {
            if (jso.isNull("post")) return null;
            try {
                return _getQuestion(jso.getJSONObject("post"), "title");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Returns null only when "answer" is missing. After that, a failed read returns an FAnswer
         * that may be partly filled.
         */
        static FAnswer getAnswer(JSONObject jso) {
            if (jso.isNull("answer")) return null;
            FAnswer a = new FAnswer();
            try {
                JSONObject jsonAnswer = jso.getJSONObject("answer");
                a.aid = jsonAnswer.getLong("aid");
                a.qid = jsonAnswer.getLong("qid");
                a.content = StringUtil.extractTextFromHtml(StringUtil.jsonGetString(jsonAnswer, "content"));
                a.countComment = jsonAnswer.getInt("countComment");
                a.voteScore = jsonAnswer.getInt("countUp") - jsonAnswer.getInt("countDown");
                a.favored = StringUtil.jsonGetBoolean(jsonAnswer, "favored");
                a.imgUrls = StringUtil.jsonStrListCombin(jsonAnswer, "pictures");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return a;
        }

        /**
         * Never returns null: an absent or null key, an empty array and a failed read all give a
         * list, possibly empty.
         */
        static ArrayList<Comment> getCommentsFrom(JSONObject jso, String key) {
            ArrayList<Comment> comments = new ArrayList<>(0);
            if (jso.isNull(key)) return comments;
            try {
                JSONArray jsa = jso.getJSONArray("comments");
                if (jsa.length() == 0) return comments;
                for (int i = 0;i < jsa.length();i++) {
                    // Each element is re-serialised and bound by fastjson, then its content is
                    // stripped of HTML. If a later element throws, the comments already added are
                    // kept.
                    Comment c = JSON.parseObject(jsa.getString(i), Comment.class);
                    c.content = StringUtil.extractTextFromHtml(c.content);
                    comments.add(c);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return comments;
        }

        /**
         * Returns null when the key is absent, JSON null, or when reading it fails.
         */
        static Comment getCommentFrom(JSONObject jso, String key) {
            if (jso.isNull(key)) return null;
            try {
                return JSON.parseObject( jso.getString("postComment"), Comment.class);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        static FRedEnvelop getRedEnvelop(JSONObject jso) {
            long lmid = StringUtil.jsonGetLong(jso, "lmid");
            // An lmid of 0 is treated as "no red envelope on this item", so null is returned and
            // no other field is read.
            if (lmid == 0) return null;
            FRedEnvelop env = new FRedEnvelop();
            env.lmid = lmid;
            env.expired = StringUtil.jsonGetBoolean(jso, "expired");
            env.locked = StringUtil.jsonGetBoolean(jso, "locked");
            env.opened = StringUtil.jsonGetBoolean(jso, "opened");
            env.message = StringUtil.jsonGetString(jso, "message");
            env.countUp = StringUtil.jsonGetInt(jso, "countUp");
            env.up = StringUtil.jsonGetBoolean(jso, "up");
            return env;
        }

        static Feed.Advertise getAd(Feed f, JSONObject jso) {
            if (f.type != Feed.TimelineType.ADVERTISE) return null;
            // This extractor also changes the Feed passed in: an ADVERTISE item's timestamp is
            // reset to 0.
            f.timestamp = 0;
            Feed.Advertise ad = new Feed.Advertise();
            ad.adid = StringUtil.jsonGetLong(jso, "adid");
            ad.imgUrls = StringUtil.jsonStrListCombin(jso, "pictures");
            ad.link = StringUtil.jsonGetString(jso, "link");
            ad.up = StringUtil.jsonGetBoolean(jso, "up");
            ad.countUp = StringUtil.jsonGetInt(jso, "countUp");
            return ad;
        }
    }
}
