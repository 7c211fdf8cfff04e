/*
 * Base for profile image feeds with pull-to-refresh, load-more and sorted data, showing only the
 * board part of each item. Subclasses supply onLoadData for the uid of the host
 * ProfileBoardsActivity. Likes pages by the bottom item's time and Collections by its clid.
 */
package com.lorberen.client.app.pfactivity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorberen.client.app.activity.ProfileBoardsActivity;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.http.WeplantService;

import java.util.ArrayList;

import retrofit2.Response;

public abstract class ProfileImageFragment extends AbsImageFeedsFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initCommon(getBuilder()
                        .enablePtr()
                        .enableLoadMore()
                        .dataSorted()
                        .build(),
                false);
    }

    @Override
    protected boolean isShowDescPart() {
        return false;
    }

    @Override
    protected boolean isShowActorPart() {
        return false;
    }

    @Override
    protected boolean isShowBoardPart() {
        return true;
    }

    @Override
    protected ArrayList<PfApiData.ImageDetail> onProvideItemsInResponse(Response response) {
        // Unchecked cast: these profile endpoints return the image list directly.
        return (ArrayList<PfApiData.ImageDetail>) response.body();
    }

    @Override
    public ProfileBoardsActivity getAty() {
        return (ProfileBoardsActivity) super.getAty();
    }


    public static class Likes extends ProfileImageFragment {

        @Override
        protected void onLoadData(WeplantService service, boolean isRefresh) {
            // A refresh sends 0, and later pages send the time of the last shown item as the
            // cursor.
            httpGo(service.pfProfileLikes(getAty().getUid()
                            , isRefresh ? 0 : getItemOfBottom().time)
                    , isRefresh, null);
        }
    }

    public static class Collections extends ProfileImageFragment {
        @Override
        protected void onLoadData(WeplantService service, boolean isRefresh) {
            // Collections page by the bottom item's clid rather than by its time.
            httpGo(service.pfProfileCollections(getAty().getUid()
                            , isRefresh ? 0 : getItemOfBottom().clid)
                    , isRefresh, null);
        }
    }


}
