/*
 * Shows a pull-to-refresh list of questions fetched from the unanswered-feeds endpoint. The
 * activity itself only inflates its layout and calls the inherited initView. The nested
 * FeedsFragment supplies the endpoint, the list configuration and the response parser. provideApi
 * forwards the lastId it receives to the service. The parser reads the body as a JSON array of
 * ApiDataUnanswered records, wraps each one as an FQuestion inside a timeline Feed, and returns
 * them newest first.
 */
package com.lorberen.client.app.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.github.zaldetra.library.seed.ui.ptr.SeedPtrRecyclerViewFragment;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetListActivity;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.Enum.FeedModuleType;
import com.lorberen.client.app.bean.FQuestion;
import com.lorberen.client.app.bean.Feed;
import com.lorberen.client.app.fragment.AbsPostFeedsFragment;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class UnansweredQuestionsActivity extends NetListActivity {
    public static class FeedsFragment extends AbsPostFeedsFragment {
        @Override
        protected FeedModuleType provideType() {
            return FeedModuleType.TIMELINE;
        }

        @Override
        protected Call<String> provideApi(WeplantService service, long lastId) {
            return service.getFeedsUnAnswered(lastId);
        }

        @Override
        protected SeedPtrRecyclerViewFragment.ConfigBuilder<Feed> onBeforeInit(SeedPtrRecyclerViewFragment.ConfigBuilder<Feed> builder) {
            // The list is flagged as sorted; the ordering itself is done in
            // onProvideItemsInResponse.
            return builder
                    .ptrUIHandler(WidgetUtil.newPtrUIGrowth(getContext(), null, R.color.timeline_bg, 4, ptrFrame))
                    .dataSorted()
                    .disableNetworkCache();
        }

        @Override
        protected List<Feed> onProvideItemsInResponse(Response response) {
            // The body is cast to String, so the call must deliver raw JSON text; each array
            // element maps field by field onto ApiDataUnanswered.
            List<ApiDataUnanswered> arr = JSON.parseArray((String) response.body(), ApiDataUnanswered.class);
            List<Feed> list = new ArrayList<>();
            for (ApiDataUnanswered o : arr) {
                FQuestion question = new FQuestion();
                question.qid = o.qid;
                question.title = o.title;
                // The comment count comes from the length of the embedded comment list, e.g. three
                // comments give countComment 3.
                question.countComment = o.comments.size();
                question.focused = o.focused;
                // Picture and focus lists are each collapsed into one string by
                // StringUtil.jointStrings.
                question.imgUrls = StringUtil.jointStrings(o.pictures);
                question.focuses = StringUtil.jointStrings(o.focuses);

                Feed feed = new Feed();
                // The feed id reuses the question id, so fid always equals question.qid.
                feed.fid = o.qid;
                feed.timestamp = o.timestamp;
                feed.question = question;
                feed.type = Feed.TimelineType.QUESTION;
                feed.moduleType = FeedModuleType.TIMELINE;
                // Builds the headline from the poster's name followed by the fixed suffix, using
                // the default locale.
                feed.title = String.format(Locale.getDefault(), "%s 提出了问题", o.name);
                feed.name = o.name;
                feed.uid = o.uid;
                feed.location = o.location;
                feed.question = question;
                feed.comments = o.comments;

                list.add(feed);
            }
            // f2 minus f1 puts the larger timestamp first, e.g. timestamps 200 and 100 give 100,
            // so the 200 feed comes before the 100 feed.
            Collections.sort(list, new Comparator<Feed>() {// 降序排列
                @Override
                public int compare(Feed f1, Feed f2) {
                    return (int) (f2.timestamp - (f1.timestamp));
                }
            });

            return list;
        }

        /**
         * Nothing extra happens on success; items reach the list through onProvideItemsInResponse.
         */
        @Override
        protected void onApiSuccess(Response<String> response) {}
    }

    /**
     * Shape of one element in the unanswered response. String and list fields start non-null, so
     * keys absent from the JSON leave empty values rather than null.
     */
    private static class ApiDataUnanswered {
        public int qid;
        public int timestamp;
        public int uid;
        public boolean focused;
        public int myVote;
        public String title = "";
        public String location = "";
        public String name = "";
        public ArrayList<String> pictures = new ArrayList<>(0);
        public ArrayList<String> focuses = new ArrayList<>(0);
        public ArrayList<String> votes = new ArrayList<>(0);
        public ArrayList<Comment> comments = new ArrayList<>(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unanswered_questions);

        // initView runs only after setContentView, once the layout is inflated.
        initView();
    }
}
