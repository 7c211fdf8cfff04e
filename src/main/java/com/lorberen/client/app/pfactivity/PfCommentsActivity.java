/*
 * Shows and edits the comments of one project without fetching them. The caller passes the list
 * and the project id through newIntent, and the nested fragment reads both from the host
 * activity's intent in onCreate. New comments, deletions and up-votes go to the pf comment
 * endpoints. Every data change puts the current list into the activity's result with RESULT_OK, so
 * the caller can refresh.
 */
package com.lorberen.client.app.pfactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.fragment.AbsCommentsFragment;
import com.lorberen.client.app.http.Api;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class PfCommentsActivity extends NetActivity {
    public static final String TAG = "PfCommentsActivity";
    public static final String EXTRA_PID = "pid";
    public static final String EXTRA_COMMENTS = "comments";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pf_comments);
    }

    public static Intent newIntent(Context context, ArrayList<Comment> comments, long pid) {
        Intent intent = new Intent(context, PfCommentsActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_COMMENTS, comments);
        intent.putExtra(EXTRA_PID, pid);
        return intent;
    }

    public static class PfCommentsFragment extends AbsCommentsFragment {
        private long pid;  // 是哪个项目

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A missing pid extra reads as 0; the fragment must be attached to the activity
            // started by newIntent, since both extras come from its intent.
            pid = getActivity().getIntent().getLongExtra(EXTRA_PID, 0);
            comments = getActivity().getIntent().getParcelableArrayListExtra(EXTRA_COMMENTS);
        }

        @Override
        public void onDataChanged() {
            // 数据更改，源Activity要更新
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(EXTRA_COMMENTS, comments);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }

        @Override
        public Call<List<Comment>> apiListComments() {
            // No list request is made here; the comments come only from the launching intent.
            return null;
        }

        @Override
        public Call<ApiData.NewComment> apiNewComment(long parentId, PostBody.NewComment body) {
            // New comments are posted under the project held in pid, as replies to parentId.
            return Api.get().pfNewComment(pid, parentId, body);
        }

        @Override
        public Call<String> apiDeleteComment(long id) {
            return Api.get().pfDeleteComment(id);
        }

        @Override
        public Call<ApiData.Zan> apiUpComment(long id) {
            return Api.get().pfUpComment(id);
        }
    }
}
