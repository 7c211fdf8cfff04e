/*
 * Shows a fixed set of thumbnail images inside a rounded-rectangle clip. The constructor inflates
 * a layout and takes each child of its container as an image slot. Both setters fill those slots
 * in order, one from plain URLs resized to width 100 and one from image info records, and ignore
 * any items beyond the slot count. Both draw passes clip the canvas to one cached rounded path,
 * and onSizeChanged marks that path stale so it is rebuilt at the new size.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.QiniuResizer;

import java.util.List;

public class PhotoWallView extends PercentRelativeLayout {

  private SimpleDraweeView[] drawees;
  private Path clipPath = new Path();
  private float radius;
  private boolean isPathValid;

  public PhotoWallView(Context context) {
    this(context, null);
  }

  public PhotoWallView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PhotoWallView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    View layout = LayoutInflater.from(context).inflate(R.layout.widget_photo_wall, this);
    ViewGroup container = (ViewGroup) layout.findViewById(R.id.container);
    // The slot count comes from the inflated layout, and every container child is cast to
    // SimpleDraweeView, so a child of any other type fails here with ClassCastException.
    drawees = new SimpleDraweeView[container.getChildCount()];
    for (int i = 0; i < drawees.length; i++) {
      drawees[i] = (SimpleDraweeView) container.getChildAt(i);
    }
    radius = context.getResources().getDimensionPixelSize(R.dimen.photo_wall_radius);
  }

  public void setImageUrls(List<String> urls) {
    int i = 0;
    for (String url : urls) {
      // Slots past the end of the list keep whatever image they already had, so an empty list
      // changes nothing.
      if (i >= drawees.length) break;
      String cropedUrl = QiniuResizer.getUrlAtWidth(url, 100);
      FrescoUtil.setImageUrlThumbnail(drawees[i++], cropedUrl);
    }
  }

  public void setImageInfos(List<PfApiData.ImageInfo> detailImages) {
    int i = 0;
    for (PfApiData.ImageInfo imageInfo : detailImages) {
      if (i >= drawees.length) break;
      FrescoUtil.setImageUrlThumbnail(drawees[i++], imageInfo.url);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // This only invalidates the path; it is rebuilt lazily on the next draw.
    isPathValid = false;
  }

  private Path getRoundRectPath() {
    // The path is built from the current size and reused by both draw passes until the size changes.
    if (isPathValid) return clipPath;
    clipPath.reset();
    int width = getWidth();
    int height = getHeight();
    RectF rect = new RectF(0, 0, width, height);
    clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
    isPathValid = true;
    return this.clipPath;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // dispatchDraw draws the children, so clipping here keeps them inside the rounded corners as
    // well.
    canvas.clipPath(getRoundRectPath());
    super.dispatchDraw(canvas);
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.clipPath(getRoundRectPath());
    super.draw(canvas);
  }
}
