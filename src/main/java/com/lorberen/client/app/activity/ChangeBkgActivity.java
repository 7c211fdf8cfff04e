/*
 * Lets the user pick a profile background from a grid of images supplied by the server. The
 * activity adds its ChangeBkgFragment only on first creation, so a recreated activity keeps the
 * restored fragment. The fragment loads the covers, shows their thumbnail list in the grid, and
 * keeps the matching full-size list. Tapping a tile sends that URL to the server, stores it
 * locally, and closes the activity with RESULT_OK.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpLoadListCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.UiBase.PtrGridFragment;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ChangeBkgActivity extends NetActivity {

    @BindView(R.id.titlebar)
    TitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_container);
        ButterKnife.bind(this);

        titleBarView.setTitle("背景设置");

        // Skipped when restoring state, since the fragment manager puts the saved fragment back on
        // its own.
        if (savedInstanceState == null) {
            ChangeBkgFragment fragment = new ChangeBkgFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
    }

    public static class ChangeBkgFragment extends PtrGridFragment<String> {

        /**
         * Full-size URLs in the same order as the thumbnails. Empty until the first load succeeds.
         */
        private List<String> imageUrls = new ArrayList<>();

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Starts with an empty list. Items arrive later through onProvideItemsInResponse.
            init(getBuilder(R.layout.grid_change_bkg_image, new ArrayList<String>(), 2).build());
            setSpanSpace(10);
        }

        @Override
        public void onRowConvert(ViewHolder holder, final String coverUrl, final int position) {

            SimpleDraweeView drawee = (SimpleDraweeView) holder.getView(R.id.draweeView);
            FrescoUtil.setImageUrlAutoAspectRatio(drawee, coverUrl);
            drawee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the full list using the thumbnail's position, so both lists must
                    // share order and length. For example, tile 3 sends entry 3 of list.
                    setCover(imageUrls.get(position));
                }
            });
        }

        private void setCover(final String coverUrl) {
            http.goWait(Api.get().setCover(new PostBody.SetCover(coverUrl)), new HttpSuccessCallback<String>() {
                @Override
                public void onSuccess(Call<String> call, Response<String> response) {
                    // Stored only after the server accepts the change, then the caller is told
                    // through RESULT_OK.
                    MiscSP.setUserCenterCoverUrl(coverUrl);

                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            });
        }

        @Override
        public void onLoadData(WeplantService api, boolean refresh) {
            httpGo(Api.get().getCovers(), refresh, new HttpLoadListCallback<ApiData.BkgImgList, String>() {

                @Override
                public void onAfterUpdate(Response<ApiData.BkgImgList> response) {
                    // Replaced on every load, so its indexes stay in step with the thumbnails just
                    // shown.
                    imageUrls = response.body().list;
                }
            });
        }

        @Override
        protected List<String> onProvideItemsInResponse(Response response) {
            // The grid shows the thumbnail list, not the full-size list kept in imageUrls.
            return ((ApiData.BkgImgList) response.body()).thumbnail;
        }
    }
}
