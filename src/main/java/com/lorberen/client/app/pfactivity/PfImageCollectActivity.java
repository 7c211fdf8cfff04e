/*
 * Lets the user add an existing image to one of their boards, with an optional intro and the
 * location. The caller passes image data in the intent; after the base screen is set up, the title
 * and category fields and the delete button are hidden. Tapping a board asks for confirmation,
 * then posts the collection and returns the updated board to the caller.
 */
package com.lorberen.client.app.pfactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.Stat;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

public class PfImageCollectActivity extends PfImageApplyBaseActivity {

    /**
     * Result extra holding the board the image was added to, with its fields updated locally.
     */
    public static final String EXTRA_OUT_BOARD_COLLECTED = "board_collect";

    private PfApiData.ImageDetail imageDetail;

    /**
     * Builds a detail with only pid and url set, which is what this screen reads for the preview
     * and the request.
     */
    public static Intent newIntent(Context context, long pid, String url) {
        PfApiData.ImageDetail imageDetailTemp = new PfApiData.ImageDetail();
        imageDetailTemp.pid = pid;
        imageDetailTemp.url = url;
        return newIntent(context, imageDetailTemp);
    }

    public static Intent newIntent(Context context, PfApiData.ImageDetail imageDetail) {
        return new Intent(context, PfImageCollectActivity.class)
                .putExtra(EXTRA_IMAGE_DETAIL, imageDetail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageDetail = (PfApiData.ImageDetail) getIntent().getSerializableExtra(EXTRA_IMAGE_DETAIL);
        // Both must be set before initViewBase, which reads them.
        super.imageUrl = imageDetail.url;
        super.locateInfo = imageDetail.locateInfo;
        super.initViewBase();
        initView();
    }

    private void initView() {
        showFieldsOnlyMe(false);
        tvDelete.setVisibility(View.GONE);
        titlebar.setTitle("采用");
    }

    @Override
    protected void onClickBoardItem(PfApiData.Board data) {
        // The base class has already set selectedBoardId when this runs; the request is sent only
        // after OK.
        Msgbox.showOkCancel(getAty(), "采用到 " + data.title, new Msgbox.OnOkListener() {
            @Override
            public void onOk() {
                collectToBoard(data);
            }
        });
    }

    private void collectToBoard(PfApiData.Board data) {
        Stat.getInstance().record(StatEvent.project_adopt);

        PostBody.PfCollection postBody = new PostBody.PfCollection(
                etIntro.getText().toString(),
                locateInfo
        );
        final Call<String> call = Api.get().pfCollection(imageDetail.pid, data.bid, postBody);
        http.goWait(call, new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                // Mirrors the change for the caller: one more item, the board url set to this
                // image, and the time in seconds, e.g. 12345 ms becomes 12.
                data.countProduct += 1;
                data.url = imageDetail.url;
                data.time = System.currentTimeMillis() / 1000L;
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUT_BOARD_COLLECTED, data));
                Tst.done(getAty(), "已采用到 " + data.title);
                finish();
            }
        });
    }
}
