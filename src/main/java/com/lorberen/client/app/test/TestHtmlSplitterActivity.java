/*
 * Splits an HTML string with HtmlSplitter and shows the rows in a ListView. The HTML comes from
 * the EXTRA_HTML extra, or from the HTML1 sample when there is none. Each row is either an image,
 * shown in a drawee sized from the img tag's w and h values, or a text block rendered as HTML in a
 * TextView. The adapter chooses between two row layouts by row type.
 */
package com.lorberen.client.app.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.MultiItemTypeSupport;
import com.joanzapata.android.QuickAdapter;
import com.lorberen.client.R;
import com.lorberen.client.app.util.HtmlSplitter;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.TextViewHtmlUtil;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.L;

/**
 * html splitter test
 *
 */
public class TestHtmlSplitterActivity extends Activity {
  private static final String TAG = "TestHtmlSplitterActivity";

  /**
   * Intent extra key written by newIntent and read in onCreate.
   */
  public static final String EXTRA_HTML = "html";
  /**
   * Sample markup with numbered text lines in nested div and heading tags, plus img tags that
   * carry w and h attributes used for sizing.
   */
  public static final String HTML1 = "<div>第0行\n" +
      "    <h1>第1行\n" +
      "    \t<img src=\"http://media.example/upload/photo-7200-1456554182175.jpg?imageView2/2/w/800\" w=\"293\" h=\"220\">\n" +
      "\t\t第2行\n" +
      "\t</h1>\n" +
      "</div>\n" +
      "<div>\n" +
      "    <h2>\n" +
      "    \t<strong>第3行</strong>\n" +
      "\t\t<img src=\"http://media.example/upload/photo-7200-1456554182176.jpg?imageView2/2/w/800\" w=\"794\" h=\"595\">\n" +
      "\t</h2>\n" +
      "    <h3>\n" +
      "\t\t<strong>第4行</strong>\n" +
      "\t\t<img src=\"http://media.example/upload/photo-7200-1456554182176.jpg?imageView2/2/w/800\" w=\"794\" h=\"595\">\n" +
      "\t</h3>\n" +
      "    <h4>\n" +
      "\t\t第5行\n" +
      "\t\t<img src=\"http://media.example/upload/photo-7200-1456554182177.jpg?imageView2/2/w/800\" w=\"794\" h=\"496\">\n" +
      "\t</h4>\n" +
      "</div>\n" +
      "<div>\n" +
      "    第6行\n" +
      "</div>\n" +
      "<div>\n" +
      "    第7行\n" +
      "    <br>\n" +
      "</div>\n" +
      "<div>\n" +
      "    <img src=\"http://media.example/upload/photo-7200-1456554182178.jpg?imageView2/2/w/800\" w=\"650\" h=\"406\">\n" +
      "</div>\n" +
      "<div>\n" +
      "    结束\n" +
      "</div>\n";

  private HtmlSplitter mHtmlSplitter;

  /**
   * IMAGE rows use the image layout and every other row type uses the text layout.
   */
  private MultiItemTypeSupport<HtmlSplitter.Row> multiItemTypeSupport = new MultiItemTypeSupport<HtmlSplitter.Row>() {
    @Override
    public int getLayoutId(int position, HtmlSplitter.Row row) {
      int layoutId;
      switch (row.type) {
        case IMAGE:
          layoutId = R.layout.row_html_image;
          break;
        default:
          layoutId = R.layout.row_html_text;
          break;
      }
      return layoutId;
    }

    @Override
    public int getItemViewType(int position, HtmlSplitter.Row row) {
      // ListView needs each view type to be below getViewTypeCount, so using the ordinal works
      // only while the row type enum has at most two constants.
      return row.type.ordinal();
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }
  };
  private QuickAdapter<HtmlSplitter.Row> mLvAdapter;
  /**
   * Screen width is the upper bound for image width, not the measured width of the list.
   */
  private int mListViewWidth;

  @BindView(R.id.list_view)
  ListView listView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test_html_splitter);
    ButterKnife.bind(this);

    String html = getIntent().getStringExtra(EXTRA_HTML);
    // getStringExtra returns null when the extra is absent, including when newIntent was given
    // null, so the built-in sample is shown.
    if (html == null) html = HTML1;

    mHtmlSplitter = new HtmlSplitter(html);
    mListViewWidth = ScreenTool.getScreenWidth(this);
    // The adapter is built directly on the splitter's mRows list.
    mLvAdapter = new QuickAdapter<HtmlSplitter.Row>(this, mHtmlSplitter.mRows, multiItemTypeSupport) {

      @Override
      protected void convert(BaseAdapterHelper helper, HtmlSplitter.Row item) {
        // The case is picked by the layout chosen in getLayoutId, so the two cases must match
        // those layout ids.
        switch (helper.layoutId) {
          case R.layout.row_html_image: {
            SimpleDraweeView drawee_view = helper.getView(R.id.drawee_view);
            // For image rows, the row's text holds the image URL.
            drawee_view.setImageURI(Uri.parse(item.text));

            // 根据图片尺寸自适应容器尺寸
            float imgWidth = DensityUtils.dp2px(TestHtmlSplitterActivity.this, item.imgWidth);
            float imgHeight = DensityUtils.dp2px(TestHtmlSplitterActivity.this, item.imgHeight);
            float ratio = imgHeight / imgWidth;

            // Only images wider than the screen are shrunk, keeping their ratio. On a 1080 px
            // screen, 1588 by 1190 becomes 1080 by about 809. Narrower images keep their size.
            if (imgWidth > mListViewWidth) {
              imgWidth = mListViewWidth;
              imgHeight = imgWidth * ratio;
            }

            // The float sizes are truncated to whole pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) imgWidth, (int) imgHeight);
            drawee_view.setLayoutParams(lp);
            break;
          }
          case R.layout.row_html_text: {
            TextView tvHtml = helper.getView(R.id.tv_html);
            // Text rows are rendered as HTML into the row's TextView by TextViewHtmlUtil.
            TextViewHtmlUtil.setHtml(item.text, TestHtmlSplitterActivity.this, tvHtml);

            L.v(TAG, item.text);
            break;
          }
        }
      }
    };
    listView.setAdapter(mLvAdapter);
  }

  /**
   * Puts html under EXTRA_HTML. A null html leads onCreate to fall back to HTML1.
   */
  public static Intent newIntent(Context context, String html) {
    Intent intent = new Intent(context, TestHtmlSplitterActivity.class);
    intent.putExtra(EXTRA_HTML, html);
    return intent;
  }
}
