/*
 * Shows one topic's post feed with a header above it. The activity takes a Topic from its intent,
 * builds a HeadView over the header container, and asks the server whether the topic is blocked.
 * The nested FeedsFragment loads the feed and, on each response, fills the shared HeadData with
 * topic meta, hot posts, sub-topics and products, then tells the header to redraw. Tapping a
 * sub-topic tag moves it into the filter row, hides the other header parts and refreshes the feed.
 * Each request carries the ids of the checked sub-topics. The share board's result drives blocking
 * and link copying.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetListActivity;
import com.lorberen.client.app.UiBase.PartView;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.BlockType;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.bean.Enum.FeedModuleType;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.bean.TopicLite;
import com.lorberen.client.app.common.FocusCommon;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.fragment.AbsPostFeedsFragment;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.pfactivity.PfTopicActivity;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.QiniuResizer;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.lorberen.client.app.widget.CenterTextView;
import com.lorberen.client.app.widget.ClipboardUtil;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class TopicDetailActivity extends NetListActivity {
  public static final String TAG = "TopicDetailActivity";
  private static final String EXTRA_TOPIC = "topic";

  /**
   * Request code for the share board; onActivityResult only reacts to results carrying it.
   */
  private static final int REQUEST_CODE_OPTION_ACTION = 1;

  @BindView(R.id.appbar_layout) AppBarLayout appBarLayout;
  @BindView(R.id.container_topic_header) ViewGroup containerTopicHeader;

  private Topic topic;
  private HeadView header;
  // 是否是appBar位于顶部, 是否能下拉
  private boolean appbarIsAtTop = true;

  // 显示的下属话题的最大数量
  public static final int SUB_TOPIC_MAX_COUNT = 50;

  /**
   * Last blocked state the server reported; it stays false until checkBlock answers, and it is
   * passed into the share board config.
   */
  private boolean isBlocked;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_topic_detail);
    // Binding must happen before HeadView is built, since HeadView wraps containerTopicHeader.
    ButterKnife.bind(this);

    // When the activity is started through newIntent(context, tid, title), this topic holds only
    // an id and a title. The full meta arrives later with the feed response.
    topic = (Topic) getIntent().getSerializableExtra(EXTRA_TOPIC);
    header = new HeadView(containerTopicHeader);

    initView();
    checkBlock();
  }

  @Override
  protected FeedsFragment getFragment() {
    // The cast throws ClassCastException if the base class supplies a fragment that is not a
    // FeedsFragment.
    return (FeedsFragment) super.getFragment();
  }

  @Override
  protected void initView() {
    super.initView();

    // title bar
    getTitleBar().setTitle(topic.title)
        .setLeftRightClickListener(null, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The share button does nothing while the header holds no topic.
        if (header.getData().topic == null) {
          return;
        }
        startActivityForResult(ShareBoardActivity.newIntent(getAty(),
                new ShareBoardActivity.ShareConfigBuilder()
                .setTopic(header.getData().topic, isBlocked).build()),
            REQUEST_CODE_OPTION_ACTION);
      }
    });

    appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        L.v(TAG, "appBarLayout verticalOffset = " + i);
        // An offset of 0 means the app bar is fully expanded. The fragment reads this flag in
        // onCheckCanPtr to decide whether pull-to-refresh may start.
        TopicDetailActivity.this.appbarIsAtTop = i == 0;
      }
    });

    // Hands the header its data, seeded from the intent topic. onApiSuccess later overwrites
    // fields of this same HeadData and calls update.
    header.add(new HeadData(topic));
  }

  private void checkBlock() {
    // The call is asynchronous, so a share board opened before the reply sees isBlocked as false.
    http.go(Api.get().checkBlock(BlockType.BLOCK_TOPIC.toString(), topic.tid),
        new HttpSuccessCallback<ApiData.CheckBlock>() {
      @Override
      public void onSuccess(Call<ApiData.CheckBlock> call,
                            Response<ApiData.CheckBlock> response) {
        isBlocked = response.body().blocked;
      }
    });
  }

  private void toggleBlock() {
    http.goWait(Api.get().toggleBlock(BlockType.BLOCK_TOPIC.toString(), topic.tid),
        new HttpSuccessCallback<ApiData.CheckBlock>() {
      @Override
      public void onSuccess(Call<ApiData.CheckBlock> call,
                            Response<ApiData.CheckBlock> response) {
        // The new state and the toast come from the server's reply, not from flipping the local
        // flag.
        isBlocked = response.body().blocked;
        if (isBlocked) {
          Tst.done(TopicDetailActivity.this, "已屏蔽");
        } else {
          Tst.done(TopicDetailActivity.this, "已取消屏蔽");
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_OPTION_ACTION && data != null) {
      // A missing extra falls back to 0, which selects the first ActionType constant.
      int resultValue = data.getIntExtra("action_result", 0);
      onOptionAction(ShareBoardActivity.ActionType.values()[resultValue]);
    }
  }

  private void onOptionAction(ShareBoardActivity.ActionType actionType) {
    switch (actionType) {
      case BLOCK_TOPIC:
        toggleBlock();
        break;
      case COPY_LINK:
        // Builds a link whose path is the site root, then topic, then the id. With tid 42 the path
        // ends in /topic/42; Locale.US keeps the id in ASCII digits.
        String content = String.format(Locale.US, "%s/%s/%d",
          "http://site.example", "topic", topic.tid);
        ClipboardUtil.copy(this, content);
        Tst.done(this, "复制成功");
        break;
      default:
        break;
    }
  }

  public static Intent newIntent(Context context, long tid, String title) {
    Intent intent = new Intent(context, TopicDetailActivity.class);
    // Wraps a lite topic holding only the id and title; the rest is filled in when the feed
    // responds.
    Topic topic = new Topic(new TopicLite(tid, title));
    intent.putExtra(EXTRA_TOPIC, topic);
    return intent;
  }

  public static Intent newIntent(Context context, Topic topic) {
    Intent intent = new Intent(context, TopicDetailActivity.class);
    intent.putExtra(EXTRA_TOPIC, topic);
    return intent;
  }

  // ================ Fragment ================
  public static class FeedsFragment extends AbsPostFeedsFragment {
    @Override
    public TopicDetailActivity getAty() {
      return (TopicDetailActivity) super.getAty();
    }

    // ================ 抽象实现, 重写, 重载 ================
    @Override
    protected FeedModuleType provideType() {
      return FeedModuleType.TOPIC_CONTENT;
    }

    private long[] getFilteredIds() {
      // Copies the checked sub-topic ids in list order. Checked subs with tids 7 and 9 give {7,
      // 9}, and no checked subs give an empty array.
      long[] filteredIds = new long[getAty().header.getData().checkedSubs.size()];
      int i = 0;
      for (TopicLite topic : getAty().header.getData().checkedSubs) {
        filteredIds[i] = topic.tid;
        ++i;
      }
      return filteredIds;
    }

    @Override
    protected Call<String> provideApi(WeplantService weplantService, long timestamp) {
      // Recomputed on every load, so each request reflects the filter as it stands at that moment.
      final String filteredIds = StringUtil.LongIds2str(getFilteredIds());
      return weplantService.getFeedsTopic(getAty().topic.tid, timestamp, filteredIds);
    }

    @Override
    protected void onApiSuccess(Response<String> response) {
      try {
        JSONObject json = new JSONObject(response.body());
        HeadData headData = getAty().header.getData();

        // A missing meta key throws JSONException, which is caught below, so the header is then
        // not updated at all.
        headData.topic = JSON.parseObject(json.getJSONObject("meta").toString(), Topic.class);
        // The focus flag comes from FocusDataPatch and overrides whatever the response said.
        headData.topic.focused = FocusDataPatch.getInstance().isTopicFocused(headData.topic.tid);

        if (json.has("hot")) {
          // When a key is absent, the list from the previous load is kept.
          headData.hots = JSON.parseArray(json.getJSONArray("hot").toString(), ApiData.ExplorePost.class);
        }
        // sub topic -> headData.subs
        if (json.has("subTopics")) {
          headData.subs = JSON.parseArray(json.getJSONArray("subTopics").toString(), TopicLite.class);
          // 按热度从高到低
          Collections.sort(headData.subs, new Comparator<TopicLite>() {
            @Override
            public int compare(TopicLite t1, TopicLite t2) {
              // Sorts by count, highest first; counts 3, 10 and 5 end up as 10, 5, 3.
              return t2.count - t1.count;
            }
          });
          // 超过最大数量时截断，留下最热的
          if (headData.subs.size() > SUB_TOPIC_MAX_COUNT) {
            // subList is a view of the sorted list; with 80 sub-topics, only the 50 with the
            // highest counts remain.
            headData.subs = headData.subs.subList(0, SUB_TOPIC_MAX_COUNT);
          }
        }
        // 商品
        if (MiscSP.isEnablePf() && json.has("products")) {
          // Products are parsed only while the MiscSP flag is on; otherwise the list stays as it
          // was.
          headData.products = JSON.parseArray(json.getJSONArray("products").toString(), ApiData.ProductLite.class);
        }

        getAty().header.update();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    protected boolean onCheckCanPtr() {
      // Pull-to-refresh is allowed only while the app bar is fully expanded.
      return getAty().appbarIsAtTop;
    }

    @Override
    protected long getBottomFeedId() {
      // 从后往前找第一个有效的timestamp
      for (int i = getItems().size() - 1; i >= 0; --i) {
        // Skips items whose timestamp is not positive. Timestamps 100, 90, 0 return 90, and an
        // empty list or all zeros return 0.
        if (getItems().get(i).timestamp > 0L) {
          return getItems().get(i).timestamp;
        }
      }
      return 0L;
    }
  }

  // ================ 头部 ================
  private static class HeadData {
    /**
     * Starts as the intent topic and is replaced by the parsed meta on each successful load.
     */
    Topic topic;
    List<ApiData.ExplorePost> hots = new ArrayList<>();
    List<TopicLite> subs = new ArrayList<>();
    /**
     * Sub-topics chosen as filters. While this list is non-empty, the hot posts, the products and
     * the avatar row are hidden, and the feed request carries these ids.
     */
    List<TopicLite> checkedSubs = new ArrayList<>(0);
    List<ApiData.ProductLite> products = new ArrayList<>(0);
    public HeadData(Topic topic) {
      this.topic = topic;
    }
  }

  private class HeadView extends PartView<HeadData> {
    AvatarTextsView atv;
    ViewGroup containerFiltered;
    ViewGroup containerSubs;
    ViewGroup containerHots;
    ViewGroup rootProducts;
    LinearLayout containerProducts; // 平铺的商品
    public HeadView(View root) {
      super(root);
    }

    @Override
    protected void onInit(final HeadData data) {
      atv = (AvatarTextsView) getView(R.id.atv);
      containerFiltered = (ViewGroup) getView(R.id.filtered_tags);
      containerSubs = (ViewGroup) getView(R.id.candidate_tags);
      containerHots = (ViewGroup) getView(R.id.parent_hot);
      // Clears leftovers from the layout before any rows are added, and hides the hot-post section
      // until data decides otherwise.
      containerFiltered.removeAllViews();
      containerSubs.removeAllViews();
      containerHots.removeAllViews();
      setVisible(R.id.root_hot, false);
      rootProducts = (ViewGroup) getView(R.id.root_products);
      containerProducts = (LinearLayout) getView(R.id.container_products);
    }

    private boolean isShowSubs() {
      // Candidate sub-topics show only when the feed already holds more than three items, so they
      // stay hidden on an empty or short feed.
      return !CollectionUtil.isEmpty(TopicDetailActivity.this.getFragment().getItems())
          && TopicDetailActivity.this.getFragment().getItems().size() > 3;
    }

    @Override
    protected void onSetData(final HeadData data) {
      // Hot posts show only when there are some and no sub-topic filter is active.
      final boolean isShowHots =
        !CollectionUtil.isEmpty(data.hots)
        && CollectionUtil.isEmpty(getData().checkedSubs);
      setVisible(R.id.root_hot, isShowHots);
      // focus button
      atv.showFocusButton(getData().topic.countRef >= 0);
      FocusCommon.atvSetData(getCtx(), atv, data.topic, TopicDetailActivity.this.http);
      // Subs
      containerSubs.setVisibility(isShowSubs() ? View.VISIBLE : View.GONE);
      setVisible(R.id.decor_candidate, isShowSubs());
      // 更多热门文章
      setClick(R.id.tv_more_hot, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          TopicDetailActivity.this.startActivity(HotPostsActivity.newIntent(getCtx(), data.topic.tid));
        }
      });
      // 子话题
      DynLayout.addViews(containerSubs, R.layout.tv_sub_topic,
          data.subs, null, new DynLayout.ItemDataSetter<TopicLite>() {
        @Override
        protected void onSetData(int index, View convertView, TopicLite item) {
          // Candidate tags start unchecked, which gives them the narrower padding and the
          // behaviour that moves them into the filter row when tapped.
          tagSetData((CheckedTextView) convertView, item, false);
        }
      });
      // 热门文章
      DynLayout.addViews((ViewGroup) getView(R.id.parent_hot), R.layout.row_explore_post,
          data.hots, null, new DynLayout.ItemDataSetter<ApiData.ExplorePost>() {
        @Override
        protected void onSetData(int index, View convertView, final ApiData.ExplorePost post) {
          // post.type indexes the QuestionType constants, and the chosen constant supplies the
          // footer icon.
          QuestionType type = QuestionType.values()[post.type];
          SimpleDraweeView iv = (SimpleDraweeView) convertView.findViewById(R.id.iv_thumbnail);
          // The thumbnail view is hidden when the URL is empty and loaded only when it is present.
          iv.setVisibility(StringUtil.isEmpty(post.thumbnail) ? View.GONE : View.VISIBLE);
          if (!StringUtil.isEmpty(post.thumbnail)) {
            FrescoUtil.setImageUrlThumbnail(iv, post.thumbnail);
          }
          convertView.findViewById(R.id.rl_container_img).setVisibility(View.VISIBLE);
          convertView.findViewById(R.id.ll_container).setVisibility(View.GONE);
          ((TextView) convertView.findViewById(R.id.tv_title)).setText(post.title);
          CenterTextView ctv = (CenterTextView) convertView.findViewById(R.id.tv_footer);
          ctv.setText(post.info);
          WidgetUtil.ctvSetIcon(ctv, type.iconId, DrawablePosition.LEFT);
          convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              TopicDetailActivity.this.startActivity(UiCommon.newIntentViewPost(getCtx(), post.type, post.qid));
            }
          });
        }
      });
      // Uses the same rule as the hot posts: no active filter and at least one product.
      final boolean isShowProducts =
          data.checkedSubs.size() == 0 && data.products.size() > 0;
      setVisible(R.id.root_products, isShowProducts);
      if (isShowProducts) {
        DynLayout.addViews(containerProducts, R.layout.image_hsv_product, data.products, null,
            new DynLayout.ItemDataSetter<ApiData.ProductLite>() {
          @Override
          protected void onSetData(int pos, View convertView, final ApiData.ProductLite item) {
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            SimpleDraweeView sdv = (SimpleDraweeView) convertView;
            // The image is requested at the item layout's width, so that layout's width sets the
            // fetched size.
            FrescoUtil.setImageUrl(sdv, QiniuResizer.getUrlAtWidth(item.url, params.width));
            convertView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                UiCommon.viewProduct(TopicDetailActivity.this.getAty(), item.clid, item.url, v);
              }
            });
          }
        });
        setClick(R.id.btn_product_all, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            TopicDetailActivity.this.startActivity(PfTopicActivity.newIntent(TopicDetailActivity.this.getAty(),
                data.topic.tid, data.topic.title));
          }
        });
      }
    }

    private void tagSetData(final CheckedTextView tv, final TopicLite item, boolean checked) {
      // Checked tags get 25 dp and unchecked tags 13 dp on the padded side, converted to pixels.
      int dpLeft = checked ? 25 : 13;
      WidgetUtil.setPadding(tv, -1, -1, DensityUtils.dp2px(getCtx(), dpLeft), -1);
      tv.setChecked(checked);

      tv.setText(item.title);
      tv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          tagOnClick(tv, item);
        }
      });
    }

    private void tagOnClick(CheckedTextView tv, TopicLite item) {
      // Taps are ignored while a load is in flight, so the filter list cannot change under a
      // running request.
      if (TopicDetailActivity.this.getFragment().isLoading()) {
        Tst.warn(getCtx(), "刷新中，请稍候");
        return;
      }
      // Only checked tags live in containerFiltered. Unchecking drops the tag from the filter row
      // and list, and it is not put back among the candidates here.
      if (tv.isChecked()) {
        getData().checkedSubs.remove(item);
        containerFiltered.removeView(tv);
      } else {
        getData().checkedSubs.add(item);
        // Appends a new, checked copy of the tag at the end of the filter row, then removes the
        // original from the candidate list and row.
        DynLayout.addView(containerFiltered, R.layout.tv_sub_topic,
            item, null, new DynLayout.ItemDataSetter<TopicLite>() {
              @Override
              protected void onSetData(int index, View convertView, TopicLite item) {
                tagSetData((CheckedTextView) convertView, item, true);
              }
            }, -1);
        getData().subs.remove(item);
        containerSubs.removeView(tv);
      }
      // The filter row shows only while some sub-topic is checked, and the avatar row shows only
      // while none is.
      containerFiltered.setVisibility(getData().checkedSubs.size() > 0 ? View.VISIBLE : View.GONE);
      final int visibility = getData().checkedSubs.size() > 0 ? View.GONE : View.VISIBLE;
      atv.setVisibility(visibility);
      // The same visibility rules that onSetData uses for hot posts and products, reapplied after
      // the filter changed.
      setVisible(R.id.root_hot, getData().checkedSubs.size() == 0 && !CollectionUtil.isEmpty(getData().hots));
      setVisible(R.id.root_products, getData().checkedSubs.size() == 0 && getData().products.size() > 0);
      // Scrolls to the top and then refreshes, so the reload's provideApi picks up the new filter
      // ids.
      TopicDetailActivity.this.getFragment().scrollToTop();
      TopicDetailActivity.this.getFragment().postRefresh();
    }
  }
}
