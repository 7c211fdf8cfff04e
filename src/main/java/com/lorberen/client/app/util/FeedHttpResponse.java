/*
 * Turns feed response JSON into Feed lists. getFeeds picks the parser by module type:
 * timeline-single responses are objects holding a timeline array, topic content is an object
 * holding an explore array, and every other type is a bare array. For the two object forms, the
 * avatars in the response are also saved through AvatarUpdate. Parse errors never propagate:
 * callers get an empty or partial list, and getTotalCount returns -1.
 */
package com.lorberen.client.app.util;

import com.lorberen.client.app.bean.AvatarUpdate;
import com.lorberen.client.app.bean.Enum.FeedModuleType;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.FQuestion;
import com.lorberen.client.app.bean.Feed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理 feed
 */
public class FeedHttpResponse {

    /**
     * 获取 feed 列表
     */
    public static ArrayList<Feed> getFeeds(FeedModuleType type, String response) {
        // This empty list is what gets returned if the top-level JSON fails to parse.
        ArrayList<Feed> feeds = new ArrayList<Feed>(0);
        JSONObject jsonObject;

        switch (type) {
        case TIMELINE_SINGLE:
            try {
                jsonObject = new JSONObject(response);
                JSONArray timelineJson = jsonObject.getJSONArray("timeline");
                feeds = readTimeline(timelineJson);
                // Avatars are saved only after the feeds are read; if this step throws, the feeds
                // already parsed are still returned.
                AvatarUpdate.saveList(FeedParser.getAvatars(jsonObject));
            } catch (JSONException e) {
                return feeds;
            }
            break;

        case TOPIC_CONTENT:
            try {
                jsonObject = new JSONObject(response);
                feeds = readTopicContent(jsonObject);
                AvatarUpdate.saveList(FeedParser.getAvatars(jsonObject));
            } catch (JSONException e) {
                return feeds;
            }
            break;

        default:
            try {
                JSONArray timelineJson = new JSONArray(response);
                feeds = readTimeline(timelineJson);
            } catch (JSONException e) {
                return feeds;
            }
            break;
        }
        return feeds;
    }

    /**
     * 读取 feed 属性
     */
    public static ArrayList<Feed> readTimeline(JSONArray jsonData) {
        // An exception stops the loop, so the feeds read before the bad entry are returned and any
        // later ones are dropped.
        ArrayList<Feed> feeds = new ArrayList<Feed>();

        try {
            for (int i = 0; i < jsonData.length(); i++) {
                JSONObject feedJson = jsonData.getJSONObject(i);
                Feed feed = FeedParser.Timeline.getFeed(feedJson);
                // Each part comes from its own FeedParser.Timeline getter; focus, recommended
                // users and ad also receive the feed built so far.
                feed.question = FeedParser.Timeline.getQuestion(feedJson);
                feed.answer = FeedParser.Timeline.getAnswer(feedJson);
                feed.comments = FeedParser.Timeline.getCommentsFrom(feedJson, "comments");
                feed.postComment = FeedParser.Timeline.getCommentFrom(feedJson, "postComment");
                feed.focus = FeedParser.Timeline.getFocus(feed, feedJson);
                feed.redEnvelop = FeedParser.Timeline.getRedEnvelop(feedJson);
                feed.recommendFocusUserItems = FeedParser.Timeline.getRecommendUsers(feed, feedJson);
                feed.advertise = FeedParser.Timeline.getAd(feed, feedJson);

                // A feed that has a post comment but no question gets a synthesized article
                // question, built from the entry's qid and the feed title.
                if (null == feed.question && null != feed.postComment) {
                    FQuestion question = new FQuestion();
                    question.qid = StringUtil.jsonGetLong(feedJson, "qid");
                    question.title = feed.title;
                    question.type = QuestionType.ARTICLE;
                    feed.question = question;
                }

                feeds.add(feed);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return feeds;
    }

    private static ArrayList<Feed> readTopicContent(JSONObject jsonData) {
        ArrayList<Feed> feeds = new ArrayList<Feed>();

        try {
            JSONArray jsonExplore = jsonData.getJSONArray("explore");
            for (int i = 0; i < jsonExplore.length(); i++) {
                JSONObject feedJson = jsonExplore.getJSONObject(i);
                Feed feed = FeedParser.TopicContent.getFeed(feedJson);
                // Entries the parser returns as null or with an empty title are skipped, and only
                // the kept feeds get a question.
                if (feed != null && !StringUtil.isEmpty(feed.title)) {
                    feed.question = FeedParser.TopicContent.getQuestion(feedJson);
                    feeds.add(feed);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return feeds;
    }

    public static int getTotalCount(String response) {
        // Stays -1 both when the count key is absent and when the response is not a JSON object or
        // count is not an int.
        int count = -1;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("count")) {
                count = jsonObject.getInt("count");
            }
        } catch (JSONException e) {
            return -1;
        }
        return count;
    }
}
