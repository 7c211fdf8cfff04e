/*
 * Lets the user change two settings about one other user: hiding their own posts from that user,
 * and blocking that user. The caller builds the launch intent with newIntent from a Profile. The
 * uid and both starting states come from its extras. Each switch change sends one request that
 * carries only the uid. The matching local flag is inverted on success, and on error the switch is
 * set back with listener requests suppressed. Pressing the title bar's left button returns both
 * flags to the caller as RESULT_OK and finishes the activity.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.Profile;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 屏蔽用户、不给他看我的动态
 */
public class ManageRightsActivity extends NetActivity {

    private static final String TAG = "ManageRightsActivity";

    @BindView(R.id.titlebar)
    TitleBarView titleBar;
    @BindView(R.id.item_blockingMe)
    SettingRowView vDeny;
    @BindView(R.id.item_blockUser)
    SettingRowView vBlockUser;

    /** 当前的 不给他看我的动态 状态，请求成功后取反 */
    private boolean mDeny = false;
    /** 当前的 屏蔽用户 状态，请求成功后取反 */
    private boolean mBlockUser= false;
    /** 请求失败后复原开关时为 true，此时不发送请求 */
    private boolean mReverting = false;

    private static final String EXTRA_UID = "extra_uid";

    public static final String EXTRA_IS_DENY = "extra_is_deny";
    public static final String EXTRA_IS_BLOCK_USER = "extra_is_block_user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_right);
        ButterKnife.bind(this);

        titleBar.setLeftRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult();
            }
        }, null);

        // Falls back to 0 when the intent has no uid extra, for example when the activity is
        // started without newIntent.
        final long uid = getIntent().getLongExtra(EXTRA_UID, 0);

        // Must run before the listeners below are attached, so that setting the initial checked
        // states does not send requests.
        initSwitch();

        vDeny.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While an error handler is setting a switch back, the change it causes must not
                // send another request.
                if (mReverting) return;
                blockMyDynamic(uid);
            }
        });
        vBlockUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mReverting) return;
                blockHisDynamic(uid);
            }
        });
    }

    /**
     * Both flags default to false when their extras are missing, and each switch is set to match
     * its flag.
     */
    private void initSwitch() {
        mDeny = getIntent().getBooleanExtra(EXTRA_IS_DENY, false);
        mBlockUser = getIntent().getBooleanExtra(EXTRA_IS_BLOCK_USER, false);
        vDeny.setChecked(mDeny);
        vBlockUser.setChecked(mBlockUser);
        L.d(TAG, "initSwitch : deny" + mDeny + ", BlockUser" + mBlockUser);
    }

    /** 不让我的动态提示给他 */
    private void blockMyDynamic(long uid){
        http.go(Api.get().blockDeny(uid), new HttpCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                // The flag follows only confirmed changes. For example, if mDeny starts false and
                // the user turns the switch on, a successful response makes mDeny true, which
                // matches the switch.
                mDeny = !mDeny;
                L.d(TAG, "blockMyDynamic callback" + mDeny);
            }

            @Override
            public void onError(int errorCode, String msg) {
                // mReverting stays true only for the duration of setChecked. Because mDeny was not
                // inverted, this puts the switch back where it was: a failed attempt to turn it on
                // from false sets it back to false.
                mReverting = true;
                vDeny.setChecked(mDeny);
                mReverting = false;
                Tst.showShort(ManageRightsActivity.this, msg, ToastType.WARNING);
            }
        });
    }

    /** 屏蔽他的动态 */
    private void blockHisDynamic(long uid){
        http.go(Api.get().blockUser(uid), new HttpCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                // The flag is inverted only on success, as in blockMyDynamic, so it always
                // reflects the last confirmed state.
                mBlockUser = !mBlockUser;
            }

            @Override
            public void onError(int errorCode, String msg) {
                mReverting = true;
                // Same revert pattern as in blockMyDynamic: the flag still holds the old state,
                // and the guard stops the listener from sending a new request.
                vBlockUser.setChecked(mBlockUser);
                mReverting = false;
                Tst.showShort(ManageRightsActivity.this, msg, ToastType.WARNING);
            }
        });
    }

    /**
     * The uid is stored under a private key, so this factory is the only way a caller outside this
     * class can supply the user id.
     */
    public static Intent newIntent(Context context, Profile profile){
        Intent intent = new Intent(context, ManageRightsActivity.class);
        intent.putExtra(EXTRA_UID, profile.uid);
        intent.putExtra(EXTRA_IS_DENY, profile.denied);
        intent.putExtra(EXTRA_IS_BLOCK_USER, profile.blockUser);
        return intent;
    }

    /** 传递 屏蔽状态 到原来的 activity */
    private void sendResult(){
        Intent data = new Intent();
        data.putExtra(EXTRA_IS_DENY, mDeny);
        data.putExtra(EXTRA_IS_BLOCK_USER, mBlockUser);
        setResult(RESULT_OK, data);
        finish();
    }

}
