/*
 * Data for a share: a link, title and short text, plus ids and image URLs that decide the
 * thumbnail. getThumbnail tests tid, qid, uid, clid and bid in that order and uses the first that
 * is positive. It builds the URL from ApiTools, or from QiniuResizer over an image. When the
 * content has no image, it falls back to a default picked by postType and whether the share starts
 * in the app. With no title and an image targetUrl, the object counts as an image share.
 */
package com.lorberen.client.app.bean;

import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.QiniuResizer;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.UrlUtil;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    /**
     * Defaults to QUESTION, so an in-app content share that never sets postType falls back to the
     * question icon.
     */
    public PostType postType = PostType.QUESTION; // meta info
    public long qid, aid, uid, tid, clid, bid; // meta info
    public String clImageUrl, boardCoverUr; // meta info
    public String content; // short desc
    public String targetUrl; // link
    public String title;

    public ShareInfo() { }

    /** For image share only */
    public ShareInfo(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public boolean isShareImage() {
        return StringUtil.isEmpty(title) && UrlUtil.isImage(targetUrl);
    }

    /** @param inApp 分享是否来自APP内部 */
    public String getThumbnail(boolean inApp) {
        String thumb = "";
        // Only the first positive id counts: with tid 5 and qid 9 both set, the topic image is
        // used and content is never read.
        if (tid > 0) {
            // 分享话题
            thumb = ApiTools.getImgUrlTopic(tid);
        } else if (qid > 0) {
            // 分享 内容(问题|回答|帖子)
            thumb = QiniuResizer.getUrlThumbnail(StringUtil.getShareThumbnail(content));

            // 部分分享文字内没有图片 使用默认图片
            if (StringUtil.isEmpty(thumb)) thumb = getInAppShareDefaultThumbnail(inApp);
        } else if (uid > 0) {
            // 分享 个人
            thumb = ApiTools.getImgUrlAvatar(uid);
        } else if (clid > 0) {
            thumb = QiniuResizer.getUrlThumbnail(clImageUrl);
        } else if (bid > 0) {
            thumb = QiniuResizer.getUrlThumbnail(boardCoverUr);
        }
        // Also reached when every id is zero or negative, which gives the generic cover.
        if (StringUtil.isEmpty(thumb)) thumb = "http://resource.app.example/share-cover-wx-android.png";
        return thumb;
    }


    /**
     * In the app each post type has its own icon, with QUESTION, ADVERTISE and any other type
     * sharing the question icon. Outside the app, only REDENVELOP differs from the generic cover.
     */
    private String getInAppShareDefaultThumbnail(boolean inApp) {
        String defaultShareImage;
        if (inApp) {
            switch (postType) {
                case ARTICLE:
                    defaultShareImage = "http://resource.app.example/icon/article.png";
                    break;
                case FARM:
                    defaultShareImage = "http://resource.app.example/icon/farm.png";
                    break;
                case ANSWER:
                    defaultShareImage = "http://resource.app.example/icon/answer.png";
                    break;
                case REDENVELOP:
                    defaultShareImage = "http://resource.app.example/share-lucky.png";
                    break;
                default:
                    defaultShareImage = "http://resource.app.example/icon/question.png";
                    break;
            }
        } else {
            defaultShareImage = postType == PostType.REDENVELOP ? "http://resource.app.example/share-lucky.png" : "http://resource.app.example/share-cover-wx-android.png";
        }
        return defaultShareImage;
    }
}
