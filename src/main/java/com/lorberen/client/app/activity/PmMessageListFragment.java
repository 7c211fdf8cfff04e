/*
 * Shows one private-message conversation as a pull-to-refresh list, with the user's own messages
 * and the other side's messages drawn by two row delegates that share onRowConvert. The first load
 * reads rows asynchronously from local storage, or from a test extra, and onLoadData then requests
 * newer messages starting after the latest stored mid. Once the activity's PmService is bound,
 * unsent rows are matched against the service's queue, and only after that are any messages passed
 * in for forwarding sent and appended. Service progress callbacks refresh single rows, and the
 * chat is marked read after the first load and whenever a server update keeps new rows.
 */
package com.lorberen.client.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpLoadListCallback;
import com.github.zaldetra.library.seed.ui.ptr.SeedPtrRecyclerViewFragment;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.PmSendStatus;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.model.TwoRoadRaceGame;
import com.lorberen.client.app.service.PmService;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.CompatUtil;
import com.lorberen.client.app.util.DimensUtil;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.PmContent;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.TextsPanelWin;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class PmMessageListFragment extends PtrListFragment<PmMessage> {
    public static final String TAG = "PmMessageListFragment";

    /**
     * Global switch checked on every row bind; when true, setDebugInfo adds the message's toString
     * text to the bubble.
     */
    public static boolean ENABLE_ROW_DEBUG_INFO = false;

    /**
     * Upper bounds for image content, computed at the end of onActivityCreated and passed to
     * PmContentView on every row bind; they are 0 until then.
     */
    private int IMAGE_MAX_WIDTH;
    private int IMAGE_MAX_HEIGHT;

    /**
     * Becomes true only when syncMessageInQueue gets through its checks, so the queue match and
     * the forward step after it run once per fragment, whichever caller, the loader or
     * onServiceBound, reaches it first with a bound service and a list.
     */
    private boolean isQueueSynced = false;
    /**
     * The list the first load read; the fragment shows a copy of it once the load is applied.
     */
    private volatile List<PmMessage> firstLoaded;

    /**
     * The builder registers MeDelegate and AnotherDelegate, which split rows by
     * PmMessage.isReceiveType; the image bounds are computed only after the list is built.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init(getBuilder(new ArrayList<PmMessage>(), new MeDelegate(), new AnotherDelegate())
                .disableNoMoreTip()
                .disablePtrAnimation()
                .emptyTip("打个招呼吧")
                .firstLoadAsync(new SeedPtrRecyclerViewFragment.ListLoader<PmMessage>() {
                    // Runs as the asynchronous first load, so the scroll and markRead calls are
                    // posted to the UI thread rather than made here.
                    @Override
                    public List<PmMessage> onLoadList() {
                        /**
                         * 方便调试。优先从 intent 读测试数据
                         */
                        List<PmMessage> list = (ArrayList<PmMessage>) getAty().getIntent().getSerializableExtra("test_messages");
                        if (list == null) {
                            list = PmMessage.getRows(getAty().mChatter.uid, true);
                        }

                        // Written before the sync so that onServiceBound can still find this list
                        // if the service binds while the rows are empty.
                        firstLoaded = list;
                        // Does real work only if the service is already bound; otherwise it
                        // returns at once and onServiceBound repeats it later.
                        syncMessageInQueue(list);

                        getAty().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scrollToBottom();
                                markRead();
                            }
                        });
                        return list;
                    }
                })
                .build());

        /**
         * 关闭键盘
         */
        WidgetUtil.setRecyclerViewOnScrollHideKeyboard(getContext(), recyclerView, getAty().etContent);

        // Half the width left after the horizontal margin and the avatar size; e.g. a 1080 px
        // screen with 180 px for those gives (1080 - 180) / 2 = 450 px.
        IMAGE_MAX_WIDTH = (ScreenTool.getScreenWidth(getContext()) - DimensUtil.getTotal(getContext(), R.dimen.margin_h, R.dimen.pm_avatar_size)) / 2;
        // A quarter of the content height after two title bars; e.g. 1800 px of content and a 120
        // px title give (1800 - 240) / 4 = 390 px.
        IMAGE_MAX_HEIGHT = (ScreenTool.getContentHeight(getContext()) - DimensUtil.get(getContext(), R.dimen.title_height) * 2) / 4;
    }

    /**
     * Reads the forward_messages extra and, if it holds anything, hands the list to the service
     * for sending and shows the same objects at the end of the list. Its only caller is
     * syncMessageInQueue, which reaches it after the service has been found bound and the queue
     * has been matched.
     */
    private void forwardMessages() {
        ArrayList<PmMessage> messages = (ArrayList<PmMessage>) getAty().getIntent().getSerializableExtra("forward_messages");
        if (CollectionUtil.isEmpty(messages)) {
            return;
        }
        /**
         *
         * Send and insert;
         */
        getService().sendMsgForward(messages);
        append(messages);
    }

    /**
     * Shared bind for both row types: avatar, time header, send-status icon, bubble background,
     * the content view PmContentView picks for the message, optional debug text and the forward
     * long-press.
     */
    @Override
    public void onRowConvert(ViewHolder holder, PmMessage msg, int position) {
        SimpleDraweeView draweeView = (SimpleDraweeView) holder.getView(R.id.drawee_avatar);
        FrescoUtil.setAvatarImageClickable(getContext(), draweeView, msg.senderUid);
        displaySendTime(holder, msg);
        ImageView ivStatus = holder.getView(R.id.iv_status);
        setStatusIcon(ivStatus, msg);
        /**
         * 设置内容背景和数据
         */
        ViewGroup contentContainer = holder.getView(R.id.content_container);
        setBackgroundAndPadding(msg, contentContainer, ApiTools.getInstance().isMe(msg.senderUid));
        PmContentView
                .get(getContext(), getAty(), msg, IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT)
                .onSetData(contentContainer, msg);
        setDebugInfo(contentContainer, msg);
        setLongClickForward(msg, contentContainer);
    }

    /**
     * The long-press is consumed only for messages with status DONE; for any other status it
     * returns false and the press is left unhandled. The popup offers one text option, and its
     * click compares the tapped TextView's text with that option before forwarding.
     */
    private void setLongClickForward(final PmMessage msg, final ViewGroup contentContainer) {
        contentContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msg.status != PmSendStatus.DONE) {
                    return false;
                }
                TextsPanelWin.popup(getContext(), "转发", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((TextView) v).getText().equals("转发")) {
                            getAty().onClickForward(msg);
                        }
                    }
                }, null, contentContainer);
                return true;
            }
        });
    }

    /**
     * 消息状态
     */
    private void setStatusIcon(final ImageView ivStatus, final PmMessage item) {
        // Rows are recycled, so a retry listener left from an earlier failed message is cleared
        // before the status decides whether to set a new one.
        ivStatus.setOnClickListener(null);
        int iconResId = 0;
        int animResId = 0;
        // Only SENDING and FAILED get an icon; any other status keeps both ids at 0, which hides
        // the view and stops a spinning animation left from an earlier bind.
        switch (item.status) {
            case SENDING:
                iconResId = R.drawable.loading;
                animResId = R.anim.progressbar_circle;
                break;
            case FAILED:
                ivStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Msgbox.showOkCancel(getContext(), "重试发送吗？",
                                new Msgbox.OnOkListener() {
                                    @Override
                                    public void onOk() {
                                        // Retrying needs the bound service; without it the dialog
                                        // closes and nothing else happens.
                                        if (getAty().getService() == null) {
                                            return;
                                        }
                                        getAty().getService().retrySend(item);
                                        // Re-binds this row after the retry has been handed to the
                                        // service.
                                        invalidItem(item);
                                    }
                                });

                    }
                });
                iconResId = R.drawable.pm_icon_failed;
                break;
        }

        ivStatus.setVisibility(iconResId == 0 ? View.INVISIBLE : View.VISIBLE);
        if (iconResId > 0) {
            ivStatus.setImageResource(iconResId);
        }

        if (animResId > 0) {
            ivStatus.startAnimation(AnimationUtils.loadAnimation(getContext(), animResId));
        } else {
            if (ivStatus.getAnimation() != null) {
                ivStatus.clearAnimation();
            }
        }
    }

    /**
     * 设置调试信息
     */
    private void setDebugInfo(ViewGroup contentContainer, PmMessage msg) {
        if (!ENABLE_ROW_DEBUG_INFO) {
            return;
        }
        // The debug TextView is looked up by id before one is created, so re-binding a recycled
        // container reuses it instead of adding another.
        TextView tvDebug = ButterKnife.findById(contentContainer, R.id.tv_debug_info);
        if (tvDebug == null) {
            tvDebug = new TextView(contentContainer.getContext());
            tvDebug.setId(R.id.tv_debug_info);
            tvDebug.setTextSize(12);
            tvDebug.setTextColor(CompatUtil.getColor(getContext(), R.color.yellow_big_prize));
            contentContainer.addView(tvDebug);
        }
        tvDebug.setText(msg.toString());
    }

    /**
     * 设置背景和padding
     *
     * @param contentContainer
     * @param isMe
     */
    private void setBackgroundAndPadding(PmMessage msg, ViewGroup contentContainer, boolean isMe) {
        /**
         * 设置背景
         */
        int contentBgResId;
        if (isMe) {
            // Own plain-text messages use a different bubble drawable from own messages of other
            // content types; the other side's messages always use one drawable.
            contentBgResId = msg.getContentType() == PmContent.Type.PLAIN_TEXT ? R.drawable.pm_msg_me_text : R.drawable.pm_msg_me;
        } else {
            contentBgResId = R.drawable.pm_msg_another;
        }

        /**
         * 设置 padding
         */
        contentContainer.setBackgroundResource(contentBgResId);
        int padding = DensityUtils.dp2px(getContext(), 4);
        int lrPadding = DimensUtil.get(getContext(), R.dimen.pm_bubble_mouth_width);
        // Every side gets 4 dp, and the side with the bubble's mouth also gets the mouth width:
        // the left side for the other side's messages, the right side for own ones.
        contentContainer.setPadding(padding + (isMe ? 0 : lrPadding), padding, padding + (isMe ? lrPadding : 0), padding);
    }

    /**
     * 显示发送时间
     */
    private void displaySendTime(ViewHolder holder, PmMessage msg) {
        // Shows the time only when this message's timeSend exceeds the previous row's by more than
        // 180; with the previous row at 1000, a row at 1181 shows its time and a row at 1180 hides
        // it. The first row compares against 0.
        int pos = holder.getPosition();
        final TextView tvTime = holder.getView(R.id.tv_time);
        long previousTimeSent = pos > 0 ? getItems().get(pos - 1).timeSend : 0;
        if (previousTimeSent + 60 * 3 < msg.timeSend) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(StringUtil.tsToHuman(msg.timeSend));
        } else {
            tvTime.setVisibility(View.GONE);
        }
    }

    @Override
    public PmDialogActivity getAty() {
        return (PmDialogActivity) getActivity();
    }

    /**
     * Saves the fetched rows locally, then keeps only rows for the open chatter that the list does
     * not already contain, so rows from other chats or rows already shown add nothing. The kept
     * rows are sorted by ascending timeSend, and markRead runs only when at least one row was
     * kept.
     */
    @Override
    protected List<PmMessage> onProvideItemsInResponse(Response response) {
        final List<PmMessage> list = (List<PmMessage>) response.body();
        if (!CollectionUtil.isEmpty(list)) {
            PmMessage.saveList(list);
        }
        // 只保留当前聊天中尚未显示的消息
        final List<PmMessage> newItems = new ArrayList<>();
        for (PmMessage msg : list) {
            if (msg.chatterUid == getAty().mChatter.uid && !getItems().contains(msg)) {
                newItems.add(msg);
            }
        }
        L.d(TAG, String.format(Locale.getDefault(), "onProvideItemsInResponse: list size = %d, newItem size = %d", list.size(), newItems.size()));

        if (!CollectionUtil.isEmpty(newItems)) {
            Collections.sort(newItems, new Comparator<PmMessage>() {
                @Override
                public int compare(PmMessage lhs, PmMessage rhs) {
                    return (int) (lhs.timeSend - rhs.timeSend);
                }
            });
            markRead();
        }
        return newItems;
    }

    /**
     * Requests messages after the latest stored mid. onBeforeUpdate records whether the list it
     * receives is non-empty, so onAfterUpdate refreshes the chat preview and scrolls only when
     * something was added.
     */
    @Override
    public void onLoadData(WeplantService service, boolean isRefresh) {
        L.d(TAG, "onLoadData");
        httpGo(service.pmGetMessages(PmMessage.getLatestMid()),
                false,
                true,
                new HttpLoadListCallback<List<PmMessage>, PmMessage>() {
                    private boolean dataChanged = false;

                    @Override
                    public void onBeforeUpdate(Response<List<PmMessage>> response, List<PmMessage> list) {
                        dataChanged = !CollectionUtil.isEmpty(list);
                    }

                    @Override
                    public void onAfterUpdate(Response<List<PmMessage>> response) {
                        /**
                         * 如果有新消息
                         */
                        if (dataChanged) {
                            /**
                             * 网络加载消息列表成功，也需要更新preview
                             * 并且滚动到底部
                             */
                            getAty().onNewMessageGenerate(getAty().mChatter);
                            scrollToBottom();
                        }
                    }
                }
        );
    }

    /**
     * Skips the request when local storage has no unread messages for this chatter. On success it
     * marks the chatter's messages read locally with the current time in seconds and stores the
     * count returned for uid 0 as the total unread count; on failure it only shows a warning
     * toast.
     */
    private void markRead() {
        if (PmMessage.getUnreadCountOfChatter(getAty().mChatter.uid) <= 0) {
            return;
        }
        http.go(Api.get().pmMarkRead(getAty().mChatter.uid), new HttpCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                /**
                 * 置零
                 */
                long now = System.currentTimeMillis() / 1000;
                PmMessage.markRead(getAty().mChatter.uid, now);
                PmMessage.spSetTotalUnreadCount(PmMessage.getUnreadCountOfChatter(0));
            }

            @Override
            public void onError(int errNo, String errMsg) {
                Tst.showShort(getContext(), errMsg, ToastType.WARNING);
            }
        });
    }

    /**
     * 追加
     *
     * @param newItems
     */
    public void append(List<PmMessage> newItems) {
        // Builds a debug string listing every appended item before inserting them.
        String msg = "append, newItem size = " + newItems.size() + ", [";
        for (PmMessage item : newItems) {
            msg += item.toString() + ", ";
        }
        msg += "]";
        L.d(TAG, msg);
        getAty().onNewMessageGenerate(getAty().mChatter);
        // Inserts at the old end and notifies only that range; e.g. with 10 rows shown, 3 new ones
        // notify positions 10 to 12.
        int startPos = getItems().size();
        getItems().addAll(newItems);
        getRvAdapter().notifyItemRangeInserted(startPos, newItems.size());
        scrollToBottom();
    }

    /**
     * Wraps a single message so it goes through the same insert, preview update and scroll.
     */
    public void append(PmMessage msg) {
        List<PmMessage> msgList = new ArrayList<>(1);
        msgList.add(msg);
        append(msgList);
    }

    private PmService getService() {
        return getAty().getService();
    }

    /**
     * Called once the activity's PmService is available. It tells the service which chatter is
     * open, routes send and upload progress to row refreshes through DriveViewListener, and then
     * runs the queue sync that the first load may have skipped.
     */
    public void onServiceBound() {
        /**
         * 设置当前聊天对象
         */
        getService().setChatter(getAty().mChatter);

        /**
         * 监听消息列表
         */
        getService().setMsgSenderViewListener(new DriveViewListener<List<PmMessage>>() {
            @Override
            public void onSuccess(PmMessage msg, List<PmMessage> list) {
                super.onSuccess(msg, list);
                // The first element is always skipped, so no list or a list of zero or one element
                // appends nothing.
                if (list == null || list.size() <= 1) {
                    return;
                }
                list = list.subList(1, list.size());
                List<PmMessage> newMessages = new ArrayList<>();
                for (PmMessage message : list) {
                    if (message.chatterUid == getAty().mChatter.uid) {
                        newMessages.add(message);
                    }
                }
                /**
                 * 跳过第一条，只追加属于当前聊天的消息
                 */
                append(newMessages);
            }
        });

        // Upload progress uses the plain listener, whose callbacks only refresh the affected row
        // and show a toast on error.
        getService().setFileUploaderViewListener(new DriveViewListener<>());

        // This covers the case where the first load finished before the service was bound. Until
        // the load is applied the rows are still empty, so its own list is synced (null while it
        // is still reading).
        syncMessageInQueue(getItems().isEmpty() ? firstLoaded : getItems());
    }

    /**
     * 同步消息显示
     */
    private synchronized void syncMessageInQueue(List<PmMessage> items) {
        // Synchronized because it runs on the first-load thread and on the UI thread from
        // onServiceBound. It returns without setting isQueueSynced when no service is bound yet or
        // no list is available, so a later call can still do the work.
        if (isQueueSynced || getAty().getService() == null || items == null) {
            return;
        }
        L.d(TAG, "syncMessageInQueue begin");
        ListIterator<PmMessage> msgRwIter = items.listIterator();
        while (msgRwIter.hasNext()) {
            PmMessage msg = msgRwIter.next();
            if (msg.mid > 0) {
                // 从数据库加载就直接跳过
                msg.status = PmSendStatus.DONE;
                continue;
            }
            // fail or sending
            PmMessage sending = getService().find(msg);
            if (sending == null) {
                // fail
                L.d(TAG, String.format(Locale.getDefault(), "(%s) is failed", msg));
                // An unsent message that the service cannot find is marked FAILED, which gives its
                // row the retry icon.
                msg.status = PmSendStatus.FAILED;
            } else {
                //do not fail
                L.d(TAG, String.format(Locale.getDefault(), "(%s) replaced with in queue (%s)", msg, sending));
                // Replaces the row in place with the service's queued instance, so the list holds
                // the object the service has in its queue.
                msgRwIter.set(sending);
            }
        }
        isQueueSynced = true;

        // Forwarding waits 500 ms and then moves to the UI thread, because this method may be
        // running on the loader thread and forwardMessages changes the adapter.
        getAty().postDelay(new Runnable() {
            @Override
            public void run() {
                getAty().runOnUiThread(new Runnable() {
                    public void run() {
                        forwardMessages();
                    }
                });
            }
        }, 500);
    }

    /**
     * Turns service callbacks into row refreshes: start, error and success re-bind the message's
     * row, progress first tries the cheaper percent text, and errors also show a toast. The type
     * parameter only sets the result type passed to onSuccess.
     */
    private class DriveViewListener<T> implements TwoRoadRaceGame.DriveListener<PmMessage, T> {
        public final String TAG = DriveViewListener.class.getSimpleName();

        @Override
        public void onStart(PmMessage msg) {
            L.d(TAG, "onStart " + msg.toString());
            invalidItem(msg);
        }

        @Override
        public void onRoad(PmMessage msg, int percent) {
            L.v(TAG, "onRoad " + msg.toString() + ", percent = " + percent);
            invalidItemQuickly(msg, percent);
        }

        @Override
        public void onError(PmMessage msg, String errMsg) {
            L.e(TAG, String.format(Locale.getDefault(), "onError %s, errorMsg is: %s", msg.toString(), errMsg));
            invalidItem(msg);
            Tst.normal(getAty(), errMsg);
        }

        @Override
        public void onSuccess(PmMessage msg, T bean) {
            L.d(TAG, "onSuccess " + msg.toString() + ", t = " + bean);
            invalidItem(msg);
        }
    }

    /**
     * Changes only the percentage text when the message's tag is a TextView still attached to a
     * window; e.g. percent 42 shows "42%". In every other case it falls back to a full
     * invalidItem.
     */
    private void invalidItemQuickly(PmMessage msg, int percent) {
        TextView tv = null;
        if (msg.getTag() != null && msg.getTag() instanceof TextView) {
            tv = (TextView) msg.getTag();
        }
        if (tv != null && !ViewCompat.isAttachedToWindow(tv)) {
            tv = null;
        }
        if (tv != null) {
            tv.setText(String.valueOf(percent) + "%");
        } else {
            L.e(TAG, "invalidItemQuickly failed! " + msg.toString());
            invalidItem(msg);
        }
    }

    /**
     * Row type for every message that PmMessage.isReceiveType rejects; AnotherDelegate takes the
     * rest, so each message matches exactly one of the two delegates.
     */
    private class MeDelegate implements ItemViewDelegate<PmMessage> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.row_pm_message_me;
        }

        @Override
        public boolean isForViewType(PmMessage item, int position) {
            return !PmMessage.isReceiveType(item);
        }

        @Override
        public void convert(ViewHolder holder, PmMessage m, int position) {
            onRowConvert(holder, m, position);
        }
    }

    private class AnotherDelegate implements ItemViewDelegate<PmMessage> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.row_pm_message_another;
        }

        @Override
        public boolean isForViewType(PmMessage item, int position) {
            return PmMessage.isReceiveType(item);
        }

        @Override
        public void convert(ViewHolder holder, PmMessage m, int position) {
            onRowConvert(holder, m, position);
        }
    }

    /**
     * After the superclass teardown, detachView is called on each message still in the list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (PmMessage message : getItems()) {
            message.detachView();
        }
    }
}
