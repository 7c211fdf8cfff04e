/*
 * Feeds a RecyclerView grid from the shared model's queue of item presenters, adding two trailing
 * button cells (add image, add video) while the queue holds fewer than 30 items. Positions below
 * the queue size are media cells, position size is the add-image cell and size+1 is the add-video
 * cell, and the view type ordinal and stable id both come from that mapping. Binding attaches an
 * item presenter to its cell once, sends taps on media cells to video playback or photo preview,
 * and sends button taps to the activity. Drag moves are applied to the queue, announced to
 * RecyclerView, then reported to the manager presenter, which setPresenter must supply before any
 * drag.
 */
package com.lorberen.client.mvp.mediaupload.manager;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.activity.AskActivity;
import com.lorberen.client.app.activity.VideoPlayerActivity;
import com.lorberen.client.mvp.mediaupload.MediaEditEventType;
import com.lorberen.client.mvp.mediaupload.MediaType;
import com.lorberen.client.mvp.mediaupload.item.MediaUploadItemContract;
import com.lorberen.client.mvp.mediaupload.item.MediaUploadItemView;
import com.zhy.utils.L;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPreview;

public class MediaDataAdapter extends RecyclerView.Adapter<MediaDataAdapter.MyViewHolder> implements DraggableItemAdapter<MediaDataAdapter.MyViewHolder> {

    public static final String TAG = "MediaDataAdapter";
    /**
     * Shared with the manager presenter and view; the adapter reads and reorders this queue
     * directly, so every adapter position refers to the list as it is at that moment.
     */
    private final MediaUploadManagerModel model;
    /**
     * The constructor's cast means the NetActivity passed in must be an AskActivity; the add
     * buttons and media taps call into it.
     */
    private final AskActivity activity;
    /**
     * Null until setPresenter runs; onMoveItem dereferences it on every real move.
     */
    private MediaUploadManagerContract.Presenter presenter;

    /**
     * One holder class serves both layouts; each field is only used for the view types whose
     * layout contains it.
     */
    static class MyViewHolder extends AbstractDraggableItemViewHolder {

        MediaUploadItemView muiView;
        ImageView ivAdd;

        public MyViewHolder(final View view) {
            super(view);
            muiView = (MediaUploadItemView) view.findViewById(R.id.mui_view);
            ivAdd = (ImageView) view.findViewById(R.id.iv_add);
        }
    }

    public MediaDataAdapter(MediaUploadManagerModel model, NetActivity activity) {
        this.model = model;
        this.activity = (AskActivity) activity;
        // Stable ids need getItemId to stay unique: 0 and 1 are the button cells, and media ids
        // come from the item models, which the manager presenter numbers from 2.
        setHasStableIds(true);
    }

    public void setPresenter(MediaUploadManagerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        // viewType is the ordinal returned by getItemViewType, so indexing values() recovers the
        // enum; MEDIA also covers the default branch.
        switch (ViewType.values()[viewType]) {
            default:
            case MEDIA:
                layout = R.layout.grid_upload_media;
                break;
            case ADD_IMAGE:
            case ADD_VIDEO:
                layout = R.layout.grid_upload_add;
                break;
        }

        final View v = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onViewDetachedFromWindow(MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        L.d(TAG, "onViewDetachedFromWindow, pos = " + holder.getAdapterPosition());
        // A holder that has lost its position reports -1, which never equals the queue size or
        // size+1, so it is treated as MEDIA and its presenter is still cleared.
        ViewType viewType = _getItemViewType(holder.getAdapterPosition());
        switch (viewType) {
            case MEDIA:
                if (holder.muiView != null) {
                    holder.muiView.setPresenter(null);
                }
                break;
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        L.d(TAG, "onBindViewHolder, pos = " + position);

        ViewType viewType = _getItemViewType(position);
        switch (viewType) {
            case MEDIA:
                // A presenter already on the cell is kept; it is only cleared in
                // onViewDetachedFromWindow, after which the next bind attaches the presenter at
                // the current position.
                if (!holder.muiView.isPresenterSet()) {
                    final MediaUploadItemContract.Presenter presenter = model.getQueue().get(position);
                    holder.muiView.setPresenter(presenter);
                    holder.muiView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String path = presenter.getModel().info.mediaPath;
                            if (presenter.getModel().type == MediaType.MEDIA_VIDEO) {
                                activity.startActivity(VideoPlayerActivity.newIntent(activity, path));
                            } else {
                                // Only images are previewed, in queue order; e.g. queue [image A,
                                // video V, image B], tapping B gives paths [A, B] and opens at
                                // index 1.
                                ArrayList<String> photoPaths = model.getImagePaths();
                                PhotoPreview.builder().setPhotos(photoPaths)
                                        .setCurrentItem(photoPaths.indexOf(path))
                                        .setShowDeleteButton(false)
                                        .start(activity);
                            }
                        }
                    });
                }
                // Runs on every bind, whether or not the presenter was just attached, so the cell
                // shows the item's current state.
                holder.muiView.update();

                break;
            case ADD_IMAGE:
                holder.ivAdd.setImageResource(R.drawable.add_image);
                holder.ivAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onClickAddImage();
                    }
                });
                break;
            case ADD_VIDEO:
                holder.ivAdd.setImageResource(R.drawable.add_video);
                holder.ivAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onClickAddVideo();
                    }
                });
                break;
        }
    }

    // 添加图片/视频按钮占用的个数
    private int getButtonCount() {
        // 总数达到30的时候隐藏添加按钮
        return model.getQueue().size() >= 30 ? 0 : 2;
    }

    @Override
    public int getItemCount() {
        // With 5 queued items this is 7 cells; at 30 or more the buttons drop out, so 30 items
        // give 30 cells.
        return model.getQueue().size() + getButtonCount();
    }

    /**
     * Ordinals 0, 1, 2 are the int view types handed to RecyclerView, so reordering these
     * constants changes which layout each type gets.
     */
    enum ViewType {
        MEDIA,
        ADD_IMAGE,
        ADD_VIDEO
    }

    /**
     * Example with 3 queued items: positions 0 to 2 are MEDIA, 3 is ADD_IMAGE, 4 is ADD_VIDEO;
     * with 30 items no position reaches 30, so no button type appears.
     */
    private ViewType _getItemViewType(int pos) {
        if (pos == model.getQueue().size()) {
            return ViewType.ADD_IMAGE;
        } else if (pos == model.getQueue().size() + 1) {
            return ViewType.ADD_VIDEO;
        }
        return ViewType.MEDIA;
    }

    @Override
    public long getItemId(int position) {
        switch (_getItemViewType(position)) {
            case ADD_IMAGE:
                return 0;
            case ADD_VIDEO:
                return 1;
            case MEDIA:
            default:
                return model.getQueue().get(position).getModel().getId();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return _getItemViewType(position).ordinal();
    }

    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        // Dragging needs at least two media items and must start on a media cell, never on a
        // button.
        return 2 <= model.getQueue().size() && position < model.getQueue().size();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        // Keeps the dragged cell within the media cells; an empty queue would give (0, -1), but a
        // drag cannot start then.
        return new ItemDraggableRange(0, model.getQueue().size() - 1);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        if (fromPosition == toPosition) {
            return;
        }

        // The queue changes first so that notifyItemMoved and the presenter, which gets the same
        // from and to, both see the list already reordered.
        moveItem(fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);

        presenter.onMediaEditEvent(MediaEditEventType.MOVE, fromPosition, toPosition);
    }

    private void moveItem(int fromPosition, int toPosition) {
        // Remove then insert matches RecyclerView's move semantics: [A, B, C, D] moving 0 to 2
        // becomes [B, C, D] and then [B, C, A, D].
        MediaUploadItemContract.Presenter item = model.getQueue().remove(fromPosition);
        model.getQueue().add(toPosition, item);
    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        // 不能拖动到添加图片/视频
        return toPosition < model.getQueue().size();
    }
}
