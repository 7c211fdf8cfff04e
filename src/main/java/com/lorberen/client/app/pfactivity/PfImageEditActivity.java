/*
 * Edits one collected image (its title, intro, board, category and location) or removes it from
 * its board. Starting values come from the ImageDetail in the intent, and the title and category
 * controls are shown only when the current user uploaded the image. Saving from the title bar's
 * right button posts all fields and returns an updated ImageDetail, while deleting returns
 * EXTRA_OUT_IS_DELETE set to true.
 */
package com.lorberen.client.app.pfactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.Msgbox;
import com.zhy.utils.Tst;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class PfImageEditActivity extends PfImageApplyBaseActivity {

    /**
     * Result extra set to true after the image is removed.
     */
    public static final String EXTRA_OUT_IS_DELETE = "is_delete";
    private PfApiData.ImageDetail imageDetail;

    public static Intent newIntent(Context context, PfApiData.ImageDetail imageDetail) {
        Intent intent = new Intent(context, PfImageEditActivity.class);
        intent.putExtra(EXTRA_IMAGE_DETAIL, imageDetail);
        return intent;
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
        // Title and category controls are shown only to the uploader.
        showFieldsOnlyMe(ApiTools.getInstance().isMe(imageDetail.uploaderUid));
        etIntro.setText(imageDetail.descCollection);
        etTitle.setText(imageDetail.titleProduct);
        titlebar.setTitle("编辑");
        titlebar.setRightText("保存");
        // Saving is wired to the right-hand text; null is passed for the left button.
        titlebar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitEdit();
            }
        });

        // Preselects the current board; board rows are bound only after the list request succeeds,
        // so they show this check mark when drawn.
        super.selectedBoardId = imageDetail.bid;
    }

    private void onSubmitEdit() {
        // Saving waits until the board list has loaded; an empty list also stops it.
        if(CollectionUtil.isEmpty(boards)){
            Tst.warn(this, "请稍候");
            return;
        }
        // The category is an empty string when no button is checked.
        PostBody.PfEditCollection postBody = new PostBody.PfEditCollection(
                etTitle.getText().toString(),
                etIntro.getText().toString(),
                selectedBoardId,
                getSelectCategory(),
                locateInfo
        );
        final Call<PfApiData.ImageDetail> call = Api.get().pfEditCollection(imageDetail.clid, postBody);
        http.goWait(call, new HttpSuccessCallback<PfApiData.ImageDetail>() {
            @Override
            public void onSuccess(Call<PfApiData.ImageDetail> call, Response<PfApiData.ImageDetail> response) {
                PfApiData.ImageDetail newImageDetail = new PfApiData.ImageDetail();
                // Copies the edit fields from the response into a new object, and the location
                // chosen on this screen then replaces its locateInfo.
                PfApiData.ImageDetail.copyForEdit(newImageDetail, response.body());
                newImageDetail.locateInfo = locateInfo;
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_DETAIL, newImageDetail));
                finish();
            }
        });
    }

    @Override
    protected void onCategorysLoaded() {
        // Checks the image's current category once the buttons exist, adding it to the front of
        // the row if the loaded list lacks it.
        onSelectCategory(imageDetail.category);
    }

    public @OnClick(R.id.tvDelete) void onClickDelete() {
        // Asks for confirmation naming the board; the removal request uses the collection id clid.
        Msgbox.showOkCancel(this, String.format(Locale.getDefault(), "从 %s 移除图片吗?", imageDetail.titleBoard), new Msgbox.OnOkListener() {
            @Override
            public void onOk() {
                Call<String> call = Api.get().pfUnCollection(imageDetail.clid);
                http.goWait(call, new HttpSuccessCallback<String>() {
                    @Override
                    public void onSuccess(Call<String> call, Response<String> response) {
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUT_IS_DELETE, true));
                        Tst.done(getAty(), "移除完毕");
                        finish();
                    }
                });
            }
        });
    }
}
