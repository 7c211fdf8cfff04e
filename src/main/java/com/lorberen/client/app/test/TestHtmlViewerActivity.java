/*
 * Activity that binds one TextView and fills it with the fixed paragraph markup in HTML_SOURCE2
 * through TextViewHtmlUtil.setHtml.
 */
package com.lorberen.client.app.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorberen.client.R;
import com.lorberen.client.app.util.TextViewHtmlUtil;

public class TestHtmlViewerActivity extends Activity {

  public static final String HTML_SOURCE = "第一段<div>第二段</div>";
  /**
   * Three paragraphs with an empty paragraph between them.
   */
  public static final String HTML_SOURCE2 = "<p>小苗App从11月04日到现在4个余月时间，\u5df3经发展了近2万用户。</p><p></p><p>大家都是怎么来到小苗的</p>";

  @BindView(R.id.tv_html)
  TextView tvHtml;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test_html_viewer);
    // Binding must come before setHtml, otherwise tvHtml is still null.
    ButterKnife.bind(this);

    String htmlSource = HTML_SOURCE2;
    TextViewHtmlUtil.setHtml(htmlSource, this, tvHtml);
  }
}
