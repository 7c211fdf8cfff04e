/*
 * A bottom dialog that offers board options. Each option button returns RESULT_OK with an Intent
 * holding the ordinal of a NewContentActivity.Option. The caller turns that ordinal back into an
 * Option with Option.values(). Cancel finishes without a result.
 */
package com.lorberen.client.app.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.util.WidgetUtil;

public class NewBoardOptionActivity extends BaseActivity {
    /**
     * This key is also what NewContentActivity reads for article replies; when the extra is absent
     * it falls back to 0, which is NONE.
     */
    public static final String EXTRA_OPTION_ID = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_board_option);
        WidgetUtil.patchActivityAsDialogBottomFullscreen(this);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.tvNewBoard)
    public void onClickNewBoard() {
        // The ordinal travels as an int, e.g. NEW_BOARD is 6, so reordering Option changes what
        // the receiver decodes.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OPTION_ID, NewContentActivity.Option.NEW_BOARD.ordinal()));
        finish();
    }

    @OnClick(R.id.tvUploadImage)
    public void onClickUploadImage() {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OPTION_ID, NewContentActivity.Option.ALBUM_UPLOAD_IMAGE.ordinal()));
        finish();
    }

    @OnClick(R.id.tvCrawlWebImage)
    public void onClickCrawlWebImage() {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OPTION_ID, NewContentActivity.Option.WEB_UPLOAD_IMAGE.ordinal()));
        finish();
    }

    @OnClick(R.id.tvCancel)
    public void onClickCancel() {
        finish();
    }
}
