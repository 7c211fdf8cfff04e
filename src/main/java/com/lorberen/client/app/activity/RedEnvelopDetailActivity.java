/*
 * Shows one red-envelope post (author header, time and location, message, envelope widget, votes
 * and comments) and lets the user like it, share it and try to grab the envelope. The base detail
 * activity fetches the post through provideApiGetDetail and hands the result to onInitDetail,
 * which fills the views; postDetail and postId belong to that base. Tapping the envelope asks the
 * server for its status and opens the grab screen. A positive RedEnvelopId in that screen's result
 * marks the envelope opened and sets grabbed, which finish then reports back to the caller.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seed.http.ToggleCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.VoteCommentAbleDetailActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.bean.Enum.ZanType;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.FocusCommon;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.lorberen.client.app.widget.EnvelopWidget;

import retrofit2.Call;
import retrofit2.Response;

public class RedEnvelopDetailActivity extends VoteCommentAbleDetailActivity<ApiData.RedEnvelopDetail> {

    @BindView(R.id.widget_envelop)
    EnvelopWidget widgetEnvelop;

    /**
     * Intent key under which newIntent stores the lmcid value; nothing in this class reads it
     * back.
     */
    public static final String EXTRA_LMCID = "red_envelop_comment_id";

    /**
     * Request code for the grab screen; onActivityResult acts only on results that carry this
     * code.
     */
    public static final int REQUEST_RED_ENVELOP_GRAB_RESULT = 1;

    /**
     * Set only in onActivityResult and read in finish, so it lasts just for this screen instance.
     */
    private boolean grabbed;// 标记是否已抢到红包

    public RedEnvelopDetailActivity() {
        // postType is set in the constructor, so it is already in place when onCreate runs.
        postType = PostType.REDENVELOP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_envelop_detail);
        // Binding must follow setContentView, because the bound views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);

        initBaseView();
        initView();
        // Views are set up before loading starts.
        loadData();
    }

    private void initView() {

        findViewById(R.id.btn_vote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like request goes out as a quick toggle; doToggle flips the local state
                // through onPraised, which reads postDetail and so needs the detail to be loaded
                // already.
                http.goQuickToggle(Api.get().zan(ZanType.REDENVELOP.urlParam, postId), new ToggleCallback() {
                    @Override
                    public void doToggle() {
                        onPraised(postDetail.meta);
                    }
                });
            }
        });

    }

    protected void initMeta(ApiData.RedEnvelopDetail.Meta meta) {
        FocusCommon.atvSetData(this, (AvatarTextsView) findViewById(R.id.atv_header), meta.uid, meta.name, ApiTools.getSignature(meta.signature), http);
        // Joins time and location with four spaces, for example "<human time>    <location>".
        WidgetUtil.tvSetText(this, R.id.tv_time_location, String.format("%s    %s", StringUtil.tsToHuman(meta.time), meta.location));
        WidgetUtil.tvSetText(this, R.id.tv_detail, meta.message);

        // The envelope widget is drawn from the post's opened and locked flags.
        widgetEnvelop.setData(meta.opened, meta.locked);
    }

    private void initPraiseBtn(boolean up, int countUp) {
        int drawableResId = up ? R.drawable.btn_praised : R.drawable.btn_praise;

        TextView tvZan = (TextView) findViewById(R.id.btn_vote);
        // A count of 3 shows "已赞 3"; zero or less shows "点赞" with no number.
        tvZan.setText(countUp > 0 ? ("已赞 " + countUp) : "点赞");
        WidgetUtil.tvSetIcon(tvZan, drawableResId, DrawablePosition.TOP);
    }

    private void onPraised(ApiData.RedEnvelopDetail.Meta meta) {
        // Flips the local like flag and moves the count by one. For example, up=false, countUp=4
        // becomes up=true, countUp=5 and adds the user's avatar to the voters. The reverse step
        // removes it. The button is then redrawn from the new values.
        meta.up = !meta.up;
        if (meta.up) {
            meta.countUp++;
            voteAvatarsPushMe();
        } else {
            meta.countUp--;
            voteAvatarsRemoveMe();
        }
        initPraiseBtn(meta.up, meta.countUp);
    }

    public static Intent newIntent(Context context, long postId, long lmcid) {
        Intent intent = new Intent(context, RedEnvelopDetailActivity.class);
        // The post id goes under "post_id" and lmcid goes under EXTRA_LMCID.
        intent.putExtra("post_id", postId);
        intent.putExtra(EXTRA_LMCID, lmcid);
        return intent;
    }

    @OnClick(R.id.btn_share)
    public void onShare() {
        startActivityForResult(provideOptionIntent(postDetail), REQUEST_CODE_OPTION_ACTION);
    }

    @OnClick(R.id.widget_envelop)
    public void onClickRedEnvelop(){
        // Waits for the envelope status and passes the response body straight into the intent for
        // the grab screen.
        http.goWait(Api.get().getRedEnvelopStatus(postId), new HttpSuccessCallback<ApiData.RedEnvelopInfo>() {
            @Override
            public void onSuccess(Call<ApiData.RedEnvelopInfo> call, Response<ApiData.RedEnvelopInfo> response) {
                startActivityForResult(UiCommon.newIntentGrabRedEnvelop(RedEnvelopDetailActivity.this, response.body()), REQUEST_RED_ENVELOP_GRAB_RESULT);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so results for request codes the base class owns are still handled.
        super.onActivityResult(requestCode, resultCode, data);

        boolean resultOk = resultCode == RESULT_OK;

        if (requestCode == REQUEST_RED_ENVELOP_GRAB_RESULT && resultOk) {
            // Only a positive RedEnvelopId counts as a grab; a missing extra defaults to 0 and
            // leaves the state unchanged.
            if(data.getLongExtra("RedEnvelopId", 0L) > 0 ) {
                grabbed = true;
                postDetail.meta.opened = true;// 手动修改悬浮窗状态
                // The widget is redrawn as opened while the post's locked flag is kept.
                widgetEnvelop.setData(true, postDetail.meta.locked);
            }
        }
    }

    @Override
    public void finish() {
        if (grabbed) {
            // The caller gets this post's id under the same "RedEnvelopId" key the grab screen
            // used.
            setResult(RESULT_OK, new Intent().putExtra("RedEnvelopId", postId));
        }
        super.finish();
    }

    @Override
    public void onInitDetail(ApiData.RedEnvelopDetail detail) {
        initMeta(detail.meta);

        // Votes are set before the like button is drawn; comments come last.
        setVotes(detail.votes);
        initPraiseBtn(detail.meta.up, detail.meta.countUp);

        setComments(detail.comments);
    }

    @Override
    public Call<ApiData.RedEnvelopDetail> provideApiGetDetail(long id) {
        return Api.get().getRedEnvelopDetail(id);
    }

    @Override
    public Call<String> provideApiRemovePost(long id) {
        return null;
    }

    @Override
    public Intent provideOptionIntent(ApiData.RedEnvelopDetail detail) {
        // The share screen is built from the post's lmid, author name, message and opened flag.
        return UiCommon.newIntentShareRedEnvelop(this, detail.meta.lmid, detail.meta.name, detail.meta.message, detail.meta.opened);
    }

    @Override
    public String provideContentTitle(ApiData.RedEnvelopDetail redEnvelopDetail) {
        return null;
    }

    @Override
    public String provideVoteType() {
        return null;
    }

    @Override
    public UserLite providePostAuthor(ApiData.RedEnvelopDetail detail) {
        return new UserLite(detail.meta.uid, detail.meta.name);
    }
}
