/*
 * Lets the user pick a point of interest from AMap search results and returns it to the caller.
 * The activity reads an area code and a coordinate from its intent. Each edit of the keyword field
 * stores the text in the list fragment and asks the fragment to refresh. The fragment's load step
 * runs an asynchronous PoiSearch built from that keyword and the activity's area code and
 * coordinate, then reports the results or an error code to its list base class. Tapping a row
 * finishes with the POI and a LocateInfo copy; an optional header row returns an empty LocateInfo
 * instead.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.finalteam.loadingviewfinal.HeaderAndFooterRecyclerViewAdapter;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.github.zaldetra.library.seedView.ClearEditText;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.CustomLoadListFragment;
import com.lorberen.client.app.UiBase.HeaderRowOfRvVoid;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.util.LocateInfo;
import com.lorberen.client.app.util.LocateSp;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

public class PoiSearchActivity extends NetActivity {
    public static final String EXTRA_OUT_POI = "out_poi";
    public static final String EXTRA_OUT_LOCATE_INFO = "out_loc_info";

    public static final String EXTRA_AD_CODE = "adCode";
    public static final String EXTRA_COORD_LAT = "coord_lat";
    public static final String EXTRA_COORD_LON = "coord_lon";
    public static final String EXTRA_SHOW_NONE = "show_none";

    /**
     * Search inputs read once in onCreate. The coordinates default to 0 when their extras are
     * missing.
     */
    private String adCode;
    private double coordLat;
    private double coordLon;

    @BindView(R.id.et_keyword) ClearEditText etKeyword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_search);
        ButterKnife.bind(this);

        adCode = getIntent().getStringExtra(EXTRA_AD_CODE);
        coordLat = getIntent().getDoubleExtra(EXTRA_COORD_LAT, 0);
        coordLon = getIntent().getDoubleExtra(EXTRA_COORD_LON, 0);

        WidgetUtil.etAddTextWatcher(etKeyword, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText editText) {
                // The fragment is looked up again on each change, so the layout must hold it under
                // list_fragment.
                getFragment().keyword = etKeyword.getText().toString();
                getFragment().postRefresh();
            }
        }, 500);
    }

    /**
     * Result list for the current keyword. The activity writes keyword before each refresh, and
     * onLoadStart reads it.
     */
    public static class ListFragment extends CustomLoadListFragment<PoiItem> {
        @Override
        public PoiSearchActivity getAty() {
            return (PoiSearchActivity) super.getAty();
        }

        /**
         * Starts empty, so the first load is a search near the coordinate rather than a keyword
         * search.
         */
        private String keyword = "";

        /**
         * Converts a POI into the LocateInfo returned to the caller: the title becomes the
         * address, and the area code and latitude and longitude are copied.
         */
        private LocateInfo poi2LocInfo(PoiItem poi) {
            LocateInfo poiInfo = new LocateInfo();
            poiInfo.address = poi.getTitle();
            poiInfo.adCode = poi.getAdCode();
            poiInfo.latitude = poi.getLatLonPoint().getLatitude();
            poiInfo.longitude = poi.getLatLonPoint().getLongitude();
            return poiInfo;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The list starts with no items; rows fill in when the search started in onLoadStart
            // reports back.
            init(getBuilder(R.layout.row_poi_result, new ArrayList<PoiItem>()).build());
            //实现滚动时隐藏键盘
            WidgetUtil.setRecyclerViewOnScrollHideKeyboard(
                    getContext(), recyclerView, getAty().etKeyword);

            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getContext()));
            recyclerView.setOnItemClickListener(new HeaderAndFooterRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    PoiItem item = getItems().get(position);
                    Intent data = new Intent()
                            .putExtra(EXTRA_OUT_POI, item)
                            .putExtra(EXTRA_OUT_LOCATE_INFO, (Parcelable) poi2LocInfo(item));
                    // Both extras go back with RESULT_OK: the PoiItem itself and its LocateInfo
                    // conversion.
                    getAty().setResult(Activity.RESULT_OK, data);
                    getAty().finish();
                }
            });
        }

        private HeaderRowOfRvVoid headerRowOfNone;

        /**
         * Adds the "don't show location" row at most once. Later successful loads find
         * headerRowOfNone already set and skip it.
         */
        private void addHeaderOfNone() {
            if (headerRowOfNone == null) {
                //添加”不显示位置“
                headerRowOfNone = new HeaderRowOfRvVoid(R.layout.row_poi_not_display) {
                    @Override
                    protected void onInit(Void data) {
                        setClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent data = new Intent()
                                        .putExtra(EXTRA_OUT_LOCATE_INFO, (Parcelable) new LocateInfo());
                                getAty().setResult(Activity.RESULT_OK, data);
                                getAty().finish();
                            }
                        });
                    }
                };
                headerRowOfNone.add(recyclerView);
            }
        }

        private PoiSearch newPoiSearch(PoiSearch.OnPoiSearchListener listener) {
            // The query uses the keyword, an empty category and the activity's area code, with up
            // to 100 results per page.
            PoiSearch.Query query = new PoiSearch.Query(keyword, "", getAty().adCode);
            query.setPageSize(100);

            PoiSearch poiSearch = new PoiSearch(getContext(), query);
            poiSearch.setOnPoiSearchListener(listener);
            // Only an empty keyword gets a circular bound around (coordLat, coordLon). Typing
            // "coffee" drops the bound, so the search is limited only by the area code.
            if (StringUtil.isEmpty(keyword)) {
                poiSearch.setBound(new PoiSearch.SearchBound(
                        new LatLonPoint(getAty().coordLat, getAty().coordLon),
                        6000     //6公里以内
                ));
            }
            return poiSearch;
        }

        @Override
        public void onLoadStart(boolean pullToRefresh) {
            // searchPOIAsyn returns at once. onLoadSuccess or onLoadFailed runs later from the
            // listener.
            newPoiSearch(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int errorCode) {
                    if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                        onLoadSuccess(poiResult.getPois());

                        Intent intent = getAty().getIntent();
                        // The header row is added only after a successful load, and only for
                        // intents from the context-only newIntent, which sets EXTRA_SHOW_NONE.
                        if (intent.getBooleanExtra(EXTRA_SHOW_NONE, false)) {
                            addHeaderOfNone();
                        }
                    } else {
                        onLoadFailed("ErrorCode = " + errorCode);
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {
                }
            }).searchPOIAsyn();
        }

        @Override
        public void onRowConvert(ViewHolder helper, PoiItem item, int position) {
            helper.setText(R.id.tv_main, item.getTitle());
            helper.setText(R.id.tv_minor, item.getSnippet());
        }
    }

    private ListFragment getFragment() {
        return (ListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
    }

    public static Intent newIntent(Context context, String adCode, double coordLat, double coordLon) {
        return new Intent(context, PoiSearchActivity.class)
                .putExtra(EXTRA_AD_CODE, adCode)
                .putExtra(EXTRA_COORD_LAT, coordLat)
                .putExtra(EXTRA_COORD_LON, coordLon);
    }
    /**
     * Takes the search inputs from the location stored in LocateSp and turns on the "no location"
     * row.
     */
    public static Intent newIntent(Context context) {
        LocateInfo info = LocateSp.get();
        return newIntent(context, info.adCode, info.latitude, info.longitude)
                .putExtra(EXTRA_SHOW_NONE, true);
    }
}
