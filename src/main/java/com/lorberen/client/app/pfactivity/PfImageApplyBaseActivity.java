/*
 * Provides the shared screen for placing an image into a board: it shows the image, a location
 * line, a horizontal row of category radio buttons and a list of the user's boards. Subclasses set
 * imageUrl and locateInfo after super.onCreate and then call initViewBase, while the category and
 * board lists arrive from two network requests started in onCreate. Board taps update
 * selectedBoardId and then call the onClickBoardItem hook, and a finished category load calls
 * onCategorysLoaded. The category picker, board creation and location search report back through
 * onActivityResult, which routes each result by its request code.
 */
package com.lorberen.client.app.pfactivity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.activity.PhotoGalleryActivity;
import com.lorberen.client.app.activity.PoiSearchActivity;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.common.StringSimpleSelectActivity;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.LocateInfo;
import com.lorberen.client.app.util.QiniuResizer;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.UrlUtil;
import com.lorberen.client.app.util.Vh;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.SpaceItemDecoration;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.L;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 收藏/编辑实体，采圖与编辑的父类
 */
public class PfImageApplyBaseActivity extends NetActivity {

    /**
     * Intent extra key under which subclasses receive a PfApiData.ImageDetail, and under which the
     * edit screen also returns one.
     */
    public static final String EXTRA_IMAGE_DETAIL = "image_detail";

    /**
     * Request codes that onActivityResult uses to tell apart results from the category picker,
     * board creation and location search.
     */
    public static final int REQUEST_SELECT_CATEGORY = 1;
    public static final int REQUEST_CREATE_BOARD = 2;
    public static final int REQUEST_SEARCH_POI = 3;

    // Is default value, 表示 没有选择 Board
    protected long selectedBoardId = -1;

    /**
     * Starts as an empty object and is replaced by the requestCategory response;
     * onClickMoreCategory reads its category list for the full picker.
     */
    protected PfApiData.HotConstant productConstant = new PfApiData.HotConstant();

    /**
     * Set by subclasses before initViewBase; it may be a local file path or a remote URL.
     */
    protected String imageUrl;
    /**
     * Location shown in tvAddress and sent with requests; replaced when location search returns a
     * result.
     */
    protected LocateInfo locateInfo;
    /**
     * Category names in the same order as the radio buttons in containerCategory, so a checked
     * child index maps straight to an entry here.
     */
    protected ArrayList<String> categorys;

    @BindView(R.id.titlebar) TitleBarView titlebar;
    @BindView(R.id.etTitle) EditText etTitle;
    @BindView(R.id.etIntro) EditText etIntro;
    @BindView(R.id.draweeView) SimpleDraweeView draweeView;
    @BindView(R.id.tvAddress) CheckedTextView tvAddress;

    @BindView(R.id.containerCategory) RadioGroup containerCategory;
    @BindView(R.id.btnMoreCategory) ImageView btnMoreCategory;
    @BindView(R.id.rvBoard) RecyclerView rvBoard;

    @BindView(R.id.containerSelectCategory) LinearLayout containerSelectCategory;
    @BindView(R.id.tvDelete) TextView tvDelete;

    /**
     * The same list object handed to the board adapter; onActivityResult inserts new boards into
     * it before notifying the adapter.
     */
    protected ArrayList<PfApiData.Board> boards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_apply);
        // Binding must follow setContentView so the ids resolve against the inflated layout.
        ButterKnife.bind(this);
        // The category row and the board list are each built only in their request's success
        // callback.
        post(() -> {
            requestCategory();
            requestBoards();
        });
    }

    /**
     * Maps the checked radio button to its name through the shared index: with the third button
     * checked the index is 2 and the result is categorys.get(2); a negative index (nothing
     * checked) gives an empty string.
     */
    protected final String getSelectCategory() {
        int index = WidgetUtil.getCheckedIndexInRadioGroup(containerCategory);
        return index >= 0 ? categorys.get(index) : "";
    }

    /**
     * Hook run after the category buttons are added, so subclasses can preselect one; empty here.
     */
    protected void onCategorysLoaded() {
    }

    /**
     * Fetches the current user's boards and hands the body to initBoardList; only the success path
     * is handled here.
     */
    private void requestBoards() {
        http.go(Api.get().pfListBoard(ApiTools.getInstance().getMe().uid), new HttpSuccessCallback<ArrayList<PfApiData.Board>>() {
            @Override
            public void onSuccess(Call<ArrayList<PfApiData.Board>> call, Response<ArrayList<PfApiData.Board>> response) {
                initBoardList(response.body());
            }
        });
    }

    /**
     * Builds the board list: vertical layout, 4 dp item spacing, and one row per board with
     * thumbnail, title, a lock icon for private boards and a check mark on the selected one.
     */
    private void initBoardList(ArrayList<PfApiData.Board> boards) {
        this.boards = boards;
        rvBoard.setLayoutManager(new LinearLayoutManager(this));
        rvBoard.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 4)));

        CommonAdapter<PfApiData.Board> adapter = new CommonAdapter<PfApiData.Board>(this, R.layout.row_upload_image_board_item, boards) {
            @Override
            protected void convert(ViewHolder holder, PfApiData.Board data, int position) {
                Vh.setImageUrlThumbnail(holder, R.id.draweeThumbnail, data.url);
                holder.setText(R.id.tvName, data.title);
                holder.setVisible(R.id.ivLock, data.isPrivate);
                // A check mark shows only when a board has been chosen (id not the default -1) and
                // its id matches this row.
                holder.setVisible(R.id.ivSelected, selectedBoardId >= 0 && selectedBoardId == data.bid);
            }
        };
        rvBoard.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<PfApiData.Board>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, PfApiData.Board board, int position) {
                selectedBoardId = board.bid;
                // Rebinds every row so the old selection's check mark is hidden and the new one is
                // shown.
                rvBoard.getAdapter().notifyDataSetChanged();
                // Selection is stored before the hook runs, so subclasses already see
                // selectedBoardId set to this board.
                PfImageApplyBaseActivity.this.onClickBoardItem(board);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, PfApiData.Board data, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    protected void onClickBoardItem(PfApiData.Board data) {
    }

    /**
     * Loads the category names along with the wider constant set; the body feeds both the button
     * row and productConstant.
     */
    private void requestCategory() {
        Call<PfApiData.HotConstant> call = Api.getCacheShort().pfGetHotConstant();
        http.go(call, new HttpSuccessCallback<PfApiData.HotConstant>() {
            @Override
            public void onSuccess(Call<PfApiData.HotConstant> call, Response<PfApiData.HotConstant> response) {
                L.d("BaseActivity", "response getFromCache");
                // Buttons are built before productConstant is replaced, and initCategory then
                // calls onCategorysLoaded.
                initCategory(response.body().category);
                productConstant = response.body();
            }
        });
    }

    /**
     * Adds one radio button per name in list order, each with an 8 dp right margin, so button i
     * shows categorys.get(i).
     */
    private void initCategory(ArrayList<String> categorys) {
        this.categorys = categorys;
        int padding = DensityUtils.dp2px(this, 8);
        Rect margin = new Rect(0, 0, padding, 0);
        DynLayout.addViews(containerCategory, R.layout.button_image_category, categorys, margin,
                new DynLayout.ItemDataSetter<String>() {
                    @Override
                    protected void onSetData(int index, View view, String data) {
                        RadioButton bt = (RadioButton) view;
                        bt.setText(data);
                    }
                });

        onCategorysLoaded();
    }

    /**
     * Requires imageUrl and locateInfo to be set first; clears the category row, loads the
     * thumbnail, fills the address line and wires it to location search.
     */
    protected final void initViewBase() {
        containerCategory.removeAllViews();
        String url = UrlUtil.isLocal(imageUrl) ? "file://" + imageUrl : imageUrl;

        FrescoUtil.setImageUrlThumbnail(draweeView, url, draweeView.getMeasuredWidth(), draweeView.getMeasuredHeight());

        // An empty address leaves the line unchecked with a prompt; otherwise it is checked and
        // shows the address.
        if (StringUtil.isEmpty(locateInfo.address)) {
            tvAddress.setChecked(false);
            tvAddress.setText("我在哪里？");
        } else {
            tvAddress.setChecked(true);
            tvAddress.setText(locateInfo.address);
        }
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked place comes back in onActivityResult under REQUEST_SEARCH_POI.
                startActivityForResult(PoiSearchActivity.newIntent(getAty()), REQUEST_SEARCH_POI);
            }
        });
    }

    /**
     * Shows the category selector and the title field only when isMine is true; the intro field
     * stays visible either way.
     */
    protected final void showFieldsOnlyMe(boolean isMine) {
        containerSelectCategory.setVisibility(isMine ? View.VISIBLE : View.GONE);
        etTitle.setVisibility(isMine ? View.VISIBLE : View.GONE);
    }

    public @OnClick(R.id.btnMoreCategory) void onClickMoreCategory() {
        // Passes the loaded category list to the picker; the choice returns under
        // REQUEST_SELECT_CATEGORY.
        startActivityForResult(StringSimpleSelectActivity.newIntent(this, productConstant.category, "分类"), REQUEST_SELECT_CATEGORY);
    }

    public @OnClick(R.id.tvCreateNewBoard) void onClickNewBoard() {
        // A created board returns under REQUEST_CREATE_BOARD and is put at the top of the list.
        Intent intent = CreateBoardActivity.newIntentForCreate(this);
        startActivityForResult(intent, REQUEST_CREATE_BOARD);
    }

    public @OnClick(R.id.draweeView) void onClickImage() {
        startActivity(PhotoGalleryActivity.newIntent(this, QiniuResizer.getUrlFitScreen(imageUrl)));
    }

    /**
     * 选择 类目，有可能类目列表没有包含这个类目
     */
    protected void onSelectCategory(String category) {
        // Checks the first existing button whose text equals the given name.
        for (int i = 0; i < containerCategory.getChildCount(); i++) {
            RadioButton bView = (RadioButton) containerCategory.getChildAt(i);
            if (bView.getText().equals(category)) {
                bView.setChecked(true);

                // 横向滚动到屏幕中心
                HorizontalScrollView scrollView = (HorizontalScrollView) containerCategory.getParent();
                // Scrolls so the button's left edge sits mid-view: with left 600 and a scroller
                // 400 wide it scrolls to 400, while a button at left 100 gives -100 and stays at
                // 0.
                scrollView.scrollTo(Math.max(0, bView.getLeft() - scrollView.getMeasuredWidth() / 2), 0);
                return;
            }
        }

        // 如果不存在，先把它加入 category 列表
        categorys.add(0, category);
        int padding = DensityUtils.dp2px(this, 8);
        Rect margin = new Rect(0, 0, padding, 0);
        DynLayout.addView(containerCategory, R.layout.button_image_category,
                category, margin,
                new DynLayout.ItemDataSetter<String>() {
                    @Override
                    protected void onSetData(int index, View view, String data) {
                        RadioButton bt = (RadioButton) view;
                        bt.setText(category);
                        bt.setChecked(true);
                    }
                }, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored, so the branches below can read
        // extras directly.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SELECT_CATEGORY:
                String category = data.getStringExtra("extra_out_select");
                onSelectCategory(category);
                break;
            case REQUEST_CREATE_BOARD:
                PfApiData.Board newBoard = (PfApiData.Board) data.getSerializableExtra("board");
                // The new board goes first in the shared list and only that slot is notified, so
                // existing rows are not rebound.
                boards.add(0, newBoard);
                rvBoard.getAdapter().notifyItemInserted(0);
                break;
            case REQUEST_SEARCH_POI:
                // A non-empty address checks the line and shows it; an empty one unchecks it and
                // shows a no-location label.
                locateInfo = data.getParcelableExtra("out_loc_info");
                tvAddress.setChecked(locateInfo.address.length() > 0);
                tvAddress.setText(locateInfo.address.length() > 0 ? locateInfo.address : "不显示位置");
                break;
        }
    }
}
