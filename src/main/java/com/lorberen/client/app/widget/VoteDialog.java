/*
 * Shows a dialog for voting up or down on, or cancelling the vote for, one item identified by a
 * long value. getInstance packs the current vote status, that long and the title into arguments.
 * onCreateView reads them back to set the title and highlight the current vote. A tap on either
 * icon becomes an action string, handed to a target fragment through onActivityResult or to the
 * host activity as OnVoteListener, then the dialog closes.
 */
package com.lorberen.client.app.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberen.client.R;
import com.lorberen.client.app.bean.Enum.VoteStatus;

public class VoteDialog extends DialogFragment implements View.OnClickListener {

    /**
     * EXTRA_ACTION and EXTRA_LONG_PARAM are the keys a target fragment reads from the result
     * intent.
     */
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_LONG_PARAM = "long_param";
    public static final String EXTRA_TITLE = "dlg_title";
    private static final String EXTRA_VOTE_STATUS = "vote_status";

    private static final String ACTION_CANCEL = "cancel";
    private static final String ACTION_UP = "up";
    private static final String ACTION_DOWN = "down";
    
    /**
     * @param title 弹窗标题
     */
    public static VoteDialog getInstance(
            VoteStatus voteStatus, long longParam, String title) {
        Bundle args = new Bundle();
        // Stored as an ordinal and decoded with VoteStatus.values(), so reading it back depends on
        // the enum's constant order.
        args.putInt(EXTRA_VOTE_STATUS, voteStatus.ordinal());
        args.putLong(EXTRA_LONG_PARAM, longParam);
        args.putString(EXTRA_TITLE, title);
        VoteDialog dlg = new VoteDialog();
        dlg.setArguments(args);
        return dlg;
    }

    private void initView(View v, VoteStatus voteStatus) {

        ImageView ivUp = (ImageView) v.findViewById(R.id.iv_action_up);
        TextView tvUp = (TextView) v.findViewById(R.id.tv_action_up);

        ImageView ivDown = (ImageView) v.findViewById(R.id.iv_action_down);
        TextView tvDown = (TextView) v.findViewById(R.id.tv_action_down);

        ivUp.setOnClickListener(this);
        ivDown.setOnClickListener(this);

        // Only the side matching the current vote is highlighted; any other status leaves both
        // icons and labels as laid out.
        switch (voteStatus) {
            case VOTE_UP :
                ivUp.setImageResource(R.drawable.count_up_active);
                tvUp.setText("已赞同");
                break;
            case VOTE_DOWN :
                ivDown.setImageResource(R.drawable.count_down_active);
                tvDown.setText("已反对");
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Requested here because window features must be set before the dialog's content, which is
        // attached after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.WinAnimZoomInOut);

        View v = inflater.inflate(R.layout.dialog_vote, parent);

        TextView tvPopupTitle = (TextView) v.findViewById(R.id.popup_title);
        tvPopupTitle.setText(getArguments().getString(EXTRA_TITLE));

        VoteStatus voteStatus = VoteStatus.values()[getArguments().getInt(EXTRA_VOTE_STATUS)];
        initView(v, voteStatus);

        return v;
    }

    /**
     * Tapping the side already voted cancels it; otherwise that side is voted. With status
     * VOTE_UP, the up icon gives "cancel" and the down icon gives "down". The default branch
     * serves iv_action_up, the only other view using this listener.
     */
    private String getAction(View v) {
        int status = getArguments().getInt(EXTRA_VOTE_STATUS);

        String action;
        switch (v.getId()) {
            case R.id.iv_action_down:
                action = (status == VoteStatus.VOTE_DOWN.ordinal()) ? ACTION_CANCEL : ACTION_DOWN;
                break;
            default:
                action = (status == VoteStatus.VOTE_UP.ordinal()) ? ACTION_CANCEL : ACTION_UP;
                break;
        }
        return action;
    }

    @Override
    public void onClick(View v) {
        String action = getAction(v);//提取点击行为
        long longParam = getArguments().getLong(EXTRA_LONG_PARAM);

        // Without a target fragment, the host activity must implement OnVoteListener or the cast
        // fails.
        Fragment f = getTargetFragment();
        if (f != null) {
            Intent data = new Intent(f.getActivity(), VoteDialog.class);
            data.putExtra(EXTRA_LONG_PARAM, longParam);
            data.putExtra(VoteDialog.EXTRA_ACTION, action);
            // The result code is always RESULT_CANCELED, so the receiver must read the action
            // extra to learn the choice.
            f.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, data);
        } else {
            ((OnVoteListener)getActivity()).onVote(action, longParam);
        }

        // Closes the dialog after either delivery path.
        dismiss();
    }

    /**
     * Callback the host activity implements for when the dialog has no target fragment.
     */
    public interface OnVoteListener {
        void onVote(String action, long longParam);
    }
}
