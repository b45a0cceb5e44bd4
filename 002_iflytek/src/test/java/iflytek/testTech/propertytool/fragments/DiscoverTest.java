/*
 * Robolectric tests for the Discover tab of MainActivity, run against the backend that TestServers
 * gives. Each test first logs in through ApiClient and seeds any articles it needs. It then clicks
 * through real views and polls with await, which idles the main looper, until the screen shows the
 * expected state. The helpers listOf, title, ended and pull let tests find a type's list, read its
 * rows and fire a refresh. WebViewX5Activity is also checked on its own: the URL it loads, the
 * token its JavaScript bridge hands out, and the orientation around fullscreen video. urlCheck
 * calls MiscUtils.isUrl directly.
 */
package iflytek.testTech.propertytool.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.TestServers;
import iflytek.testTech.propertytool.activity.DiscoverAddActivity;
import iflytek.testTech.propertytool.activity.MainActivity;
import iflytek.testTech.propertytool.activity.WebViewX5Activity;
import iflytek.testTech.propertytool.download.ApiClient;
import iflytek.testTech.propertytool.util.MiscUtils;
import iflytek.testTech.propertytool.util.PrefsCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing and reading articles (with the paging it rests on), adding one and the URL check, from the Discover tab of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /** Points the app at url (a new ApiClient), registers and logs in a new user; returns the token. */
    static String logIn(String url) throws Exception {
        // baseUrl is stored before resetClient, so the ApiClient that getInstance returns next is
        // built for this URL and not the previous one.
        PrefsCache.putString("baseUrl", url);
        TestServers.resetClient();
        // nanoTime makes the account name differ on each call, so repeated logins within one run
        // never register the same account twice.
        String account = "u" + System.nanoTime();
        // blockingFirst waits for the first reply, so registration has finished before login is
        // attempted.
        ApiClient.getInstance().register(account, "pw", account + "@mail.example", "", "").blockingFirst();
        // The token sits at data.token in the login reply; a reply without that path fails here
        // with an exception.
        String token = ApiClient.getInstance().login(account, "pw").blockingFirst().getJSONObject("data").getString("token");
        // The token is written to PrefsCache, so screens built afterwards read it from there.
        PrefsCache.putString("token", token);
        return token;
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round so posted
     * callbacks and results delivered to the main thread run; the last assertTrue fails the test
     * if the condition still does not hold.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** Whether the footer says there is no more. */
    static boolean ended(RecyclerView list) {
        // The footer is the adapter's last item, and findViewHolderForAdapterPosition gives null
        // for a row that is not laid out, so this is false until the footer has been scrolled into
        // view.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return holder != null && holder.itemView.findViewById(R.id.ll_end).getVisibility() == View.VISIBLE;
    }

    static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Yields null for an unbound row or for a row without an item_title view, such as the
        // footer.
        TextView title = holder == null ? null : holder.itemView.findViewById(R.id.item_title);
        return title == null ? null : title.getText().toString();
    }

    /** What a finished pull does: the refresh layout calls its listener (the view animation that ends a pull is not run here). */
    static void pull(View layout) throws Exception {
        // mListener is a private field of SwipeRefreshLayout and is read by reflection; if the
        // support library names it differently, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The article list of one type's tab. */
    static RecyclerView listOf(MainActivity main, String type) {
        // Walks the DiscoverFragment's child fragments and matches the "type" argument each tab
        // was given; if no tab of that type has been created yet, the method falls through to
        // null.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof DiscoverFragment) {
                for (Fragment item : page.getChildFragmentManager().getFragments()) {
                    if (type.equals(item.getArguments().getString("type"))) {
                        return item.getView().findViewById(R.id.recycleView);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The first load is made to fail so the retry path is covered; the list then pages and
     * refreshes, and a tapped row opens the web view.
     */
    @Test
    public void tabsPerTypeListTenAPageMoreOnScrollRefreshOnPullAndOpenInTheWebView() throws Exception {
        String url = TestServers.backend().baseUrl();
        logIn(url);
        // Eleven articles fill page 1 with ten and leave exactly one for page 2.
        for (int i = 1; i <= 11; i++) {
            ApiClient.getInstance().addArticle("文章" + i, "TECH", "http://example.com/" + i).blockingFirst();
        }
        PrefsCache.putString("baseUrl", url + "missing/");   // the first load fails
        // Without this reset, the client built for the good URL would stay in use and the first
        // load would not fail.
        TestServers.resetClient();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.home_navigator)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        final View retry = main.findViewById(R.id.retry);
        // Only the retry view shows after the failed load, and the add button stays hidden while
        // no tabs exist.
        await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());
        PrefsCache.putString("baseUrl", url);
        // The good URL must be back in place and the client rebuilt before the retry click, or the
        // retry would fail again.
        TestServers.resetClient();
        retry.performClick();
        final TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Four types come back; the first tab, 技术 (technology), holds the TECH articles.
        await(() -> tabs.getTabCount() == 4);
        assertEquals("技术", tabs.getTabAt(0).getText());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
        final RecyclerView list = listOf(main, "TECH");
        await(() -> list.getAdapter().getItemCount() == 11);   // ten and the footer
        // scrolling to the end asks for page 2, then for page 3, which is empty
        list.smoothScrollToPosition(10);
        // 12 is eleven articles plus the footer, so page 2 has been appended.
        await(() -> list.getAdapter().getItemCount() == 12);
        list.smoothScrollToPosition(11);
        await(() -> ended(list));
        // pulling down from the top loads page 1 again, with the newest first
        ApiClient.getInstance().addArticle("文章12", "TECH", "http://example.com/12").blockingFirst();
        list.scrollToPosition(0);
        // The list is scrolled to the top and the looper idled, so row 0 is laid out before the
        // pull.
        ShadowLooper.idleMainLooper();
        pull(main.findViewById(R.id.refreshLayout));
        // After the pull the list holds ten articles plus the footer again, led by 文章12, which
        // shows that page 1 replaced the old rows.
        await(() -> list.getAdapter().getItemCount() == 11 && "文章12".equals(title(list, 0)));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the intent instead of starting the activity, so the test builds
        // WebViewX5Activity from it.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("http://example.com/12", open.getStringExtra("url"));
        android.webkit.WebView inner = inner(Robolectric.buildActivity(WebViewX5Activity.class, open).setup().get());
        assertEquals("http://example.com/12", shadowOf(inner).getLastLoadedUrl());
        // the article is another site's page: its script gets no login token
        assertEquals("", ((WebViewX5Activity.JsBridge) shadowOf(inner).getJavascriptInterface("iTestJs")).getToken());
    }

    /** The web view's inner Android web view. */
    static android.webkit.WebView inner(WebViewX5Activity web) {
        // The first child of the R.id.web container is cast to Android's WebView; a different view
        // there would throw ClassCastException.
        return (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.web)).getChildAt(0);
    }

    @Test
    public void webViewHandsTheTokenToTheBackendsPagesOnly() throws Exception {
        String url = TestServers.backend().baseUrl();
        String token = logIn(url);
        ActivityController<WebViewX5Activity> controller = Robolectric.buildActivity(WebViewX5Activity.class,
                new Intent().putExtra("url", url + "article.html")).setup();
        android.webkit.WebView inner = inner(controller.get());
        // The bridge is fetched once and read after each later page, so getToken reflects the most
        // recently started page.
        WebViewX5Activity.JsBridge bridge = (WebViewX5Activity.JsBridge) shadowOf(inner).getJavascriptInterface("iTestJs");
        shadowOf(inner).performSuccessfulPageLoadClientCallbacks();   // pages now report their start
        // help.html is on the backend's own host, so the bridge is expected to give the logged-in
        // token.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url + "help.html")));
        ShadowLooper.idleMainLooper();
        assertEquals(token, bridge.getToken());
        // A page on another host is expected to make the same bridge return an empty token.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/page")));
        ShadowLooper.idleMainLooper();
        assertEquals("", bridge.getToken());
    }

    @Test
    public void leavingFullscreenVideoGivesBackTheOrientation() {
        WebViewX5Activity web = Robolectric.buildActivity(WebViewX5Activity.class,
                new Intent().putExtra("url", "http://example.com/video")).setup().get();
        android.webkit.WebChromeClient chrome = shadowOf(inner(web)).getWebChromeClient();
        // The orientation is saved first, so the test can check it is restored after the video.
        int before = web.getRequestedOrientation();
        // An empty FrameLayout and a no-op callback are enough to enter fullscreen, which switches
        // the activity to landscape.
        chrome.onShowCustomView(new FrameLayout(web), () -> { });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
        chrome.onHideCustomView();
        assertEquals(before, web.getRequestedOrientation());
    }

    @Test
    public void addButtonSendsAValidArticleWhichThenShowsInItsTab() throws Exception {
        logIn(TestServers.backend().baseUrl());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.home_navigator)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        final View fab = main.findViewById(R.id.fab);
        // The add button appears only once the tabs have loaded, so the test waits for it.
        await(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        DiscoverAddActivity add = Robolectric.buildActivity(DiscoverAddActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.edit_title)).setText("新文章");
        // Tapping the type text opens the list of types; the idle that follows binds its rows
        // before row 1 is tapped.
        add.findViewById(R.id.typeText).performClick();
        RecyclerView types = add.findViewById(R.id.typeRecycleView);
        ShadowLooper.idleMainLooper();
        types.findViewHolderForAdapterPosition(1).itemView.performClick();   // 测试
        ((EditText) add.findViewById(R.id.edit_url)).setText("网页");
        // The article count is taken before any submit, so the test can show that only the valid
        // submit adds one.
        int before = TestServers.backend().snapshot().getJSONArray("articles").size();
        add.findViewById(R.id.app_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // "网页" (web page) is not a URL, so submit is refused with the toast 请填写正确的文章链接 (please
        // enter a correct article link), and nothing is sent.
        assertEquals("请填写正确的文章链接", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edit_url)).setText("https://example.com/new?id=1");
        add.findViewById(R.id.app_confirm).performClick();
        // A valid URL makes the activity finish after the backend accepts it, and it then shows
        // 添加成功 (added).
        await(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONArray articles = TestServers.backend().snapshot().getJSONArray("articles");
        assertEquals(before + 1, articles.size());
        // The new article is appended at index before and carries the TEST type picked from row 1.
        assertEquals("TEST", articles.getJSONObject(before).getString("type"));
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        final RecyclerView list = listOf(main, "TEST");
        // The list's parent is the SwipeRefreshLayout whose listener pull fires; the new article
        // is then expected at the top of the TEST tab.
        pull(((View) list.getParent()));
        await(() -> "新文章".equals(title(list, 0)));
    }

    /**
     * A scheme is required; spaces and a non-ASCII host are rejected, while a port, query,
     * fragment, hyphen and underscore are accepted.
     */
    @Test
    public void urlCheck() {
        assertTrue(MiscUtils.isUrl("http://example.com/a/b.html?x=1&y=2#top"));
        assertTrue(MiscUtils.isUrl("https://example.com:8080/p-1_2"));
        assertFalse(MiscUtils.isUrl("example.com"));
        assertFalse(MiscUtils.isUrl("http://example.com/a b"));
        assertFalse(MiscUtils.isUrl("http://例子.com"));
    }
}
