/*
 * Builds the four-column media grid in the activity's image_container RecyclerView, wrapping a
 * MediaDataAdapter over the shared model in a long-press drag-and-drop manager, and turns
 * presenter changes into adapter notifications. Positions are found by identity in the model
 * queue, so updateItem and remove only notify while the item is still queued. The presenter given
 * to setPresenter goes to the adapter for move reports.
 */
package com.lorberen.client.mvp.mediaupload.manager;

import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.mvp.mediaupload.CompleteListener;
import com.lorberen.client.mvp.mediaupload.item.MediaUploadItemContract;

import java.util.List;

public class MediaUploadManagerView implements MediaUploadManagerContract.View {

    public static final String TAG = "MediaUploadManagerView";

    private final NetActivity activity;
    private final MediaUploadManagerModel model;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter wrappedAdapter;
    private MediaDataAdapter mediaDataAdapter;
    private RecyclerViewDragDropManager dragDropManager;
    /**
     * Read only in remove, to decide whether an extra insertion is announced.
     */
    private final int IMAGE_MAX_COUNT;

    public MediaUploadManagerView(NetActivity activity, int IMAGE_MAX_COUNT, MediaUploadManagerModel model) {
        this.activity = activity;
        this.model = model;
        this.IMAGE_MAX_COUNT = IMAGE_MAX_COUNT;

        // The grid is built at once, so the activity must already show a layout containing
        // image_container.
        initGridView();
    }

    @Override
    public void setPresenter(MediaUploadManagerContract.Presenter presenter) {
        mediaDataAdapter.setPresenter(presenter);
    }


    private void initGridView() {
        // drag & drop manager
        dragDropManager = new RecyclerViewDragDropManager();
        dragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(activity, R.drawable.material_shadow_z3));
        // A drag starts after a 750 ms long press, never from a plain move.
        dragDropManager.setInitiateOnLongPress(true);
        dragDropManager.setInitiateOnMove(false);
        dragDropManager.setLongPressTimeout(750);

        dragDropManager.setDragStartItemAnimationDuration(250);
        dragDropManager.setDraggingItemAlpha(0.9f);
        dragDropManager.setDraggingItemScale(1.1f);

        // init adapter
        mediaDataAdapter = new MediaDataAdapter(model, activity);
        // All notifications go to this wrapped adapter, since it is the one the RecyclerView
        // holds.
        wrappedAdapter = dragDropManager.createWrappedAdapter(mediaDataAdapter);
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false);

        recyclerView = (RecyclerView) activity.findViewById(R.id.image_container);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);  // requires *wrapped* adapter

        dragDropManager.attachRecyclerView(recyclerView);
    }

    private List<MediaUploadItemContract.Presenter> getItems() {
        return model.getQueue();
    }

    @Override
    public void updateItem(MediaUploadItemContract.Presenter item) {
        int pos = getItemPos(item);
        // A presenter not in the queue gives -1, and nothing is notified.
        if (pos >= 0) {
            wrappedAdapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void notifyDataSetChanged(final CompleteListener listener) {
        wrappedAdapter.notifyDataSetChanged();

        // The listener runs after a fixed 1000 ms delay on the RecyclerView's handler and must not
        // be null.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onComplete();
            }
        }, 1000);
    }

    @Override
    public void remove(MediaUploadItemContract.Presenter item) {
        int pos = getItemPos(item);
        if (pos >= 0) {
            wrappedAdapter.notifyItemRemoved(pos);
            // The queue size still counts the removed item, since the presenter drops it from the
            // model afterwards; e.g. 30 items with IMAGE_MAX_COUNT 30 announce a removal at the
            // item's position and an insertion at 29.
            if (model.getQueue().size() >= IMAGE_MAX_COUNT) {
                wrappedAdapter.notifyItemInserted(model.getQueue().size() - 1);
            }
        }
    }

    /**
     * Compares by reference and returns the queue index, or -1 when absent.
     */
    private int getItemPos(MediaUploadItemContract.Presenter item) {
        int i = 0;
        for (MediaUploadItemContract.Presenter presenter : getItems()) {
            if (presenter == item) {
                return i;
            }
            i++;
        }
        return -1;
    }
}
