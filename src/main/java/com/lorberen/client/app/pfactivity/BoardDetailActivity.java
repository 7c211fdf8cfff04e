/*
 * Shows one board, identified by the id in the launching intent, as a header row above a staggered
 * feed of its products. The nested fragment loads the board, stores it in the activity's detail
 * field, then calls initViewAfterLoad and adds the header. Until that load, detail is null and the
 * edit and follow buttons stay invisible, so taps on them can't reach code that reads detail.
 * Edits come back through onActivityResult, which either closes the screen or patches detail and
 * refreshes the header.
 */
package com.lorberen.client.app.pfactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpLoadListCallback;
import com.github.zaldetra.library.seed.http.ToggleCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.HeaderRowOfRv;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.activity.ShareBoardActivity;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.widget.CheckableImageView;
import com.zhy.utils.L;

import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class BoardDetailActivity extends NetActivity {
    public static final String TAG = "BoardDetailActivity";
    public static final int REQUEST_EDIT_BOARD = 1;
    /**
     * Key for the board id. newIntent writes it and onCreate reads it.
     */
    public static final String EXTRA_BOARD_ID = "extra_bid";

    /**
     * Read from the intent, and 0 when the extra is missing. The fragment sends it with every load
     * request.
     */
    private long bid;
    /**
     * Written only by the fragment's load callback, and null before the first successful load.
     */
    private PfApiData.BoardDetail detail;

    @BindView(R.id.containerTitlebar)
    LinearLayout containerTitlebar;
    @BindView(R.id.btnBack)
    ImageView btnBack;
    @BindView(R.id.btnShare)
    ImageView btnShare;
    @BindView(R.id.btnEdit)
    ImageView btnEdit;
    @BindView(R.id.cbFocus)
    CheckableImageView cbFocus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_detail);
        ButterKnife.bind(this);

        bid = getIntent().getLongExtra(EXTRA_BOARD_ID, 0);
        L.d(TAG, String.format(Locale.getDefault(), "bid = %d", bid));

        initViewBeforeLoad();
    }

    /**
     * Dereferences detail, so it may only run after a load has set it.
     */
    private boolean isMine() {
        return detail.uid == ApiTools.getInstance().getMe().uid;
    }

    private void initViewBeforeLoad() {
        btnEdit.setVisibility(View.INVISIBLE);
        cbFocus.setVisibility(View.INVISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cbFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                http.goQuickToggle(Api.get().pfToggleFollowBoard(bid), new ToggleCallback() {
                    @Override
                    public void doToggle() {
                        // Flips detail.followed and uses the assigned value as the checkbox state,
                        // so the stored flag and the view change together after each successful
                        // toggle.
                        cbFocus.setChecked(detail.followed = !detail.followed);
                    }
                });
            }
        });
    }

    @OnClick(R.id.btnEdit)
    public void onClickEdit() {
        startActivityForResult(CreateBoardActivity.newIntentForEdit(this, detail), REQUEST_EDIT_BOARD);
    }

    @OnClick(R.id.btnShare)
    public void onClickShare() {
        // Sharing needs the loaded board, so a tap before loading does nothing.
        if (detail == null) {
            return;
        }
        // The share title is prefixed with 方案 -, and the first product's image is the cover. An
        // empty board shares with a null image.
        startActivity(ShareBoardActivity.newIntent(getAty(),
                new ShareBoardActivity.ShareConfigBuilder()
                        .setPfBoard(detail.bid, "方案 - " + detail.title, detail.description,
                                detail.products.isEmpty() ? null : detail.products.get(0).url)
                        .build()));
    }

    private void initViewAfterLoad() {
        // Owners can edit but not follow their own board, and others see only the follow box.
        btnEdit.setVisibility(isMine() ? View.VISIBLE : View.INVISIBLE);
        cbFocus.setVisibility(isMine() ? View.INVISIBLE : View.VISIBLE);
        cbFocus.setChecked(detail.followed);
    }

    public static Intent newIntent(Context context, long bid) {
        Intent intent = new Intent(context, BoardDetailActivity.class);
        intent.putExtra(EXTRA_BOARD_ID, bid);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_EDIT_BOARD: {
                // The edit screen reports deletion through board_is_deleted, and this screen then
                // closes because its board no longer exists.
                if (data.getBooleanExtra("board_is_deleted", false)) {
                    // 删除方案, 直接退出
                    finish();
                    return;
                }

                // Only title, description, subject and privacy are copied back. The header is then
                // redrawn from the patched detail.
                PostBody.PfNewBoard b = (PostBody.PfNewBoard) data.getSerializableExtra("board");
                if (b != null) {
                    // 更新方案信息
                    detail.title = b.title;
                    detail.description = b.description;
                    detail.subject = b.subject;
                    detail.isPrivate = b.isPrivate;
                    getListFragment().headerRow.update();
                }
                break;
            }
        }
    }

    private BoardDetailActivity.ImageFeedsFragment getListFragment() {
        // The fragment is found by its id in activity_board_detail, and the cast assumes it is
        // this nested class.
        return (ImageFeedsFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
    }

    /**
     * The feed fragment of this screen. It reads the board id from the hosting activity and writes
     * the loaded board back into it.
     */
    public static class ImageFeedsFragment extends AbsImageFeedsFragment {
        /*
          RecyclerView Header
         */
        private HeaderRowOfRv<PfApiData.BoardDetail> headerRow =
                new HeaderRowOfRv<PfApiData.BoardDetail>(R.layout.row_board_detail_header) {
                    @Override
                    protected void onInit(PfApiData.BoardDetail data) {
                        // 在瀑布流排版中独占一列
                        ((StaggeredGridLayoutManager.LayoutParams)getView().getLayoutParams()).setFullSpan(true);
                    }

                    @Override
                    protected void onSetData(PfApiData.BoardDetail d) {
                        setText(R.id.tvTitle, d.title);
                        setText(R.id.tvDescr, d.description);
                        // The count shown is the number of products in the loaded board.
                        setText(R.id.tvCount, String.valueOf(d.products.size()));

                        FrescoUtil.setAvatarImage((SimpleDraweeView) getView(R.id.draweeAvatar), d.uid);
                    }
                };

        @Override
        public BoardDetailActivity getAty() {
            return ((BoardDetailActivity) getActivity());
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Pull-to-refresh is enabled, and true is passed as isParentContainsPadding.
            initCommon(getBuilder().enablePtr().build(), true);
        }

        @Override
        public void onLoadData(WeplantService service, boolean isRefresh) {
            // Each load or refresh fetches the whole board detail, and its product list becomes
            // the feed items through onProvideItemsInResponse.
            httpGo(Api.get().pfBoardDetail(getAty().bid), isRefresh,
                    new HttpLoadListCallback<PfApiData.BoardDetail, PfApiData.ImageDetail>() {
                        @Override
                        public void onAfterUpdate(Response<PfApiData.BoardDetail> r) {
                            // Sets detail first, because initViewAfterLoad and the header both
                            // read it.
                            getAty().detail = r.body();
                            getAty().initViewAfterLoad();
                            headerRow.add(recyclerView, r.body());
                        }
                    });
        }

        @Override
        protected List<PfApiData.ImageDetail> onProvideItemsInResponse(Response r) {
            // The response body is cast to BoardDetail, matching the request sent in onLoadData.
            return ((PfApiData.BoardDetail) r.body()).products;
        }
    }
}
