/*
 * A horizontal row of single-line text labels separated by 1 px vertical divider lines, built from
 * a comma-separated string. In XML the string comes from android:text, and size, colour and the
 * tp_margin_x and tp_margin_y padding come from attributes. initView replaces the texts and sets
 * one click listener shared by every label. Both paths go through rebuildView, which removes all
 * children and recreates the labels and dividers from mTexts.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorberen.client.R;
import com.lorberen.client.app.util.CompatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextsPanelView extends LinearLayout {
  private List<String> mTexts = new ArrayList<>();
  private int mMarginX;
  private int mMarginY;
  private int mTextColor;
  private int mTextSize;
  private View.OnClickListener mClickListener;

  public TextsPanelView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TextsPanelView(Context context) {
    this(context, null);
  }

  public TextsPanelView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    LayoutInflater.from(context).inflate(R.layout.merge_tag, this);
    setOrientation(LinearLayout.HORIZONTAL);
    // The view gives itself FlowLayout params, sized to wrap its content, for use inside a
    // FlowLayout parent.
    setLayoutParams(new FlowLayout.LayoutParams(
      LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    // 1. 获得 text 属性值
    TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
      android.R.attr.text,// 0
      android.R.attr.textSize,// 1
      android.R.attr.textColor // 2
    });
    try {
      // 获取按 "," 分割的文字列表
      String text = String.valueOf(a.getText(0));
      if (text.equals("null") || text.length() == 0) {
        text = "item1,item2";
      }
      // split drops trailing empty strings, so "a,b," yields two labels, while "a,,b" keeps an
      // empty middle label.
      String[] split = text.split(",");
      mTexts = Arrays.asList(split);
      // 2. 获取其它属性值
      mTextSize = a.hasValue(1)
        ? Math.round(a.getDimension(1, 0) / context.getResources().getDisplayMetrics().scaledDensity)
        : 15;
      // The text size above is converted from pixels back to sp by dividing by scaledDensity; for
      // example, 45 px at scaledDensity 3 gives 15. The colour defaults to white.
      mTextColor = a.getColor(2, Color.rgb(255, 255, 255));
      // The first array is recycled here because a is reassigned next, and the finally block
      // recycles whichever array a holds last.
      a.recycle();

      // 读取自定义边距属性
      a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextsPanel, 0, 0);
      mMarginX = a.getDimensionPixelOffset(R.styleable.TextsPanel_tp_margin_x, 0);
      mMarginY = a.getDimensionPixelOffset(R.styleable.TextsPanel_tp_margin_y, 0);

      // 3. 根据属性值构造 view
      rebuildView(context);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      a.recycle();
    }
  }

  public void initView(Context context, String caption, View.OnClickListener listener) {
    // Unlike the constructor, this does not replace an empty caption with placeholders:
    // "".split(",") gives one empty string, so one empty label.
    mTexts = Arrays.asList(caption.split(","));
    mClickListener = listener;
    rebuildView(context);
  }

  private View makeVerticleLine(Context context, int height, int marginTopBottom) {
    View v = new View(context);
    // The width of 1 is in pixels, not dp.
    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(1, height);
    lineParams.setMargins(0, marginTopBottom, 0, marginTopBottom);
    v.setLayoutParams(lineParams);
    int dividerColor = CompatUtil.getColor(context, R.color.divide_line);
    v.setBackgroundColor(dividerColor);
    return v;
  }

  private void rebuildView(Context context) {
    removeAllViews();
    LinearLayout.LayoutParams flowLp = new LinearLayout.LayoutParams(
      LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // 1. 为每一个 text 生成一个 view
    int i = 0;
    for (String text : mTexts) {
      TextView child = new TextView(context);
      // The x and y margins are applied as padding inside each label, so the clickable area grows
      // with them.
      child.setPadding(mMarginX, mMarginY, mMarginX, mMarginY);
      child.setLayoutParams(flowLp);
      child.setText(text);
      child.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      child.setSingleLine();
      // 设置文字样式
      child.setTextColor(mTextColor);
      // The int goes to the float overload, which takes sp units, matching the sp value computed
      // in the constructor.
      child.setTextSize(mTextSize);
      child.setGravity(Gravity.CENTER);
      if (null != mClickListener) {
        child.setOnClickListener(mClickListener);
      }

      // add child
      addView(child);

      // add divide line
      if (++i < mTexts.size()) {
        // The label is measured unconstrained so that the divider can match its height before
        // layout has run.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
          MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        addView(makeVerticleLine(context, child.getMeasuredHeight(), 0));
      }
    }
  }
}
