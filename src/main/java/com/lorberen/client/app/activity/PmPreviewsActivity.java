/*
 * Lists chat previews with unread badges, first from local storage and then refreshed from the
 * server. Tapping a preview opens that chat for a result and remembers its chatter uid. When the
 * chat returns, its preview either moves to the top with fresh data or just has its badge cleared.
 * New-message events reach the activity, which passes them to the list fragment, and the fragment
 * refreshes unless the sender is the chatter whose chat is open.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import cn.finalteam.loadingviewfinal.HeaderAndFooterRecyclerViewAdapter;

import com.github.zaldetra.library.seed.ui.ptr.SeedPtrRecyclerViewFragment;
import com.github.zaldetra.library.seed.util.Callback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.EventAlwaysNetActivity;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.PmPreview;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.event.UiEvent;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.PmContent;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.Vh;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.BadgeDraweeView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class PmPreviewsActivity extends EventAlwaysNetActivity {
    public static final String TAG = "PmPreviewsActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_previews);
    }

    /**
     * Forwards each NewPmMessage event to the list fragment, looked up by id in this activity's
     * layout.
     */
    public void onEvent(UiEvent.NewPmMessage event) {
        L.d(TAG, "UiEvent.NewPmMessage");
        getListFragment().onEventNewMessage(event);
    }

    private ListFragment getListFragment() {
        return (ListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
    }

    public static class ListFragment extends PtrListFragment<PmPreview> {
        public static final String TAG = "PmPreviewsActivity$ListFragment";

        /**
         * Request code that lets onActivityResult recognise the result of a chat opened from this
         * list.
         */
        private final static int REQUEST_CHATTING = 1;

        /**
         * Backing list handed to the builder; click positions and indexOf results all refer to it.
         */
        private List<PmPreview> items = new ArrayList<>();

        /**
         * 当前正在聊天的Chatter
         */
        private long chattingUid;

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            init(getBuilder(R.layout.row_pm_preview, items)
                    .enablePtr()
                    .firstLoadAsync(new SeedPtrRecyclerViewFragment.ListLoader<PmPreview>() {
                        @Override
                        public List<PmPreview> onLoadList() {
                            return PmMessage.getPreviews(0);
                        }
                    }).build());

            recyclerView.setOnItemClickListener(new HeaderAndFooterRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    // Remembered so that new-message events from this chatter skip the refresh and
                    // the result handler can find its preview; 0 means no chat is open.
                    chattingUid = items.get(position).msg.chatterUid;

                    PmPreview preview = items.get(position);
                    startActivityForResult(UiCommon.newIntentBeginChat(getContext(), preview.msg.chatterUid, preview.msg.chatterName), REQUEST_CHATTING);
                }
            });
        }

        /**
         * Returns the preview whose chatter matches chattingUid, or null when no chat is open or
         * that preview is no longer in the list.
         */
        private PmPreview getChatting() {
            if (chattingUid == 0) {
                return null;
            }
            for (PmPreview chatting : items) {
                if (chatting.msg.chatterUid == chattingUid) {
                    return chatting;
                }
            }
            return null;
        }

        /**
         * Non-text content shows its type's display name instead of the text, and a message whose
         * mid is not positive shows a sending label instead of a time.
         */
        @Override
        public void onRowConvert(ViewHolder holder, PmPreview preview, int position) {
            PmMessage msg = preview.msg;
            /**
             * 设置头像
             */
            Vh.setImageAvatar(holder, R.id.iv_headimg, msg.chatterUid);

            /**
             * 设置未读数量
             */
            BadgeDraweeView draweeAvatar = holder.getView(R.id.iv_headimg);
            WidgetUtil.setBadgeNumber(draweeAvatar, preview.unreadCount);

            /**
             * 设置昵称
             */
            holder.setText(R.id.tv1, msg.chatterName);

            /**
             * 设置文本
             */
            holder.setText(R.id.tv2, preview.msg.getContentType() == PmContent.Type.PLAIN_TEXT ? msg.content : preview.msg.getContentType().displayName);

            /**
             * 设置时间
             */
            holder.setText(R.id.tv_time, msg.mid > 0 ? StringUtil.tsToHuman(msg.timeSend) : "发送中");
        }

        /**
         * Stores the fetched messages locally and rebuilds the whole preview list from storage, so
         * the list reflects local data rather than only the response.
         */
        @Override
        protected List<PmPreview> onProvideItemsInResponse(Response response) {
            /**
             * 本地数据库
             */
            PmMessage.saveList((List<PmMessage>) response.body());
            return PmMessage.getPreviews(0);
        }

        @Override
        public void onLoadData(WeplantService service, boolean isRefresh) {
            // Requests only messages newer than the latest stored mid and passes the refresh flag
            // through, with no extra callback.
            httpGo(service.pmGetMessages(PmMessage.getLatestMid()), isRefresh, true, null);
        }

        /**
         * Reads the chatter's newest preview from storage, clears its badge and finds its current
         * position with indexOf. At position 0 it is swapped in place; anywhere else it is removed
         * and inserted at 0, and the adapter is notified once the scroll to the top has finished.
         */
        private void moveLatestToTop(long chatterUid) {
            final PmPreview latestPreviews = PmMessage.getPreviews(chatterUid).get(0);
            latestPreviews.unreadCount = 0;
            final int oldPos = items.indexOf(latestPreviews);
            if (oldPos == 0) {
                L.d(TAG, "chatting has already at top. ony need update");
                items.set(0, latestPreviews);
                getRvAdapter().notifyItemChanged(oldPos);
            } else {
                // 从原位置移到顶部
                items.remove(oldPos);

                /**
                 * 还没有scroll动画完成就调用notify, 所以最后notify
                 */
                items.add(0, latestPreviews);

                scrollTopThen(new Callback.Simple() {
                    @Override
                    public void onComplete() {
                        L.d(TAG, String.format(Locale.getDefault(), "oldPos(%d) has move to top.", oldPos));
                        getRvAdapter().notifyDataSetChanged();
                    }
                });
            }
        }


        private void onEventNewMessage(UiEvent.NewPmMessage event) {
            L.d(TAG, "onEventNewMessage() senderUid = " + event.senderUid);
            // Messages from the open chat are ignored here; any other sender triggers a refresh.
            if (event.senderUid != chattingUid) {
                postRefresh();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Handles only results from a chat opened by a preview click, and chattingUid is reset
            // to 0 after either outcome so later events from that chatter refresh the list again.
            if (requestCode == REQUEST_CHATTING) {
                /**
                 * 回到上一个页面的时候，把聊天置顶
                 */
                if (resultCode == Activity.RESULT_OK) {
                    UserLite latestChatter = (UserLite) data.getSerializableExtra("latest_chatter");
                    // An OK result moves a preview only when the latest_chatter extra is present
                    // with a positive uid.
                    if (latestChatter != null && latestChatter.uid > 0) {
                        moveLatestToTop(latestChatter.uid);
                    }
                } else {
                    /**
                     * 单纯回退，清除小红点
                     */
                    PmPreview chatting = getChatting();
                    if (chatting != null) {
                        chatting.unreadCount = 0;
                        getRvAdapter().notifyItemChanged(items.indexOf(chatting));
                    }
                }
                /**
                 * 清空
                 */
                chattingUid = 0;
            }
        }
    }
}
