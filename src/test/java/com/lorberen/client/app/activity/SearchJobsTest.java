/*
 * Exercises the search screen under Robolectric against a WeplantServer seeded per test and signed
 * in as one user. A search is opened from the timeline's title bar, run through the title bar's
 * right action, and its results are read straight from the result fragments' item lists rather
 * than from rendered rows. Each result page is a fragment inside one ViewPager, so a test turns
 * the pager and waits for that page's items to load. The same keyword carries over from page to
 * page. The history test relies on state kept by the client across two search activities, while
 * server-side state, including the hot keywords fed by `server.searched`, is reset with each new
 * server.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.zaldetra.library.seed.ui.ptr.SeedPtrRecyclerViewFragment;
import com.lorberen.client.R;
import com.lorberen.client.SignedInHome;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.QuestionLite;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.bean.User;
import com.lorberen.client.app.fragment.PfBoardSearchResultFragment;
import com.lorberen.client.app.fragment.PfProductSearchResultFragment;
import com.lorberen.client.app.fragment.SearchResultFragment;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.server.PostState;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lorberen.client.SignedInHome.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * Search: from the Timeline title bar, with hot keywords (what was searched most), the empty
 * keyword refused, results for questions, topics, users, images and boards matching what the server holds, and the
 * local history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * A fresh server per test instance, started in setUp and shut down in tearDown.
     */
    private final WeplantServer server = new WeplantServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        long me = server.createUser("13800000001", "secret1", "我");
        ApiData.SignIn signIn = new ApiData.SignIn();
        signIn.uid = me;
        signIn.name = "我";
        signIn.token = server.newToken(me);
        // Saving the login makes the search requests act as the user created here.
        ApiTools.getInstance().saveLoginData(signIn);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The shown TextView under root whose text is text, or null */
    private static View shown(View root, String text) {
        // Hidden views never match, so text on pages or panels that are not showing is ignored;
        // `text` must not be null.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth-first, children in order, so the first shown match in layout order wins.
                View found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the latest toast (Tst shows its text last in a custom view) */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        ViewGroup view = toast == null ? null : (ViewGroup) toast.getView();
        // Reads the last child of the toast's view as its text, and returns null when there is no
        // toast or it has no view.
        return view == null ? null : ((TextView) view.getChildAt(view.getChildCount() - 1)).getText().toString();
    }

    /** The items of the search activity's result page of the given class; null until the page is loaded */
    private static <T> List<T> items(Activity search, Class<? extends SeedPtrRecyclerViewFragment<T, ?>> cls) {
        // The first attached fragment of the given class is taken; a page the pager has not yet
        // created is absent, which yields null.
        for (Fragment fragment : ((FragmentActivity) search).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment).getItems();
            }
        }
        return null;
    }

    private static List<String> questions(Activity search) {
        List<String> titles = new ArrayList<>();
        List<QuestionLite> items = items(search, SearchResultFragment.ResultQuestion.class);
        // An unloaded page counts as an empty list, so callers can compare sizes without a null
        // check.
        for (QuestionLite q : items == null ? new ArrayList<QuestionLite>() : items) {
            titles.add(q.title);
        }
        return titles;
    }

    /** Taps the search icon of the Timeline's title bar */
    private static Activity openSearch(Activity home) throws Exception {
        home.findViewById(R.id.titlebar).findViewById(R.id.ivLeft).performClick();
        // The tap only starts an intent; the search screen is built here from the intent
        // SignedInHome.nextScreen returns for home.
        return Robolectric.buildActivity(SearchActivity.class, SignedInHome.nextScreen(home)).setup().get();
    }

    private static void search(Activity search) {
        // The title bar's right text is the search action; it searches with whatever is in
        // et_keyword.
        search.findViewById(R.id.titlebar).findViewById(R.id.tvRight).performClick();
    }

    /**
     * Checks questions, topics and users for one keyword, a hot keyword rerunning the search, and
     * the order of the kept history.
     */
    @Test
    public void searchFromTheTimelineFindsQuestionsTopicsAndUsersAndKeepsTheHistory() throws Exception {
        long grower = server.createUser("13800000002", "secret2", "苹果哥");
        server.createTopic("苹果");
        server.createTopic("梨");
        server.createQuestion(grower, "苹果叶子发黄", "<p>新叶发黄</p>");
        server.createPost(grower, PostState.TYPE_ARTICLE, "种梨心得", "<p>梨和苹果一样要疏花</p>", "");
        server.createQuestion(grower, "小麦播种", "<p>几月播种</p>");
        // Recording a search for "梨" is what makes it appear among the hot keywords.
        server.searched("梨");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity search = openSearch(home);
        await(() -> shown(search.findViewById(R.id.flow_hot_search), "梨") != null);

        // 空关键字：只提示，仍是推荐面板
        search(search);
        // An empty keyword only raises a toast; the result tabs stay hidden.
        assertEquals("请输入搜索词", toast());
        assertFalse(search.findViewById(R.id.container_tab).isShown());

        // 标题或正文含"苹果"的内容，新的在前；翻到话题、用户页时按同一关键字搜索
        ((EditText) search.findViewById(R.id.et_keyword)).setText("苹果");
        search(search);
        // Three posts are seeded but only two contain "苹果", one in its title and one only in its
        // body, so the wheat question is left out.
        await(() -> questions(search).size() == 2);
        // The article was created after the first question, so newest-first puts it ahead.
        assertEquals(Arrays.asList("种梨心得", "苹果叶子发黄"), questions(search));
        ViewPager pager = search.findViewById(R.id.view_page);
        pager.setCurrentItem(1);
        // Page 1 holds topics; only "苹果" of the two seeded topics matches.
        await(() -> items(search, SearchResultFragment.ResultTopic.class) != null
                && items(search, SearchResultFragment.ResultTopic.class).size() == 1);
        Topic topic = items(search, SearchResultFragment.ResultTopic.class).get(0);
        assertEquals("苹果", topic.title);
        pager.setCurrentItem(2);
        await(() -> items(search, SearchResultFragment.ResultUser.class) != null
                && items(search, SearchResultFragment.ResultUser.class).size() == 1);
        // Page 2 holds users; the grower's name contains the keyword, while the signed-in user's
        // does not.
        User user = items(search, SearchResultFragment.ResultUser.class).get(0);
        assertEquals(grower, user.uid);

        // 返回推荐面板，点热门搜索"梨"：当前页（用户）重新搜索，翻回内容页时也换成"梨"的结果
        search.onBackPressed();
        shown(search.findViewById(R.id.flow_hot_search), "梨").performClick();
        // Clicking the hot keyword reruns the current user page for "梨", and no user name contains
        // it.
        await(() -> items(search, SearchResultFragment.ResultUser.class).isEmpty());
        pager.setCurrentItem(0);
        // Back on page 0 only the article matches "梨", by its title.
        await(() -> questions(search).equals(Arrays.asList("种梨心得")));

        // 搜索历史存在本地，下次打开时最近的在前
        search.finish();
        // A second search activity shows the history saved by the first.
        Activity again = openSearch(home);
        await(() -> shown(again.findViewById(R.id.lv_history_search), "苹果") != null);
        TextView first = (TextView) ((ViewGroup) again.findViewById(R.id.lv_history_search)).getChildAt(0)
                .findViewById(R.id.tv_keyword);
        // "梨" was searched last, so it heads the history list.
        assertEquals("梨", first.getText().toString());
        assertNotNull(shown(again.findViewById(R.id.lv_history_search), "苹果"));
    }

    /**
     * Checks the image page (3) and the board page (4) for the keyword "番茄".
     */
    @Test
    public void imagesAndBoardsPagesListWhatMatchesTheKeyword() throws Exception {
        long grower = server.createUser("13800000002", "secret2", "老王");
        long greenhouse = server.pfNewBoard(grower, "番茄大棚", false);
        // This board is made with the flag set to true and does not appear among the board results
        // below, although its name contains the keyword.
        server.pfNewBoard(grower, "番茄种子", true);
        server.pfUpload(grower, greenhouse, "番茄花", "蔬菜", "开花了", "", 0, 0);
        // The corn image sits in a board whose name lacks the keyword, so neither the image nor
        // that board should match.
        server.pfUpload(grower, server.pfNewBoard(grower, "玉米地", false), "玉米", "粮食", "", "", 0, 0);
        Activity search = openSearch(Robolectric.buildActivity(HomeActivity.class).setup().get());
        ((EditText) search.findViewById(R.id.et_keyword)).setText("番茄");
        search(search);

        // 图片页：标题、说明或分类含"番茄"的图片；方案页：公开的（或自己的）名称含"番茄"的方案
        ViewPager pager = search.findViewById(R.id.view_page);
        pager.setCurrentItem(3);
        await(() -> items(search, PfProductSearchResultFragment.class) != null
                && !items(search, PfProductSearchResultFragment.class).isEmpty());
        List<PfApiData.ImageDetail> images = items(search, PfProductSearchResultFragment.class);
        // Only the image titled with the keyword matches among the two uploads.
        assertEquals(1, images.size());
        assertEquals("番茄花", images.get(0).titleProduct);
        pager.setCurrentItem(4);
        await(() -> items(search, PfBoardSearchResultFragment.class) != null
                && !items(search, PfBoardSearchResultFragment.class).isEmpty());
        List<PfApiData.Board> boards = items(search, PfBoardSearchResultFragment.class);
        assertEquals(1, boards.size());
        // The one matching board is the greenhouse, identified by its id.
        assertEquals(greenhouse, boards.get(0).bid);
    }
}
