/*
 * A base for two-column staggered image feeds: it sizes each row's image by the image's aspect
 * ratio, fills the row's title, description, count, source, collector and board parts, and wires
 * tap and long-press actions. Subclasses call initCommon before rows are bound, because gridWidth
 * is set there and is 0 until then. The isShow* hooks decide which optional row parts appear.
 * Long-press offers four actions: collect, like toggle, share and download, and the like state is
 * read from and written to FocusDataPatch.
 */
package com.lorberen.client.app.pfactivity;

import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.loadingviewfinal.HeaderAndFooterRecyclerViewAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.ToggleCallback;
import com.github.zaldetra.library.seed.ui.ptr.SeedPtrRecyclerViewFragment;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.PtrStaggerFragment;
import com.lorberen.client.app.activity.PhotoGalleryActivity;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.Size;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.DimensUtil;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.QiniuResizer;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.UrlUtil;
import com.lorberen.client.app.util.Vh;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.StaggeredGridItemSpace;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.Tst;

import java.util.ArrayList;

import me.samthompson.bubbleactions.BubbleActions;
import me.samthompson.bubbleactions.Callback;

public abstract class AbsImageFeedsFragment extends PtrStaggerFragment<PfApiData.ImageDetail> {
    // 假设图片显示为2列，并且留边为 R.dimen.staggered_grid_margin_x
    // 列宽 = (屏幕宽度 - 留边 * 3) / 2
    private int gridWidth;
    /**
     * Pixel width requested for the row image, and also for the copy saved by the download action,
     * so both use the same size.
     */
    public static final int IMAGE_REQUEST_WIDTH = 400;

    /**
     * Rows use row_img_detail and start from a fresh empty item list.
     */
    protected final SeedPtrRecyclerViewFragment.ConfigBuilder<PfApiData.ImageDetail> getBuilder() {
        return getBuilder(R.layout.row_img_detail, new ArrayList<PfApiData.ImageDetail>());
    }

    /**
     * Must run once the fragment's views exist, since it uses getActivity(), ptrFrame and
     * recyclerView. It is also the only place gridWidth gets a value.
     */
    protected final void initCommon(SeedPtrRecyclerViewFragment.Config<PfApiData.ImageDetail> config,
                                    final boolean isParentContainsPadding) {
        init(config);

        // Three margins are subtracted: the left and right edges plus the gap between the two
        // columns.
        gridWidth = (ScreenTool.getScreenWidth(getActivity()) -
                DimensUtil.get(getActivity(), R.dimen.staggered_grid_margin_x) * 3) / 2;

        ptrFrame.setBackgroundColor(Color.WHITE);
        // 纵向/横向间隔
        recyclerView.addItemDecoration( new StaggeredGridItemSpace(
                DimensUtil.get(getActivity(), R.dimen.staggered_grid_margin_x_half), isParentContainsPadding));

        recyclerView.setOnItemClickListener(new HeaderAndFooterRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // The click is recorded as a statistic before the product view opens.
                Stat.getInstance().record(StatEvent.projectfeeds_photo);
                final PfApiData.ImageDetail d = getItems().get(position);
                // The tapped row's image view is passed along with the item.
                UiCommon.viewProduct(getAty(), d, holder.itemView.findViewById(R.id.draweeView));
            }
        });
    }

    /**
     * The three isShow* hooks return defaults that subclasses override. Description and collector
     * parts are shown by default, and the board part is hidden.
     */
    protected boolean isShowDescPart() {
        return true;
    }

    protected boolean isShowActorPart() {
        return true;
    }

    /**
     * 显示计划来源方案
     */
    protected boolean isShowBoardPart() {
        return false;
    }


    @Override
    public void onRowConvert(ViewHolder holder, final PfApiData.ImageDetail d, int position) {
        // Runs first so the image view already has its final height when the image is set.
        prepareDisplay(holder, d, position);

        // Image
        Vh.setImageUrAtWidth(holder, R.id.draweeView, d.url, IMAGE_REQUEST_WIDTH);

        // Title: 图片标题
        WidgetUtil.tvSetTextOrGone((TextView) holder.getView(R.id.tvTitle), d.titleProduct);

        // Description: 收藏文字
        if (isShowDescPart()) {
            TextView textView = holder.getView(R.id.tvDescr);
            WidgetUtil.tvSetTextOrGone(textView, d.descCollection);
        } else {
            holder.setVisible(R.id.tvDescr, false);
        }

        // 收藏
        holder.setText(R.id.tvCount, String.valueOf(d.countCollect));

        // 来源
        TextView tvComeFrom = holder.getView(R.id.tvComeFrom);
        // Only the host of the website URL is shown, without scheme or path. An empty website
        // hides the whole view.
        if (StringUtil.isEmpty(d.website)) {
            tvComeFrom.setVisibility(View.GONE);
        } else {
            tvComeFrom.setVisibility(View.VISIBLE);
            tvComeFrom.setText(Uri.parse(d.website).getHost());
        }

        if (isShowActorPart()) {
            // 收藏人-头像
            FrescoUtil.setAvatarImageClickable(getContext(), (SimpleDraweeView) holder.getView(R.id.avatar_collector),
                    d.collectorUid);
            // 收藏人-昵称
            holder.setText(R.id.tv_collector_name, d.collectorName);
            // 收藏人 收藏->计划...
            holder.setText(R.id.tv_board_title, d.titleBoard);
        } else {
            holder.setVisible(R.id.container_actor, false);
        }

        if (isShowBoardPart()) {
            // 显示“收藏于计划”部分
            Vh.setImageUrlThumbnail(holder, R.id.thumb_board, d.boardURL);
            holder.setText(R.id.tv_board_title2, d.titleBoard);
        } else {
            holder.setVisible(R.id.container_board, false);
        }

        // Re-reads the item from getItems() by position rather than using d.
        setLongClick(holder, getItems().get(position));
    }

    private void setLongClick(final ViewHolder holder, final PfApiData.ImageDetail item) {
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes the long press by returning true below, so no tap is handled after it.
                BubbleActions.on(v)
                        .addAction("采用", R.drawable.popup_collect, new Callback() {
                            @Override
                            public void doAction() {
                                // The collect screen gets a fresh ImageDetail filled by
                                // copyForEdit, not the list's own item instance. It is started
                                // with request code 2.
                                PfApiData.ImageDetail d = new PfApiData.ImageDetail();
                                PfApiData.ImageDetail.copyForEdit(d, item);
                                startActivityForResult(PfImageCollectActivity.newIntent(getContext(), d), 2);
                            }
                        })
                        .addAction(isLike(item) ? "不爱了" : "喜欢", isLike(item) ? R.drawable.popup_unlike : R.drawable.popup_like, new Callback() {
                            @Override
                            public void doAction() {
                                // The label and icon of this action were chosen from the liked
                                // state at the moment the menu opened.
                                http.goQuickToggle(Api.get().pfToggleLikeImage(item.pid), new ToggleCallback() {
                                    @Override
                                    public void doToggle() {
                                        // The toggle succeeded, so the new state is the opposite
                                        // of the stored one. It is computed before onLikeProduct
                                        // updates the store, and the toast only appears when the
                                        // image became liked.
                                        boolean isLike = !isLike(item);
                                        FocusDataPatch.getInstance().onLikeProduct(item.pid, isLike);
                                        if (isLike) {
                                            Tst.done(getContext(), "喜欢 +1");
                                        }
                                    }
                                });
                            }
                        })
                        .addAction("分享", R.drawable.popup_share, new Callback() {
                            @Override
                            public void doAction() {
                                ImageDetailActivity.popupShareMenu(getAty(), item);
                            }
                        })
                        .addAction("下载", R.drawable.popup_download, new Callback() {
                            @Override
                            public void doAction() {
                                // Saves the resized URL at IMAGE_REQUEST_WIDTH, not the full-size
                                // image.
                                PhotoGalleryActivity.saveFile(getAty(), QiniuResizer.getUrlAtWidth(item.url, IMAGE_REQUEST_WIDTH));
                            }
                        })
                        .show();
                return true;
            }
        });
    }

    private boolean isLike(PfApiData.ImageDetail item) {
        return FocusDataPatch.getInstance().isProductLiked(item.pid);
    }

    // 按图片宽高比设置列中图片的高度
    private void prepareDisplay(ViewHolder holder, PfApiData.ImageDetail d, int position) {
        // Height is the column width times height/width. For example, a 800x1200 image in a 510 px
        // column gives a rate of 1.5 and h = 765. A zero width makes rate infinite, or NaN when
        // height is also zero, and the int cast then yields Integer.MAX_VALUE or 0.
        Size size = UrlUtil.getSize(d.url);
        float rate = size.height / (float)size.width;
        int h = (int) (gridWidth * rate);

        WidgetUtil.resize((SimpleDraweeView) holder.getView(R.id.draweeView), -1, h);
    }
}
