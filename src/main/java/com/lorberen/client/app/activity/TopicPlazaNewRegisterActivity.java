/*
 * The topic-choice step shown right after sign-up. The user ticks topics in the list, and each
 * tick adds a tag through addTag. The title bar's right button then submits the whole set in one
 * followTopicMulti request. The back key is swallowed, so the screen is left only by a successful
 * submit. That submit opens either the recommended users screen or the home screen, depending on
 * the app config, and finishes this one.
 */
package com.lorberen.client.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

public class TopicPlazaNewRegisterActivity extends TopicPlazaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titlebar.setLeftIcon(0);// 清除
        titlebar.setRightText("下一步");
        titlebar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        initFragment(new MyFragment());
    }

    // 拦截退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key keeps the user in the sign-up flow until a submit succeeds.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    // 提交选中的话题列表
    private void submit() {
        // With nothing ticked, only a warning is shown and no request is sent.
        if (currentFocusedIds.size() == 0) {
            Tst.warn(this, "请至少选择一个话题");
            return;
        }

        String idsStr = StringUtil.LongIds2str(currentFocusedIds);
        http.goWait(Api.get().followTopicMulti(idsStr), new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                FocusDataPatch.getInstance().setNeedSyncConcernTopics();// 做个标识
                if (ApiTools.getInstance().getAppConfig().recommendUserOnSignUp) {// 是否推荐关注人
                    startActivity(new Intent(getAty(), RecommendUserActivity.class));
                } else {
                    startActivity(new Intent(getAty(), HomeActivity.class));
                }
                // Finishing removes this screen, so the next screen cannot go back to it.
                finish();// 销毁
            }
        });
    }

    // 主界面标签的退出，更新主列表选中
    @Override
    void tagOnClick(TextView view, Topic topic) {
        // Removing the tag also unticks its row, because updateListItem rebinds the row and
        // onRowConvert reads currentFocusedIds.
        removeTag(topic);// 主界面标签的退出
        updateListItem(topic);
    }

    // 自定义Fragment
    public static class MyFragment extends TopicsFragment {
        @Override
        void handleItemClick(View view, Topic data) {
            // Toggling the box fires the listener set in onRowConvert, so a row tap adds or
            // removes the tag just like a tick does.
            CheckBox checkBox = ButterKnife.findById(view, R.id.cb_choice);
            checkBox.toggle();
        }

        // 列表填充数据
        @Override
        public void onRowConvert(ViewHolder holder, final Topic topic, int i) {
            AvatarTextsView atv = holder.getView(R.id.atv);
            atv.showFocusButton(false);// 隐藏关注
            atv.setData(topic);

            CheckBox checkBox = holder.getView(R.id.cb_choice);// 配置checkBox
            // Rows are recycled, so the old listener is cleared first; otherwise setChecked below
            // would add or remove a tag for the row's previous topic.
            checkBox.setOnCheckedChangeListener(null);// 消除之前的响应函数
            checkBox.setChecked(getAty().currentFocusedIds.contains(topic.tid));

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {// 要关注 + 到 TagView上 -> MyActivity
                        if (!getAty().addTag(topic)) { // 超过上限，恢复未选中
                            // Unticking the box runs this listener again with isChecked false,
                            // which calls removeTag for a topic that was never added.
                            buttonView.toggle();
                            Tst.warn(getContext(), "只能最多关注" + FOCUS_MAX_COUNT + "个话题");
                        }
                    } else {// 取消关注 -> MyActivity
                        getAty().removeTag(topic);
                    }
                }
            });
        }
    }
}
