/*
 * Turns an HTML body fragment into a full page for a WebView. getResult wraps the fragment with a
 * head that inlines the stylesheet and script from assets, parses it with Jsoup, then runs
 * process, which sizes the first video and rewrites every sized image for lazy loading before the
 * whole document is serialized. The parsed document is the state shared by these steps, so the
 * constructor must parse before process runs. Sizes are read from the media URLs, and anything
 * wider than the screen minus both content margins is scaled down to that width, keeping its
 * aspect ratio.
 */
package com.lorberen.client.app.util;

import android.app.Activity;
import android.content.Context;

import com.lorberen.client.R;
import com.lorberen.client.app.bean.Size;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.L;

import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * webView正文处理
 */
public class DetailHtmlProcess {

	public static final String TAG = "DetailHtmlProcess";

	/**
	 * Parsed page that the resize steps edit in place; getResult serializes it after process.
	 */
	private Document document;
    /**
     * Must be an Activity whenever a sized image or video is present, because the width limit
     * casts it to read the screen width.
     */
    private Context context;

	/**
	 * webView正文优化，如图片调整、懒加载
	 * @param html 原始html
	 * @return 优化后的html
	 */
	public static String getResult(Context context, String html) {
        // Wrapping happens before parsing so the injected style and script become part of the
        // returned document.
        html = addHeaderAndFooter(context, html);
		DetailHtmlProcess page = new DetailHtmlProcess(context, html);
        page.process();

		return page.document.outerHtml();
	}

    /**
     * Builds the page around the fragment: a doctype, a base href for resolving relative URLs,
     * UTF-8 and device-width viewport meta tags, and webViewStyle.css inlined in a style tag;
     * webViewImageControl.js is inserted without a wrapping tag, so that asset must carry its own
     * script tags.
     */
    private static String addHeaderAndFooter(Context context, String html) {
        return "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">" +
                "<html> " +
                "<head>" +
                "<base href=\"http://site.example\"/>" +
                "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"   />" +
                "<style>" + StringUtil.getStringFromAssets(context, "webViewStyle.css") + "</style>" +

                StringUtil.getStringFromAssets(context, "webViewImageControl.js") + // inject script

                "</head> " +
                "<body>" + html + "</body></html>";
    }

    public DetailHtmlProcess(Context context, String html) {
        this.context = context;
		document = Jsoup.parse(html);
	}

	private void process() {
        // Both steps only change attributes, so neither depends on the other's output.
        videoResize();
		imageResizeAndLazy();
	}

    /**
     * 保持尺寸比例，缩小尺寸
     * @param targetWidth 目标宽度
     * @param size w/h
     * @return 缩小后的w/h
     */
    public static Size getSmallerSizeByWidth(int targetWidth, Size size) {
        // Scales by the width ratio and truncates the height, e.g. target 360 with 1080x720 gives
        // ratio 3.0 and a size of 360x240.
        float ratio = ((float) size.width) / targetWidth;
        return new Size(targetWidth, (int) (size.height / ratio));
    }

    private void imageResizeAndLazy() {
        Elements images = document.getElementsByTag("img");
        if (CollectionUtil.isEmpty(images)) {
            return;
        }

        // Computed once and used for every image.
        int imageMaxWidth = getImageMaxWidthInDp();

        L.d(TAG, String.format(Locale.getDefault(), "imageMaxWidth = %d", imageMaxWidth));
        for (Element image : images) {
            if (image.hasAttr("style")) {
                // Inline style is dropped so it cannot override the width and height attributes
                // set below.
                image.removeAttr("style"); // remove style
            }

            String originalUrl = image.attr("src");
            Size size = UrlUtil.getSize(originalUrl);

            // A width or height of zero parsed from the URL means the size is unknown; such images
            // keep their original src and get no dimensions.
            if (size.width == 0 || size.height == 0) {
                continue;
            }

            // The resized URL moves to data-src and src becomes the 1x1 placeholder, so the page
            // shows the placeholder until the real image is loaded.
            image.attr("data-src", QiniuResizer.getUrlFitScreen(image.attr("src")));
            image.attr("src", IMG_DATA);

            // Only wider images shrink; narrower ones keep their URL size, which is still written
            // out so the element has its final box before the image loads.
            if (size.width > imageMaxWidth) {
                Size smallerSize = getSmallerSizeByWidth(imageMaxWidth, size);
                L.d(TAG, String.format(Locale.getDefault(), "img url=[%s], ow/oh=[%d/%d], w/h=[%d/%d]",
                        image.attr("data-src"), size.width, size.height, smallerSize.width, smallerSize.height));
                size = smallerSize;
            }
            image.attr("width", String.valueOf(size.width));
            image.attr("height", String.valueOf(size.height));
        }
    }

    /**
     * Screen width converted with px2dp, minus twice the content margin from getDp, truncated to
     * int; e.g. 360 - 2 × 16 = 328.
     */
    private int getImageMaxWidthInDp() {
        return (int) (
                DensityUtils.px2dp(context, ScreenTool.getScreenWidth((Activity) context)) -
                        DimensUtil.getDp(context, R.dimen.detail_content_margin) * 2
        );
    }

    private void videoResize() {
        Elements videos = document.getElementsByTag("video");
        if (CollectionUtil.isEmpty(videos)) {
            return;
        }
        // Only the first video is handled, and controls are added even when its size turns out to
        // be unknown.
        Element video = videos.get(0);
        video.attr("controls", "controls");
        String originalUrl = video.attr("src");
        Size size = UrlUtil.getSize(originalUrl);

        if (size.width == 0 || size.height == 0) {
            return;
        }

        // Same limit and scaling rule as images, but src is left in place, so videos are not
        // lazily loaded.
        int imageMaxWidth = getImageMaxWidthInDp();
        if (size.width > imageMaxWidth) {
            Size smallerSize = getSmallerSizeByWidth(imageMaxWidth, size);
            L.d(TAG, String.format(Locale.getDefault(), "video url=[%s], ow/oh=[%d/%d], w/h=[%d/%d]",
                    video.attr("src"), size.width, size.height, smallerSize.width, smallerSize.height));
            size = smallerSize;
        }
        video.attr("width", String.valueOf(size.width));
        video.attr("height", String.valueOf(size.height));
    }

    public static boolean isImageLazyLoad() {
        return !RomUtils.isFlyme();
    }

	/** 1 x 1 placeholder png, shown until the real image is lazily loaded */
    public static final String IMG_DATA = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyBpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYwIDYxLjEzNDc3NywgMjAxMC8wMi8xMi0xNzozMjowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNSBXaW5kb3dzIiB4bXBNTTpJbnN0YW5jZUlEPSJ4bXAuaWlkOkJDQzA1MTVGNkE2MjExRTRBRjEzODVCM0Q0NEVFMjFBIiB4bXBNTTpEb2N1bWVudElEPSJ4bXAuZGlkOkJDQzA1MTYwNkE2MjExRTRBRjEzODVCM0Q0NEVFMjFBIj4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9InhtcC5paWQ6QkNDMDUxNUQ2QTYyMTFFNEFGMTM4NUIzRDQ0RUUyMUEiIHN0UmVmOmRvY3VtZW50SUQ9InhtcC5kaWQ6QkNDMDUxNUU2QTYyMTFFNEFGMTM4NUIzRDQ0RUUyMUEiLz4gPC9yZGY6RGVzY3JpcHRpb24+IDwvcmRmOlJERj4gPC94OnhtcG1ldGE+IDw/eHBhY2tldCBlbmQ9InIiPz6p+a6fAAAAD0lEQVR42mJ89/Y1QIABAAWXAsgVS/hWAAAAAElFTkSuQmCC";
}
