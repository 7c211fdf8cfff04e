/*
 * Shows the current user's forwarded posts in a pull-to-refresh list hosted by a fragment. Above
 * the list is a header with day, week and total counts and one action button. The activity sets up
 * the title bar, whose right button opens a rules web page for the current uid, and adds the
 * fragment on first creation only. Each load requests the forwards, takes postList from the
 * response as rows, and refills the header from the same body. The header button's mode comes from
 * a stored "flowmate" value. Applying is gated first by profile completeness and then by the total
 * count.
 */
package com.lorberen.client.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpLoadListCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.Profile;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.ProfileUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.CreditBottomView;
import com.lorberen.client.app.widget.DoubleTextView;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.L;
import com.zhy.utils.SPUtils;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MyForwardActivity extends NetActivity {

    private static final String TAG = "MyForwardActivity";
    /**
     * This is the threshold that countTotal must reach in askForFlowMate before the application
     * request is sent.
     */
    private static final int MIN_WEEK_NUM = 100;


    /**
     * These are the result codes of getMissInfo, checked in this order. 0 means nothing is
     * missing.
     */
    private static final int NO_PHONE = 1;
    private static final int OTHERS_INFO = 2;
    private static final int NO_AVATAR = 3;



    @BindView(R.id.titlebar)
    TitleBarView titleBar;
    @BindView(R.id.fl_container)
    FrameLayout rvContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_container);
        ButterKnife.bind(this);
        titleBar.setData("我的转发", R.drawable.icon_back_black, null, R.drawable.btn_help_black);
        titleBar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address gets an suid query parameter formatted with %d from the current
                // user's uid.
                startActivity(WebActivity.newIntent(MyForwardActivity.this, "转发规则", String.format("%s?suid=%d",
                        "http://app.example/forward-rule", ApiTools.getInstance().getMe().uid)));
            }
        });

        // After recreation the fragment manager restores the existing fragment. Adding another one
        // here would place a second list in the container.
        if (savedInstanceState == null) {
            MyForwardFragment fragment = new MyForwardFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
    }

    /**
     * Row data comes from onProvideItemsInResponse and the header from onAfterUpdate. Both read
     * the body of the same getMyForward response.
     */
    public static class MyForwardFragment extends PtrListFragment<ApiData.ForwardsData.ForwardPost> {


        private DoubleTextView numOfDay;
        private DoubleTextView numOfWeek;
        private DoubleTextView numOfTotal;
        private Button btnAction;
        private View headerView;


        /**
         * These are the values read from the "flowmate" preference key. 1 and 2 pick fixed button
         * modes. Anything else, including a missing key (which defaults to 0), shows the apply
         * button.
         */
        private static final int FLOW_REQUEST= 0;
        private static final int FLOW_SUCCESS = 1;
        private static final int FLOW_CHECK = 2;

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            init(getBuilder(R.layout.row_forward, new ArrayList<ApiData.ForwardsData.ForwardPost>())
                    .enablePtr()
                    .build());

            // Inflated with recyclerView only as the layout parent and not attached (false).
            // addHeaderView then places it above the rows.
            headerView = getActivity().getLayoutInflater().inflate(R.layout.header_my_forward, recyclerView, false);
            recyclerView.addHeaderView(headerView);
            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getActivity()));
        }


        @Override
        public void onRowConvert(ViewHolder holder, final ApiData.ForwardsData.ForwardPost item, int position) {
            holder.setText(R.id.tv_title, item.title);
            holder.setText(R.id.tv_time, StringUtil.tsToHuman(item.time));
            // 0: 问题, 1: 文章, 2: 农场
            switch (item.postType) {
                case 0:
                    holder.setImageResource(R.id.iv_type_icon, R.drawable.icon_question);
                    break;
                case 1:
                    holder.setImageResource(R.id.iv_type_icon, R.drawable.icon_article);
                    break;
                case 2:
                    holder.setImageResource(R.id.iv_type_icon, R.drawable.icon_farm);
                    break;
            }

            CreditBottomView creditBottomView = holder.getView(R.id.credit_bottom);
            // The card shows two counters: the post's overall read count (total) and the reads
            // counted for this user (count). Both are passed through bigNumFormat with their
            // labels.
            creditBottomView.setCreditFirstText(StringUtil.bigNumFormat(item.total,
                    "总阅读量",
                    null));
            creditBottomView.setCreditSecondText(StringUtil.bigNumFormat(item.count,
                    "我的阅读量", null));

            holder.setOnClickListener(R.id.container, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetailActivity(item);
                }
            });
        }

        /**
         * The same qid field is the id for all three targets, whatever the post type. For any
         * other postType, a tap does nothing.
         */
        private void openDetailActivity(ApiData.ForwardsData.ForwardPost item) {
            if (item.postType == 0) {
                startActivity(UiCommon.newIntentViewQuestion(getActivity(), item.qid));
            }
            if (item.postType == 1) {
                startActivity(UiCommon.newIntentViewArticle(getActivity(), item.qid));
            }
            if (item.postType == 2) {
                startActivity(UiCommon.newIntentViewFarm(getActivity(), item.qid));
            }
        }




        @Override
        public void onLoadData(WeplantService api, boolean forceUpdate) {
            Call<ApiData.ForwardsData> callMyForward = api.getMyForward();
            // Rows are filled through onProvideItemsInResponse. This hook only refreshes the
            // header after each update.
            httpGo(callMyForward, forceUpdate, new HttpLoadListCallback<ApiData.ForwardsData, ApiData.ForwardsData.ForwardPost>() {
                @Override
                public void onAfterUpdate(Response<ApiData.ForwardsData> response) {
                    ApiData.ForwardsData data = response.body();
                    initHeaderView(data);

                }
            });

        }
        @Override
        protected List<ApiData.ForwardsData.ForwardPost> onProvideItemsInResponse(Response response) {
            // The cast is needed because the parameter is a raw Response. It assumes the body is
            // the ForwardsData returned by getMyForward.
            ApiData.ForwardsData data = (ApiData.ForwardsData) response.body();
            return data.postList;
        }


        /**
         * The header views are looked up again on every load. Counts and button mode are refreshed
         * with each pull-to-refresh.
         */
        private void initHeaderView(ApiData.ForwardsData data) {
            numOfDay = ButterKnife.findById(headerView, R.id.credit_day);
            numOfWeek = ButterKnife.findById(headerView, R.id.credit_week);
            numOfTotal = ButterKnife.findById(headerView, R.id.credit_total);

            btnAction = ButterKnife.findById(headerView, R.id.btn_action);

            numOfDay.setAboveText(String.valueOf(data.countDay));
            numOfWeek.setAboveText(String.valueOf(data.countWeek));
            numOfTotal.setAboveText(String.valueOf(data.countTotal));
            // Read as an Integer with FLOW_REQUEST as the default. Nothing in this class writes
            // the value, so it changes only through whatever else stores "flowmate".
            int flowState = (Integer) SPUtils.getInstance().get("flowmate", FLOW_REQUEST);
            switch (flowState) {
                case FLOW_SUCCESS:
                    reviewComplete();
                    break;
                case FLOW_CHECK:
                    waitForReview();
                    break;
                default:
                    askForFlowMate(data);
                    break;
            }


        }

        /** 等待审核 */
        private void waitForReview(){
            btnAction.setEnabled(false);
            btnAction.setText("会种小秘书审核中...");
        }

        /** 审核结束 */
        private void reviewComplete(){
            btnAction.setEnabled(true);
            btnAction.setText("兑换流量");
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CashFlowActivity.class);
                    startActivity(intent);
                }
            });
        }


        /** 申请成为流量主 */
        private void askForFlowMate(final ApiData.ForwardsData myForward){
            // The click listener replaces any earlier one on the button, so only the latest data's
            // countTotal is used.
            btnAction.setEnabled(true);
            btnAction.setText("申请成为流量主");
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the first missing item is reported. For example, a user with no phone
                    // is sent to phone binding even if the avatar is also missing.
                    switch (getMissInfo()) {

                        case NO_PHONE:
                            Msgbox.showOkCancel(getActivity(), "请先绑定手机号码，点击确定前往绑定", new Msgbox.OnOkListener() {
                                @Override
                                public void onOk() {
                                    startActivity(new Intent(getActivity(), ManageAccountActivity.class));
                                }
                            });
                            break;

                        case OTHERS_INFO:
                            Intent intent = new Intent(getActivity(), ChangeUserInfoActivity.class);
                            // OTHERS_INFO and NO_AVATAR both lead to ChangeUserInfoActivity
                            // through the same dialog call. Only the prompt text differs.
                            Msgbox.showOkCancel(getActivity(), "请先完善个人资料", intent, -1);
                            break;

                        case NO_AVATAR:
                            Intent intentChange = new Intent(getActivity(), ChangeUserInfoActivity.class);
                            Msgbox.showOkCancel(getActivity(), "去修改下头像？", intentChange, -1);
                            break;

                        default:
                            // For example, a countTotal of 99 shows the long warning toast, while
                            // 100 or more sends the application request.
                            if (myForward.countTotal >= MIN_WEEK_NUM) {

                                http.go(Api.get().askForFlowMate(), new HttpCallback<String>() {
                                    @Override
                                    public void onSuccess(Call<String> call, Response<String> response) {
                                        Tst.showShort(getActivity(), "已提交，请等待会种小秘书审核", ToastType.DONE);
                                        // The button is disabled only for the current header. The
                                        // stored "flowmate" value is not changed, so the next load
                                        // again follows whatever that value holds.
                                        btnAction.setEnabled(false);
                                    }

                                    @Override
                                    public void onError(int errorCode, String msg) {
                                        Tst.showShort(getActivity(), msg, ToastType.WARNING);
                                        L.e(TAG, msg);
                                    }
                                });
                            } else{
                                Tst.showLong(getActivity(), "累计阅读量还没达到" + String.valueOf(MIN_WEEK_NUM) + "次哦，请继续努力(●'◡'●)", ToastType.WARNING);
                            }
                            break;
                    }
                }
            });
        }

        /**
         * The phone check comes first, read from ApiTools rather than from the profile. Then come
         * seven profile fields, where birthyear 0 counts as missing, and last the avatar flag. For
         * example, a profile with a phone and all fields filled but avatarUpdated false returns
         * NO_AVATAR.
         */
        private int getMissInfo(){
            Profile profile = ProfileUtil.getProfile();
            if (StringUtil.isEmpty(ApiTools.getInstance().getUserPhone())){
                return NO_PHONE;
            }else if(StringUtil.isEmpty(profile.name) ||
                    StringUtil.isEmpty(profile.signature) ||
                    profile.birthyear == 0 ||
                    StringUtil.isEmpty(profile.address) ||
                    StringUtil.isEmpty(profile.planting) ||
                    StringUtil.isEmpty(profile.profession) ||
                    StringUtil.isEmpty(profile.expert) ){
                return OTHERS_INFO;
            }else if(!profile.avatarUpdated){
                return NO_AVATAR;
            }
            else{
                return 0;
            }
        }

    }

}
