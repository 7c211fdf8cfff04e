/*
 * Shows the products of one topic as an image feed. newIntent packs an id and a title into a Topic
 * extra. onCreate reads it back and titles the screen, and the nested fragment reads the topic id
 * through the activity to page through the products.
 */
package com.lorberen.client.app.pfactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetListActivity;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.bean.TopicLite;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.WidgetUtil;

import java.util.List;

import retrofit2.Response;

public class PfTopicActivity extends NetListActivity {

    private Topic topic;

    private final static String EXTRA_TOPIC = "topic";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pf_topic);

        // The extra must hold a Topic as newIntent stores it; the cast throws ClassCastException
        // for any other type, and a missing extra makes the title line fail.
        topic = (Topic) getIntent().getSerializableExtra(EXTRA_TOPIC);

        initView();

        getTitleBar().setTitle(topic.title);
    }


    public static Intent newIntent(Context context, long tid, String title) {
        Intent i = new Intent(context, PfTopicActivity.class);
        Topic topic = new Topic(new TopicLite(
                tid,
                title));
        i.putExtra(EXTRA_TOPIC, topic);
        return i;
    }

    public static class ImageFeedsFragment extends AbsImageFeedsFragment {

        @Override
        public PfTopicActivity getAty() {
            return (PfTopicActivity) super.getAty();
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Enables load-more and a growth-style pull header, so onLoadData serves both
            // refreshes and next-page loads.
            initCommon(getBuilder()
                            .enableLoadMore()
                            .ptrUIHandler(WidgetUtil.newPtrUIGrowth(getContext(), ptrFrame))
                            .build(),
                    false);
        }


        @Override
        protected void onLoadData(WeplantService service, boolean isRefresh) {
            // Paging cursor: a refresh sends 0, and a next-page load sends the pid of the bottom
            // item to continue from the last shown product.
            httpGo(service.pfTopicProducts(getAty().topic.tid
                            , isRefresh ? 0 : getItemOfBottom().pid)
                    , isRefresh, null);
        }

        @Override
        protected List<PfApiData.ImageDetail> onProvideItemsInResponse(Response response) {
            // The topic endpoint wraps its list in TopicProducts; only the products list is shown.
            return ((PfApiData.TopicProducts) response.body()).products;
        }
    }

}
