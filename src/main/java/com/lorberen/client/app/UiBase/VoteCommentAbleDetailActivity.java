/*
 * Adds voting to a commentable detail page. initVoteButton draws the vote button from the up count
 * and the user's vote and opens VoteDialog on click. VoteDialog reports back through onVote, which
 * sends the vote and, on success, edits the voter list and redraws the button from the response.
 * setVotes, voteAvatarsPushMe and voteAvatarsRemoveMe each change voters and then rebuild the
 * avatar strip in showVoters.
 */
package com.lorberen.client.app.UiBase;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.FeedParser;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.VoteDialog;
import com.zhy.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Commentable post detail with a vote button (R.id.btn_vote, opens VoteDialog) and a strip of
 * voter avatars (R.id.container_votes).
 */
public abstract class VoteCommentAbleDetailActivity<T> extends CommentAbleDetailActivity<T>
        implements VoteDialog.OnVoteListener {

    /**
     * The voters shown in the strip; the detail's own list, so local changes stay in the detail.
     */
    private List<UserLite> voters = new ArrayList<>(0);

    /**
     * Read by the button's click listener when it fires, so after each initVoteButton the next
     * dialog opens with the latest state.
     */
    private int myVote; // 0 未投, 1 赞同, 其它 反对

    /**
     * @return the {type} path segment of the vote API, e.g. "answer" or "question"
     */
    public abstract String provideVoteType();

    /**
     * Called again after every vote; each call resets the label and icon and sets a new click
     * listener. For example, countUp 0 shows the label, countUp 12 shows "12", and the praised
     * icon appears only when myVote is 1.
     */
    protected void initVoteButton(int countUp, int countDown, int myVote) {
        this.myVote = myVote;

        // A positive count is shown instead of the label, like the favor button.
        WidgetUtil.setTextIcon(this, R.id.btn_vote,
                countUp > 0 ? String.valueOf(countUp) : "赞同",
                myVote == 1 ? R.drawable.btn_praised : R.drawable.btn_praise,
                DrawablePosition.TOP);
        findViewById(R.id.btn_vote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field rather than the method parameter, so the dialog starts from the
                // vote state of the most recent initVoteButton call.
                VoteDialog.getInstance(FeedParser.voteIntToStatus(
                        VoteCommentAbleDetailActivity.this.myVote), postId, "投票")
                        .show(getSupportFragmentManager(), "vote");
            }
        });
    }

    /**
     * From VoteDialog: action is "up", "down" or "cancel".
     */
    @Override
    public void onVote(String action, long longParam) {
        // Sent through this page's http, whose requests BaseActivity cancels in onDestroy; only
        // the success case is handled here.
        http.go(Api.get().vote(provideVoteType(), longParam, new PostBody.Vote(action)),
                new HttpSuccessCallback<ApiData.Vote>() {
                    @Override
                    public void onSuccess(Call<ApiData.Vote> call, Response<ApiData.Vote> response) {
                        ApiData.Vote vote = response.body();
                        // The current user is among the voters only while voting up.
                        if (vote.myVote == 1) {
                            voteAvatarsPushMe();
                        } else {
                            voteAvatarsRemoveMe();
                        }
                        // Redraws from the server's numbers rather than adjusting them locally;
                        // for example, countUp 5 in the response shows "5".
                        initVoteButton(vote.countUp, vote.countDown, vote.myVote);
                        // The reward shown after a delay uses the ad and amount fields of the same
                        // vote response.
                        UiCommon.showRewardByDelay(getAty(), vote.adCompany, vote.luckyAmount);
                    }
                });
    }

    protected void setVotes(List<UserLite> voters) {
        // A null list becomes an empty one so the other methods can add and iterate without null
        // checks; a non-null list is kept by reference, so later edits change the caller's list as
        // well.
        this.voters = voters != null ? voters : new ArrayList<UserLite>(0);
        showVoters();
    }

    /**
     * 把自己加到投票头像的最前面（已在其中则不重复添加）
     */
    public void voteAvatarsPushMe() {
        // Removing first keeps one entry per user: if the user was third, they end up first with
        // no duplicate.
        removeMe();
        voters.add(0, ApiTools.getInstance().getMe());
        showVoters();
    }

    public void voteAvatarsRemoveMe() {
        removeMe();
        showVoters();
    }

    /**
     * Iterator.remove allows deleting during the loop without ConcurrentModificationException, and
     * every entry with the user's uid is removed, not just the first.
     */
    private void removeMe() {
        long myUid = ApiTools.getInstance().getMe().uid;
        Iterator<UserLite> iterator = voters.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().uid == myUid) {
                iterator.remove();
            }
        }
    }

    private void showVoters() {
        ViewGroup container = (ViewGroup) findViewById(R.id.container_votes);
        // The strip is rebuilt from scratch on each call so it matches voters exactly, and an
        // empty list hides it.
        container.removeAllViews();
        container.setVisibility(voters.isEmpty() ? View.GONE : View.VISIBLE);

        // Each avatar is 30dp square with an 8dp gap on its right.
        int size = DensityUtils.dp2px(this, 30);
        for (final UserLite voter : voters) {
            final SimpleDraweeView avatar = FrescoUtil.newCircleImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(0, 0, DensityUtils.dp2px(this, 8), 0);
            avatar.setLayoutParams(params);
            container.addView(avatar);
            FrescoUtil.setAvatarImage(avatar, voter.uid);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // voter and avatar are final per iteration, so each click opens that avatar's
                    // own user and passes its view along.
                    UiCommon.viewUser(getAty(), voter.uid, avatar);
                }
            });
        }
    }
}
