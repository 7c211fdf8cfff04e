/*
 * Classifies private-message content and converts between model objects and small HTML snippets.
 * Type maps each kind of content to a minimum version code, a list label, a layout and a container
 * view id, and is derived either from the first tag in the HTML or from the media kind of a URL.
 * newParser returns an editing object for a type: Image and HRef parse and rebuild their tags, and
 * every other type gets Empty, which parses to nothing and renders an empty string.
 */
package com.lorberen.client.app.util;

import com.lorberen.client.R;
import com.lorberen.client.app.bean.ShareInfo;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 私信内容类型，用于简化消息处理
 */
public class PmContent {
    /**
     * fromHtml shows types whose verCode exceeds this value as UNKNOWN: with 11, LUCKY_MONEY,
     * VIDEO and SOUND (12 and 13) fall back, while PLAIN_TEXT, IMAGE and HREF stay.
     */
    private static final int CURRENT_VER_CODE = 11;

    public enum Type {
        PLAIN_TEXT(10, "", R.layout.pm_content_default_text, R.id.content_text),
        IMAGE(11, "[图片]", R.layout.pm_content_image, R.id.content_container_image),
        HREF(11, "[链接]", R.layout.common_post_href, R.id.content_container_href),
        LUCKY_MONEY(12, "[红包]", R.layout.common_post_href, R.id.content_container_href),
        VIDEO(12, "[视频]", R.layout.pm_content_unknown, R.id.content_container_unknown),
        SOUND(13, "[语音]", R.layout.pm_content_unknown, R.id.content_container_unknown),
        UNKNOWN(99, "[未知类型]", R.layout.pm_content_unknown, R.id.content_container_unknown),


        ;

        public final int verCode;
        public final String displayName;
        public final int layoutId;
        public final int containerViewId;

        /**
         * 构造函数
         *
         * @param verCode         对应的版本号
         * @param displayName     列表中的显示名称
         * @param layoutId        自定义 ViewHolder 的模板布局
         * @param containerViewId 自定义 ViewHolder 中的 容器 ViewID
         */
        Type(int verCode, String displayName, int layoutId, int containerViewId) {
            this.verCode = verCode;
            this.displayName = displayName;
            this.layoutId = layoutId;
            this.containerViewId = containerViewId;
        }

        /**
         * 将 html 子标签字符串 转换为 内容对象
         *
         * @param tag 子标签
         * @return 内容对象
         */
        private static Type fromHtmlTag(String tag) {
            // Tag comparison ignores case, so IMG and Img both map to IMAGE; any unlisted tag
            // yields UNKNOWN.
            if (tag.equalsIgnoreCase("img")) {
                return IMAGE;
            }

            if (tag.equalsIgnoreCase("a")) {
                return HREF;
            }

            if (tag.equalsIgnoreCase("luck")) {
                return LUCKY_MONEY;
            }

            if (tag.equalsIgnoreCase("video")) {
                return VIDEO;
            }

            if (tag.equalsIgnoreCase("sound")) {
                return SOUND;
            }


            return UNKNOWN;
        }

        /**
         * 将 html 字符串 转换为 内容对象
         * 如果 html 无有效标签，则判断为 普通文本
         *
         * @param html 可能包含 html 标签的字符串
         * @return 内容对象
         */
        public static Type fromHtml(String html) {
            Type t = PLAIN_TEXT;

            // Needs a word tag name followed by at least one more character before a closing >,
            // found anywhere in the text; e.g. "see <img src=...>" yields "img", while a lone
            // "<b>" does not match and stays PLAIN_TEXT.
            String pattern = "\\s*<\\s*(\\w+).+>";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(html);
            if (m.find() && m.groupCount() == 1) {
                t = fromHtmlTag(m.group(1));
                if (t.verCode > CURRENT_VER_CODE) {
                    t = UNKNOWN;
                }
            }

            return t;
        }

        /**
         * 根据 url 判断内容类型
         */
        public static Type fromUrl(String url) {
            // Checks run in order image, video, sound, so a URL matching several takes the first.
            if (StringUtil.isEmpty(url)) {
                return PLAIN_TEXT;
            }

            if (UrlUtil.isImage(url)) {
                return IMAGE;
            }

            if (UrlUtil.isVideo(url)) {
                return VIDEO;
            }

            if (UrlUtil.isSound(url)) {
                return SOUND;
            }

            return UNKNOWN;
        }
    }


    /**
     * Only IMAGE and HREF get real parsers; LUCKY_MONEY shares the link layout but gets Empty
     * here.
     */
    public static Parser newParser(Type t) {
        switch (t) {
            case IMAGE:
                return new Image();

            case HREF:
                return new HRef();

            default:
                return new Empty();
        }
    }

    /**
     * 封装 文本逻辑
     */
    private static class Empty implements Parser<Empty> {

        /**
         * Returns a new Empty whatever the input, so text content carries no parsed state.
         */
        @Override
        public Empty fromHtml(String html) {
            return new Empty();
        }

        @Override
        public void setUploadedUrl(String url) {
            return;
        }

        @Override
        public String toHtml() {
            return "";
        }
    }

    public interface Parser<T> {
        public T fromHtml(String html);

        public void setUploadedUrl(String url);

        public String toHtml();
    }


    public static class HRef implements Parser<HRef> {
        public String title;
        public String urlHref;

        /**
         * 缩略图地址
         */
        public String urlThumbnail;

        @Override
        public HRef fromHtml(String html) {
            HRef href = new HRef();

            // Expects exactly this attribute order, with http: URLs for both href and thumb; on no
            // match the returned HRef keeps all three fields null.
            String pattern = "\\s*<\\s*a\\s+href=\"(http:.+)\"\\s+thumb=\"(http:.+)\">\\s*(.+)\\s*</a>\\s*";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(html);
            if (m.find() && m.groupCount() == 3) {
                href.urlHref = m.group(1);
                href.urlThumbnail = m.group(2);
                href.title = m.group(3);
            }
            return href;
        }

        @Override
        public void setUploadedUrl(String url) {
            /*  href 不需要上传文件 */
        }

        /**
         * 生成链接的 html
         */
        @Override
        public String toHtml() {
            // String.format writes any null field as the text "null".
            return String.format(Locale.getDefault(), "<a href=\"%s\" thumb=\"%s\">%s</a>", urlHref, urlThumbnail, title);
        }

        /**
         * 辅助类
         * 可以把 从网页捕获的 ShareInfo 构造成为该 html 编辑对象
         */
        public void setInfo(ShareInfo si) {
            this.urlHref = si.targetUrl;
            this.urlThumbnail = si.getThumbnail(true);
            this.title = si.title;
        }
    }


    public static class Image implements Parser<Image> {
        public String url;


        @Override
        public Image fromHtml(String html) {
            Image image = new Image();

            // Matches an img tag with a quoted http: src followed by at least one more character
            // before >; toHtml's own output matches, with "/" as that character.
            String pattern = "\\s*<\\s*img\\s+src=\"(http:.+)\".+>\\s*";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(html);
            if (m.find() && m.groupCount() == 1) {
                image.url = m.group(1);
            }
            return image;
        }


        @Override
        public void setUploadedUrl(String url) {
            // Called once the file is uploaded, so the rebuilt tag points at the uploaded URL.
            this.url = url;
        }

        /**
         * 生成图片的 html
         */
        @Override
        public String toHtml() {
            return String.format(Locale.getDefault(), "<img src=\"%s\"/>", url);
        }
    }


}
