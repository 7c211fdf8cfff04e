/*
 * Runs the screen where a user pays to pin one post, identified by the qid extra, either locally
 * to chosen audiences or globally. onCreate reads the extras and starts two requests, one for the
 * wallet balance and one for the pin detail. A successful detail fills the header and, for local
 * pins, inflates the audience pickers. Every change to the selected user, plant or location id
 * lists, or to the author-fans switch, calls getPrice, which asks the server for the price and
 * reach and shows them. onClickPay opens a confirm dialog, and its callback onConfirmPay submits
 * the order with the same lists and finishes with RESULT_OK.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.StickyType;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.dialog.ConfirmPayDialog;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.DimensUtil;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.SpannedStringUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 置顶
 */
public class PayStickyActivity extends NetActivity implements ConfirmPayDialog.OnConfirmPay {
    /**
     * Extra keys read in onCreate and written by newIntent; the type travels as the StickyType
     * ordinal.
     */
    public static final String EXTRA_QID = "qid";
    public static final String EXTRA_TYPE = "type";

    @BindView(R.id.titlebar)
    TitleBarView titlebar;
    @BindView(R.id.iv_headimg)
    SimpleDraweeView ivHeadimg;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.vs_local_item)
    ViewStub vsLocalItem;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_selected_count)
    TextView tvSelCount;

    /**
     * Request code for the user picker; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_SELECT_USER = 10;
    /**
     * Upper bound on selectedUIds, passed to the picker and checked on every select click; in
     * local mode the author's uid is in the list from the start, so it counts toward the five.
     */
    private final int USER_SELECTABLE = 5;
    private long mQid;
    private StickyType stickyType;
    private ApiData.PostStickyGet mDetail;
    private ApiData.WalletSummary mWalletSummary;
    private SettingRowView switchAuthorFans;
    private ConfirmPayDialog mConfirmPayDialog;
    /**
     * "global" for global pins and empty otherwise; sent to the price and set calls, and an empty
     * value lets getPrice skip the request when nothing is selected.
     */
    private String stickyTypeStr;
    /**
     * Mirrors the author-fans switch and is sent to the price call as 1 or 0; it starts true,
     * matching the author uid that initView adds to selectedUIds.
     */
    private boolean hasAuthorFans = true;
    /**
     * Last price shown; onClickPay requires it to be above zero and onConfirmPay sends it as the
     * amount.
     */
    private float totalPrice = 0;
    private int totalCount = 0;
    /**
     * Ids of selected users, plant tags and location tags, sent to the server as strings built by
     * StringUtil.LongIds2str; the user list is replaced wholesale on a picker result.
     */
    private List<Long> selectedUIds = new ArrayList<>(6);
    private List<Long> selectedPIds = new ArrayList<>();
    private List<Long> selectedLIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_sticky);
        ButterKnife.bind(this);
        mQid = getIntent().getLongExtra(EXTRA_QID, 0);
        // A missing type extra falls back to STICKY_LOCAL; the int indexes values(), so it must be
        // an ordinal as written by newIntent, and one outside the range throws.
        stickyType = StickyType.values()[getIntent().getIntExtra(EXTRA_TYPE, StickyType.STICKY_LOCAL.ordinal())];
        stickyTypeStr = stickyType == StickyType.STICKY_GLOBAL ? "global" : "";
        titlebar.setTitle(stickyType.toString());
        // The retry handler reloads only the detail; the wallet summary is not requested again.
        mLoadingView.attach(titlebar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingView.setStatusAsLoading();
                postStickyGet(mQid);
            }
        });

        // Both requests are independent; a failed wallet request is only logged and leaves
        // mWalletSummary null, which later makes onClickPay show the network warning.
        post(new Runnable() {
            @Override
            public void run() {
                getWalletSummary();
                postStickyGet(mQid);
            }
        });
    }

    private void getWalletSummary() {
        http.go(
                Api.get().getWalletSummary(),
                new HttpCallback<ApiData.WalletSummary>() {
                    @Override
                    public void onSuccess(Call<ApiData.WalletSummary> call, Response<ApiData.WalletSummary> response) {
                        mWalletSummary = response.body();
                    }

                    @Override
                    public void onError(int errNo, String errMsg) {
                        L.e("BaseActivity", "http.apiRequest(WalletSummary) failed! errMsg = " + errMsg);
                    }
                }
        );
    }

    private void postStickyGet(long qid) {
        http.go(
                Api.get().postStickyGet(qid),
                new HttpCallback<ApiData.PostStickyGet>() {
                    @Override
                    public void onSuccess(Call<ApiData.PostStickyGet> call, Response<ApiData.PostStickyGet> response) {
                        mDetail = response.body();
                        // A loaded but unsuccessful detail shows the server message and closes the
                        // screen on OK; the loading view stays attached and initView is skipped.
                        if (!mDetail.success) {
                            Msgbox.showOk(PayStickyActivity.this, mDetail.message, "知道了", new Msgbox.OnOkListener() {
                                @Override
                                public void onOk() {
                                    finish();
                                }
                            });
                            return;
                        }
                        mLoadingView.detach();
                        initView(mDetail);
                    }

                    @Override
                    public void onError(int errNo, String errMsg) {
                        // Switches the loading view to its retry state, whose click handler from
                        // onCreate calls postStickyGet again.
                        mLoadingView.setStatusAsRetry();
                        Tst.showShort(PayStickyActivity.this, errMsg, ToastType.WARNING);
                    }
                });
    }

    private void initView(ApiData.PostStickyGet detail) {
        initHeader(detail);
        // Global pins have no audience pickers, so the price is fetched at once with only the type
        // string and the author flag. Local pins start from the price and fan count the detail
        // returned and fetch a new quote only after a selection changes.
        if (stickyType == StickyType.STICKY_GLOBAL) {
            getPrice();
        } else {
            vsLocalItem.inflate();
            this.totalPrice = detail.price;
            // The author's uid starts selected, matching hasAuthorFans being true.
            selectedUIds.add(mDetail.authorUid);
            initRecommendUser(detail);
            ButterKnife.findById(this, R.id.ctv_more_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker receives the current user ids as a string and the limit of five,
                    // and reports back through onActivityResult.
                    startActivityForResult(SelectUserActivity.newIntent(PayStickyActivity.this, StringUtil.LongIds2str(selectedUIds), USER_SELECTABLE), REQUEST_CODE_SELECT_USER);
                }
            });

            ViewGroup tagsPlant = ButterKnife.findById(this, R.id.tags_plant);
            ViewGroup tagsLocation = ButterKnife.findById(this, R.id.tags_location);
            ButterKnife.findById(this, R.id.tv_Hd_plant).setVisibility((CollectionUtil.isEmpty(detail.recommendPlant)) ? View.GONE : View.VISIBLE);
            // Computed before the tags are added, because each tag's onSetData resizes the tag to
            // this width.
            tagWidth = calcTagWidth();
            initRecommendTag(tagsPlant, detail.recommendPlant, selectedPIds);
            initRecommendTag(tagsLocation, detail.recommendLocation, selectedLIds);
            setPriceAndCount(mDetail.price, this.mDetail.countFans);
        }
    }

    private int tagWidth;
    /**
     * Width of one tag cell, from the screen width less the horizontal margins. With an available
     * width of 1000, a minimum of 100 and a tag margin of 20: 100 + (1000 - (100 + 20) * 5) / 5 =
     * 100 + 400 / 5 = 180.
     */
    private int calcTagWidth() {
        int w = ScreenTool.getScreenWidth(this);
        w -= DimensUtil.getTotal(this, R.dimen.margin_h, R.dimen.pay_sticky_tag_margin_h);
        int minW = DimensUtil.get(this, R.dimen.pay_sticky_tag_min_width);
        w = minW + ((w - (minW + DimensUtil.get(this, R.dimen.pay_sticky_tag_margin_h)) * 5) / 5);
        return w;
    }

    /**
     * Hides the container when the list is empty, clears old children, then adds one tag view per
     * item, each unchecked and bound to toggle its id in selectedList.
     */
    private void initRecommendTag(ViewGroup container, List<ApiData.PostStickyGet.StickyTag> users, final List<Long> selectedList) {
        container.setVisibility(CollectionUtil.isEmpty(users) ? View.GONE : View.VISIBLE);
        container.removeAllViews();
        DynLayout.addViews(container, R.layout.tv_tag_sticky, users, null, new DynLayout.ItemDataSetter<ApiData.PostStickyGet.StickyTag>() {
            @Override
            protected void onSetData(final int pos, final View item, final ApiData.PostStickyGet.StickyTag data) {
                WidgetUtil.resize(item, tagWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                setTagData((CheckedTextView) item, data, false, selectedList);
            }
        });
    }

    private void initRecommendUser(ApiData.PostStickyGet detail) {
        // The second part is drawn at size 12 and colored over characters 0 to 10, which covers
        // the whole bracketed hint "（最多选择 5 人）".
        SpannableStringBuilder selectUserLabel = new SpannableStringBuilder("指定账号的粉丝 ")
                .append(SpannedStringUtil.colored(this, SpannedStringUtil.newSized(12, "（最多选择 5 人）"), R.color.text_minor, 0, 10));
        ((TextView) ButterKnife.findById(this, R.id.tv_sel_tip)).setText(selectUserLabel);

        switchAuthorFans = (SettingRowView) ButterKnife.findById(this, R.id.srv_switch_author);
        // Toggling the author's fans re-quotes the price. The author id follows the switch in selectedUIds.
        switchAuthorFans.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasAuthorFans = isChecked;
                if (!isChecked) {
                    // Removes the author's uid by value; when the switch is turned on, the uid is
                    // added back only if the picker has not already put it there, so the list
                    // never holds it twice.
                    selectedUIds.remove(Long.valueOf(mDetail.authorUid));
                } else if (!selectedUIds.contains(mDetail.authorUid)) {
                    selectedUIds.add(mDetail.authorUid);
                }
                getPrice();
            }
        });

        ViewGroup container = (ViewGroup) findViewById(R.id.container_users);
        container.removeAllViews();
        // Each avatar item gets a 12 dp left inset and no other margin.
        Rect rect = new Rect(0, 0, DensityUtils.dp2px(this, 12), 0);
        DynLayout.addViews(container, R.layout.widget_avatar_text_sel, detail.recommendUsers, rect, new DynLayout.ItemDataSetter<ApiData.PostStickyGet.StickyUser>() {
            @Override
            protected void onSetData(int pos, View item, final ApiData.PostStickyGet.StickyUser data) {
                setUsersData(item, data, false);
            }
        });
    }

    /**
     * Loads the author's avatar, links it to the author's profile, and writes the tip: the
     * author's name highlighted, the duration title, then which users will see the pin.
     */
    private void initHeader(final ApiData.PostStickyGet detail) {
        FrescoUtil.setAvatarImage(ivHeadimg, detail.authorUid);
        ivHeadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiCommon.viewUser(getAty(), detail.authorUid, v);
            }
        });

        SpannableStringBuilder text = new SpannableStringBuilder("将 ");
        text.append(SpannedStringUtil.newColoredId(this, R.color.text_highlight, detail.author));
        text.append(String.format(Locale.getDefault(), " 的此条动态置顶 %s", detail.durationTitle));
        if (stickyType == StickyType.STICKY_LOCAL)
            text.append("\n 下列用户可以看到");
        else
            text.append("\n 所有用户可以看到");
        tvTip.setText(text);
    }

    /** 设置推荐用户的内容 */
    private void setUsersData(View itemView, final ApiData.PostStickyGet.StickyUser item, boolean checked) {
        SimpleDraweeView headImage = (SimpleDraweeView) ButterKnife.findById(itemView, R.id.iv_headimg);
        FrescoUtil.setImageUrlWithoutTone(headImage, ApiTools.getImgUrlAvatar(item.id));
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiCommon.viewUser(getAty(), item.id, v);
            }
        });
        WidgetUtil.tvSetText(itemView, R.id.tv_name, item.name);
        WidgetUtil.tvSetText(itemView, R.id.tv_count, item.countFocused + " 粉丝");
        // Binds the select button with the given state; items start unchecked and are rebound from
        // onActivityResult.
        onCheckedClick(itemView, item.id, checked);
    }

    /**
     * Sets the button's state and label and replaces its click listener. A click on an unchecked
     * button is refused with a warning once selectedUIds already holds five ids; otherwise the uid
     * is added or removed, the label and check flip, and the price is requested again.
     */
    private void onCheckedClick(View view, final long uid, boolean checked){
        CheckedTextView checkedTextView = (CheckedTextView) ButterKnife.findById(view, R.id.ctv_btn);
        checkedTextView.setChecked(checked);
        checkedTextView.setText(checked ? "已选择" : "选择");
        checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView tv = (CheckedTextView) v;
                if (!tv.isChecked()) {
                    if (selectedUIds.size() >= USER_SELECTABLE) {
                        Tst.warn(PayStickyActivity.this, "最多选择 " + USER_SELECTABLE + " 个用户");
                        return;
                    }
                    selectedUIds.add(uid);
                    tv.setText("已选择");
                } else {
                    selectedUIds.remove(uid);
                    tv.setText("选择");
                }
                // Runs after the label is set, so the check state flips to match the new label;
                // the refused case returns before this line and leaves the button as it was.
                tv.setChecked(!tv.isChecked());
                getPrice();
            }
        });
    }
    
    /**
     * Tags have no count limit; each click toggles the tag's id in the list given, so plant and
     * location tags fill separate lists.
     */
    private void setTagData(CheckedTextView itemView, final ApiData.PostStickyGet.StickyTag tag, boolean checked, final List<Long> selectedList){
        itemView.setChecked(checked);
        itemView.setText(tag.title);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagOnClick(itemView, tag, selectedList);
            }
        });
    }

    private void tagOnClick(CheckedTextView tv, ApiData.PostStickyGet.StickyTag tag, List<Long> selectedList) {
        if (tv.isChecked()) {
            tv.setChecked(false);
            // Removes the tag id by value from the list.
            selectedList.remove(Long.valueOf(tag.id));
        } else {
            tv.setChecked(true);
            selectedList.add(tag.id);
        }
        getPrice();
    }

    /**
     * For a local pin with no users, no tags and no author fans, the price and reach are reset to
     * zero locally and no request is made; a global pin always asks the server. On success the
     * returned count and price replace the totals and are shown.
     */
    private void getPrice() {
        if (StringUtil.isEmpty(stickyTypeStr) && CollectionUtil.isEmpty(selectedUIds) && CollectionUtil.isEmpty(selectedPIds) && CollectionUtil.isEmpty(selectedLIds) && !hasAuthorFans) {
            this.totalCount = 0;
            this.totalPrice = 0;
            setPriceAndCount(totalPrice, totalCount);
            return;
        }

        int authorFans = hasAuthorFans ? 1 : 0;
        String uids = StringUtil.LongIds2str(selectedUIds);
        String pids = StringUtil.LongIds2str(selectedPIds);
        String lids = StringUtil.LongIds2str(selectedLIds);
        http.goWait(
                Api.get().getStickyPrice(mQid, uids, pids, lids, authorFans, stickyTypeStr),
                new HttpSuccessCallback<ApiData.GetStickyPrice>() {
                    @Override
                    public void onSuccess(Call<ApiData.GetStickyPrice> call, Response<ApiData.GetStickyPrice> response) {
                        totalCount = response.body().count;
                        totalPrice = response.body().price;
                        setPriceAndCount(totalPrice, totalCount);
                    }
                });
    }

    private void setPriceAndCount(float price, int count){
        // The prefix "合计 ：" is four characters long, so coloring from index 4 to the end
        // highlights the currency sign and the amount.
        String money = String.format(Locale.getDefault(), "合计 ：￥%s", StringUtil.niceFormat(price));
        SpannableString spannableString = new SpannableString(money);
        tvAmount.setText(SpannedStringUtil.colored(this, spannableString, R.color.text_button_danger, 4, spannableString.length()));
        tvSelCount.setText(String.format(Locale.getDefault(), "有效覆盖人数：%s 人", String.valueOf(count)));
    }

    public void onClickPay(View view) {
        // The wallet summary must have loaded, because it is handed to the confirm dialog along
        // with the price.
        ApiData.WalletSummary walletSummary = mWalletSummary;
        if (walletSummary == null) {
            Tst.showShort(this, "网络不可用，请稍后再试", ToastType.WARNING);
            return;
        }
        // A zero price, such as after getPrice's empty-selection reset, means no audience is
        // chosen, and the dialog is not opened.
        if (totalPrice > 0)
            mConfirmPayDialog = ConfirmPayDialog.newInstance("置顶", totalPrice, walletSummary);
        else {
            Tst.warn(this, "请选择置顶范围");
            return;
        }
        mConfirmPayDialog.show(getSupportFragmentManager(), "confirm");
    }

    @Override
    public void onConfirmPay(float price, String payCode) {
        // The body carries totalPrice, the current id lists and the type string, plus this path
        // built from the post id.
        String attachExtra = "/api/post/sticky/v2/" + mQid;
        http.goWait(
                Api.get().postStickySet(mQid, new PostBody.PostStickySet(totalPrice, StringUtil.LongIds2str(selectedUIds), StringUtil.LongIds2str(selectedPIds), StringUtil.LongIds2str(selectedLIds), stickyTypeStr, attachExtra)),
                new HttpSuccessCallback<ApiData.PostStickySet>() {
                    @Override
                    public void onSuccess(Call<ApiData.PostStickySet> call, Response<ApiData.PostStickySet> response) {
                        // On an unsuccessful result the message is shown and the dialog stays
                        // open; only success dismisses it, returns RESULT_OK and closes the
                        // screen.
                        if(!response.body().success){
                            Tst.showShort(PayStickyActivity.this, response.body().message, ToastType.WARNING);
                            return;
                        }
                        mConfirmPayDialog.dismiss();
                        Tst.showShort(PayStickyActivity.this, "操作成功", ToastType.DONE);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) return;
        if (REQUEST_CODE_SELECT_USER == requestCode) {
            // The picker's "uids" string replaces the whole user list, so the author switch and
            // every recommended user's button are brought in line with it before a new price is
            // requested.
            selectedUIds = StringUtil.str2LongList(data.getStringExtra("uids"));
            switchAuthorFans.setChecked(selectedUIds.contains(mDetail.authorUid));
            for (ApiData.PostStickyGet.StickyUser item : mDetail.recommendUsers) {
                ViewGroup container = (ViewGroup) findViewById(R.id.container_users);
                // Each recommended user's row is taken from the container at the same position the
                // user holds in recommendUsers, and its button is rebound to the new selection.
                View childView = container.getChildAt(mDetail.recommendUsers.indexOf(item));
                onCheckedClick(childView, item.id, selectedUIds.contains(item.id));
            }
            getPrice();
        }
    }

    /**
     * Builds the intent this screen expects, with the post id and the type ordinal that onCreate
     * maps back to a StickyType.
     */
    public static Intent newIntent(Context context, long qid, StickyType type) {
        Intent intent = new Intent(context, PayStickyActivity.class);
        intent.putExtra(EXTRA_QID, qid);
        intent.putExtra(EXTRA_TYPE, type.ordinal());
        return intent;
    }
}
