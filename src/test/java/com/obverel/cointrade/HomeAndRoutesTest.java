/*
 * Robolectric tests that drive MainActivity and the destination and route-list screens only
 * through their views, the way a user would. Each test starts the activity and waits with
 * Backend.waitFor until asynchronous replies have filled an adapter or cleared a state layer. It
 * then taps items by their visible text and checks either the next started intent or the fragment
 * now shown. The field main holds the activity from the latest start(), and current, shown, pages
 * and next all read it, so a test must start an activity before calling them.
 */
package com.obverel.cointrade;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obverel.cointrade.activity.MainActivity;
import com.obverel.cointrade.activity.PublicWebViewActivity;
import com.obverel.cointrade.activity.destination.CitySelectFragment;
import com.obverel.cointrade.activity.destination.DingzhiFragment;
import com.obverel.cointrade.activity.destination.TourTypeFragment;
import com.obverel.cointrade.activity.details.XianLuDetailsActivity;
import com.obverel.cointrade.activity.details.XianLuDetails_WebViewActivity;
import com.obverel.cointrade.activity.targetpath.CityListFragment;
import com.obverel.cointrade.activity.targetpath.RecommendFragment;
import com.obverel.cointrade.activity.targetpath.TourListFragment;
import com.obverel.cointrade.activity.trip.firstpage.HotPathFragment;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.FirstPage_HotPath;
import com.obverel.cointrade.bean.PlatePath;
import com.obverel.cointrade.database.JsonMessageDao;
import com.obverel.cointrade.customview.pullloadmoredata.LoadMoreListview;
import com.obverel.cointrade.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeAndRoutesTest {
    /**
     * Set by start(), or directly in the cached-data test; every helper that reads it throws
     * NullPointerException until one of those has run.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The offline test calls Backend.server() to make requests succeed again, so calling it
        // before and after every test gives each one the same working backend.
        Backend.server();
    }

    @After
    public void tearDown() {
        Backend.server();
    }

    @Test
    public void homeShowsIndexDataAndItsTapsOpenPagesRoutesAndTabs() {
        start();
        AdapterView<?> one = main.findViewById(R.id.gv_appCenter1), two = main.findViewById(R.id.gv_appCenter2);
        // The grids get an adapter only once the index reply has arrived, so the counts below
        // would throw NullPointerException if read earlier.
        Backend.waitFor(() -> one.getAdapter() != null);
        assertEquals(6, pages(R.id.vp_banner));
        assertEquals(5, one.getAdapter().getCount());
        assertEquals(4, two.getAdapter().getCount());
        assertEquals(4, pages(R.id.vp_hotPath));
        assertEquals(6, pages(R.id.vp_luxian));
        assertEquals(6, pages(R.id.vp_khpj));
        // tap searches the pager's live child views for this title and clicks the nearest
        // clickable ancestor; the intent it starts carries the route's id.
        tap(main.findViewById(R.id.vp_luxian), "泰国曼谷-普吉岛6日海岛游");
        assertEquals("5", next(XianLuDetailsActivity.class).getStringExtra("xlId"));
        // next() removes intents from the queue in order, so every click that starts an activity
        // must be checked before the next click, or the assertion reads the wrong intent.
        main.findViewById(R.id.iv_server).performClick();
        assertTrue(next(PublicWebViewActivity.class).getStringExtra("url").startsWith(AppUtils.serviceChatUrl));
        tapItem(one, "签证办理");
        assertEquals("http://wapi.backend.example/page/visa.html", next(PublicWebViewActivity.class).getStringExtra("url"));
        tapItem(one, "私人定制");
        // This tile shows a fragment instead of starting an activity, so there is no intent to
        // take from the queue.
        shown(DingzhiFragment.class);
        main.findViewById(R.id.relayout_first).performClick();
        tapItem(two, "一日游");
        TourListFragment list = routes();
        // The one-day tile selects the type pager's third page (index 2), and that page's list
        // hides its day filter button.
        assertEquals(2, current(TourTypeFragment.class).getView().<ViewPager>findViewById(R.id.vp_content).getCurrentItem());
        assertEquals("一日游", text(list.getView(), R.id.tv_type_lowerType));
        assertEquals(View.GONE, list.getView().findViewById(R.id.layout_typeBtn_day).getVisibility());
        // rows() unwraps the HeaderViewListAdapter, so the load-more footer is never counted as a
        // route.
        assertEquals(2, rows(list).getCount());
    }

    @Test
    public void destinationPickerShowsPlatesAndPicksShowMatchingRoutes() {
        start();
        main.findViewById(R.id.relayout_luxian).performClick();
        // Page 0 holds the recommended cities and tab rbt_title0N maps to page N-1, which is why
        // clicking rbt_title03 below lands on page 2.
        ViewPager pager = shown(CitySelectFragment.class).getView().findViewById(R.id.viewPage);
        Backend.waitFor(() -> pager.getAdapter() != null);
        assertEquals(6, pager.getAdapter().getCount());
        String[] plates = {"亚洲", "欧洲", "美洲", "大洋洲", "非洲"};
        int[] tabs = {R.id.rbt_title02, R.id.rbt_title03, R.id.rbt_title04, R.id.rbt_title05, R.id.rbt_title06};
        for (int i = 0; i < plates.length; i++)
            assertEquals(plates[i], text(main.getWindow().getDecorView(), tabs[i]));
        AdapterView<?> hot = shown(RecommendFragment.class).getView().findViewById(R.id.gd_city);
        assertEquals(11, hot.getAdapter().getCount());
        main.findViewById(R.id.rbt_title03).performClick();
        assertEquals(2, pager.getCurrentItem());
        View europe = shown(CityListFragment.class).getView();
        // A plate opens with its first country already selected; tapping another country changes
        // both the header and the city grid.
        assertEquals("法国全境", text(europe, R.id.tv_countryName));
        tapItem(europe.findViewById(R.id.lv_country), "意大利");
        assertEquals("意大利全境", text(europe, R.id.tv_countryName));
        AdapterView<?> cities = europe.findViewById(R.id.gd_city);
        assertEquals(3, cities.getAdapter().getCount());
        // Tapping a city runs a route search with the city name as input, and that name appears in
        // the type page's search box.
        tapItem(cities, "佛罗伦萨");
        TourListFragment list = routes();
        assertEquals("佛罗伦萨", text(current(TourTypeFragment.class).getView(), R.id.et_input));
        assertEquals(2, rows(list).getCount());
        assertEquals("意大利罗马-佛罗伦萨-威尼斯9日游", text(row(list, 0), R.id.tv_title));
    }

    @Test
    public void routeResultsShowTypeTabsAndOpenTheTappedRoute() {
        start();
        main.findViewById(R.id.relayout_luxian).performClick();
        View cities = shown(CitySelectFragment.class).getView();
        Backend.waitFor(() -> cities.<ViewPager>findViewById(R.id.viewPage).getAdapter() != null);
        cities.findViewById(R.id.btn_search).performClick();
        // An empty query only shows a toast, and no type page is shown afterwards.
        assertEquals("请输入搜索内容!", ShadowToast.getTextOfLatestToast());
        assertNull(current(TourTypeFragment.class));
        cities.<EditText>findViewById(R.id.et_input).setText("日本");
        cities.findViewById(R.id.btn_search).performClick();
        TourListFragment list = routes();
        // The first child of news_Type is the strip of type tabs; this search returns three types.
        ViewGroup strip = (ViewGroup) current(TourTypeFragment.class).getView().<ViewGroup>findViewById(R.id.news_Type).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("当地玩乐", ((TextView) strip.getChildAt(2)).getText().toString());
        assertEquals(4, rows(list).getCount());
        assertEquals("日本东京-京都-大阪6日经典游", text(row(list, 0), R.id.tv_title));
        assertEquals("￥6999起", text(row(list, 0), R.id.tv_price));
        // Which screen opens depends on the row: row 0 starts the native detail screen with its
        // id, while row 3 starts the web detail screen with a page url.
        row(list, 0).performClick();
        assertEquals("1", next(XianLuDetailsActivity.class).getStringExtra("xlId"));
        row(list, 3).performClick();
        assertEquals("http://sjg.backend.example/travel/tour.html?id=3",
                next(XianLuDetails_WebViewActivity.class).getStringExtra("url"));
        // Clicking a tab in the strip selects that type's page, and routes() waits for that page's
        // own list.
        strip.getChildAt(2).performClick();
        assertEquals("京都一日游：清水寺-伏见稻荷", text(row(routes(), 0), R.id.tv_title));
        // a new search replaces the results, and the old pages go with them
        View results = current(TourTypeFragment.class).getView();
        results.<EditText>findViewById(R.id.et_input).setText("法国");
        results.findViewById(R.id.btn_search).performClick();
        // Lets queued work run so that the replacement type page is in place before the checks.
        Backend.idleFor(0);
        assertEquals("法国", text(current(TourTypeFragment.class).getView(), R.id.et_input));
        // The list fragment from the earlier search is no longer added once the new results
        // replace it.
        assertFalse(list.isAdded());
    }

    @Test
    public void routeListPagesThirtyAtATimeAndStopsAfterTheLastPage() {
        TourListFragment list = groupTours();
        LoadMoreListview lv = list.getView().findViewById(R.id.lv_main);
        // The first page holds exactly 30 rows, and a full page is what keeps the load-more footer
        // attached.
        assertEquals(30, rows(list).getCount());
        pick(list.getView(), R.id.layout_typeBtn_day, R.id.gv_day, "6天");
        // A filter whose result is shorter than one page removes the footer, because there is
        // nothing more to load.
        assertEquals(0, lv.getFooterViewsCount());
        pick(list.getView(), R.id.layout_typeBtn_day, R.id.gv_day, "全部");
        assertEquals(30, rows(list).getCount());
        scrollToEnd(lv);
        Backend.waitFor(() -> rows(list).getCount() > 30);
        // Scrolling to the end fetches the second page: 30 + 2 = 32 rows, so index 31 is the last
        // route and the footer switches to its no-more text.
        assertEquals(32, rows(list).getCount());
        assertEquals("肯尼亚内罗毕9日野生动物游", text(row(list, 31), R.id.tv_title));
        TextView footer = lv.footer.getView().findViewById(R.id.tv_refreshmore);
        assertEquals("---没有更多的数据---", footer.getText().toString());
        scrollToEnd(lv);
        // A second scroll after the last page fetches nothing, and the footer text stays the same.
        assertEquals("---没有更多的数据---", footer.getText().toString());
    }

    @Test
    public void failedPagesAreRetriedFromTheFooterAndTheListStillEnds() {
        // A server of the list's own that goes away later, taking the list's kept connection with it.
        StubServer leaving = StubServer.start(0);
        // Points http.proxyPort at the temporary server before the list makes its first request.
        System.setProperty("http.proxyPort", String.valueOf(leaving.port()));
        TourListFragment list = groupTours();
        LoadMoreListview lv = list.getView().findViewById(R.id.lv_main);
        TextView footer = lv.footer.getView().findViewById(R.id.tv_refreshmore);
        ViewGroup parent = (ViewGroup) lv.getParent();
        int at = parent.indexOfChild(lv);
        parent.removeView(lv);
        // The list view is put back at its old index, so the order of the siblings in its parent
        // does not change.
        parent.addView(lv, at);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the load-more attempt fails before any request and the footer
        // offers a network retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToEnd(lv);
        Backend.idleFor(1000);
        assertEquals("网络异常,点击重试!", footer.getText().toString());
        shadowOf(cm).setActiveNetworkInfo(network);
        // The network is restored but the server is stopped, so the footer retry now reaches the
        // request itself and fails there, showing the load-failed text.
        leaving.stop();
        lv.footer.getView().performClick();
        Backend.waitFor(() -> "加载失败,请重试！".equals(footer.getText().toString()));
        // Once the backend is available again, the same footer click loads the missing rows, and
        // the list still ends with the no-more text.
        Backend.server();
        lv.footer.getView().performClick();
        Backend.waitFor(() -> rows(list).getCount() > 30);
        assertEquals("---没有更多的数据---", footer.getText().toString());
        pick(list.getView(), R.id.layout_typeBtn_day, R.id.gv_day, "6天");
        assertEquals(0, lv.getFooterViewsCount());
    }

    @Test
    public void filtersChangeTheRoutesAndNoMatchShowsTheNoDataView() {
        TourListFragment list = groupTours();
        View v = list.getView();
        pick(v, R.id.layout_typeBtn_sort, R.id.lv_sort, "低价优先");
        assertEquals("低价优先", text(v, R.id.tv_type_sort));
        // Low-price-first sorting puts the cheapest route, at ￥2999, in the first row.
        assertEquals("￥2999起", text(row(list, 0), R.id.tv_price));
        pick(v, R.id.layout_typeBtn_day, R.id.gv_day, "6天");
        assertEquals("行程天数:6天", text(v, R.id.tv_type_day));
        assertEquals(6, rows(list).getCount());
        for (int i = 0; i < 6; i++)
            assertEquals("6天", text(row(list, i), R.id.tv_days));
        pick(v, R.id.layout_typeBtn_lowerType, R.id.lv_lowerType, "深度游");
        // Filters combine: 6 days and 深度游 together leave a single route.
        assertEquals(1, rows(list).getCount());
        assertEquals("佛罗伦萨6日文艺复兴之旅", text(row(list, 0), R.id.tv_title));
        pick(v, R.id.layout_typeBtn_day, R.id.gv_day, "1天");
        // A combination with no match shows a state layer (layer() is non-null) and hides the list
        // itself.
        assertEquals("", layer(v.findViewById(R.id.easyLayout_main)));
        assertEquals(View.GONE, v.findViewById(R.id.lv_main).getVisibility());
        pick(v, R.id.layout_typeBtn_day, R.id.gv_day, "全部");
        assertNull(layer(v.findViewById(R.id.easyLayout_main)));
        // Going back to all days keeps the 深度游 type and restores the list with 8 rows and no
        // layer.
        assertEquals(8, rows(list).getCount());
        // a filter picked while the last one's page is still on its way: only its own routes show
        v.findViewById(R.id.layout_typeBtn_sort).performClick();
        tapItem(v.findViewById(R.id.lv_sort), "高价优先");
        pick(v, R.id.layout_typeBtn_day, R.id.gv_day, "6天");
        // One row means that the reply to the earlier sort, requested without waiting, did not add
        // its routes to the 6-day result.
        assertEquals(1, rows(list).getCount());
    }

    @Test
    public void destinationPickerBuildsItsPagesAgainForANewView() {
        start();
        main.findViewById(R.id.relayout_luxian).performClick();
        CitySelectFragment picker = shown(CitySelectFragment.class);
        Backend.waitFor(() -> picker.getView().<ViewPager>findViewById(R.id.viewPage).getAdapter() != null);
        // Detaching and attaching destroys and rebuilds the picker's view, so the new ViewPager
        // must be given its pages again.
        main.getSupportFragmentManager().beginTransaction().detach(picker).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(picker).commitNow();
        ViewPager pager = picker.getView().findViewById(R.id.viewPage);
        Backend.waitFor(() -> pager.getAdapter() != null);
        assertEquals(6, pager.getAdapter().getCount());
        AdapterView<?> hot = shown(RecommendFragment.class).getView().findViewById(R.id.gd_city);
        assertEquals(11, hot.getAdapter().getCount());
        // A reply with a non-success code, fed straight to the callback, turns the shown layer
        // into the fetch-failed retry text.
        picker.onSuccess("1", AppUtils.apiBaseUrl + "Publics/getAllCity", "{\"code\":500,\"msg\":\"系统繁忙\"}");
        assertEquals("获取数据失败，点击重试", layer(picker.getView().findViewById(R.id.easyLayout_main)));
    }

    @Test
    public void pagesTakeAPlateWithoutCountriesAndMoreThanThreeHotPaths() {
        start();
        CityListFragment plate = new CityListFragment();
        // An empty PlatePath has no countries, so clicking the country header must not open a type
        // page.
        plate.setPlatePath(new PlatePath());
        HotPathFragment hot = new HotPathFragment();
        ArrayList<FirstPage_HotPath> four = new ArrayList<>();
        for (String name : new String[]{"东京", "大阪", "曼谷", "巴黎"}) {
            four.add(new FirstPage_HotPath());
            four.get(four.size() - 1).setName(name);
        }
        // With four hot paths the third slot is shown and filled from list index 2.
        hot.setList(four);
        main.getSupportFragmentManager().beginTransaction().add(R.id.mainPage_content, plate)
                .add(R.id.mainPage_content, hot).commitNow();
        plate.getView().findViewById(R.id.tv_countryName).performClick();
        assertNull(current(TourTypeFragment.class));
        assertEquals(View.VISIBLE, hot.getView().findViewById(R.id.layout_main_03).getVisibility());
        assertEquals("曼谷", text(hot.getView(), R.id.tv_name_03));
    }

    @Test
    public void homeReplyThatComesAfterTheScreenClosedIsOnlyCached() {
        // the app's request threads wait until the screen is gone
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AppApplication.executor;
        CountDownLatch hold = new CountDownLatch(1);
        // Fills every thread the pool may use with a task that blocks on the latch, so the
        // activity's index request cannot run until after destroy().
        for (int i = 0; i < requests.getMaximumPoolSize(); i++)
            requests.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        hold.countDown();
        // Waits until every task given to the pool, including the index request, has completed.
        Backend.waitFor(() -> requests.getCompletedTaskCount() == requests.getTaskCount());
        // The reply that came after destroy still reached the JSON cache under its path.
        assertTrue(new JsonMessageDao(AppApplication.appContext).loadJson("Publics/index").contains("banner"));
    }

    @Test
    public void homeDataIsCachedAndShownByALaterStartWithoutTheServer() throws Exception {
        Backend.offline();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        main = first.get();
        View home = main.findViewById(R.id.easyLayout_main);
        // With the backend offline, the first start ends on the connection-failed layer, whose
        // text is also the view tapped to retry.
        Backend.waitFor(() -> "网络连接失败，点击重试".equals(layer(home)));
        Backend.server();
        tap(home, "网络连接失败，点击重试");
        AdapterView<?> one = main.findViewById(R.id.gv_appCenter1);
        Backend.waitFor(() -> one.getAdapter() != null);
        assertNull(layer(home));
        first.pause().stop().destroy();
        Backend.offline();
        int toasts = ShadowToast.shownToastCount();
        // The second start, again offline, shows the network toast but no error layer, and the
        // home grids are filled from the cached index reply.
        start();
        Backend.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(layer(main.findViewById(R.id.easyLayout_main)));
        assertEquals(5, main.<AdapterView<?>>findViewById(R.id.gv_appCenter1).getAdapter().getCount());
        assertEquals(6, pages(R.id.vp_luxian));
    }

    private void start() {
        // setup() runs the activity through create, start and resume, so its views exist when this
        // returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The 跟团游 tile of the home page: all group tours, the first type page. */
    private TourListFragment groupTours() {
        // Taps the 跟团游 tile only after the grid adapter exists, because tapItem reads the adapter.
        start();
        AdapterView<?> one = main.findViewById(R.id.gv_appCenter1);
        Backend.waitFor(() -> one.getAdapter() != null);
        tapItem(one, "跟团游");
        return routes();
    }

    /**
     * Fragments in the pager that are not selected report a false user-visible hint and are
     * skipped; returns null when no match is visible.
     */
    private <T extends Fragment> T current(Class<T> type) {
        for (Fragment f : Backend.fragments(main.getSupportFragmentManager()))
            if (type.isInstance(f) && f.isVisible() && f.getUserVisibleHint())
                return type.cast(f);
        return null;
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Polls until such a fragment exists, then queries again, since waitFor gives back no
        // value.
        Backend.waitFor(() -> current(type) != null);
        return current(type);
    }

    /** The route list on the shown type page, once its first page has come back. */
    private TourListFragment routes() {
        TourListFragment list = shown(TourListFragment.class);
        View easy = list.getView().findViewById(R.id.easyLayout_main);
        Backend.waitFor(() -> !"加载中...".equals(layer(easy)));
        return list;
    }

    /** Opens a filter panel, taps the option and waits for the first page. */
    private void pick(View root, int button, int options, String option) {
        root.findViewById(button).performClick();
        tapItem(root.findViewById(options), option);
        View easy = root.findViewById(R.id.easyLayout_main);
        Backend.waitFor(() -> !"加载中...".equals(layer(easy)));
    }

    private static void scrollToEnd(LoadMoreListview lv) {
        // setSelection alone does not trigger load-more, so the scroll-idle callback is called
        // directly after a short idle.
        lv.setSelection(lv.getCount() - 1);
        Backend.idleFor(100);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Text of the shown state layer of an EasyLayerFrameLayout, null while its content shows. */
    private static String layer(View easy) {
        // Only the first four children are state layers; the text is read from the last child of
        // the first visible one.
        for (int i = 0; i < 4; i++) {
            ViewGroup l = (ViewGroup) ((ViewGroup) easy).getChildAt(i);
            if (l.getVisibility() == View.VISIBLE)
                return ((TextView) l.getChildAt(l.getChildCount() - 1)).getText().toString();
        }
        return null;
    }

    private static ListAdapter rows(TourListFragment list) {
        ListAdapter a = list.getView().<ListView>findViewById(R.id.lv_main).getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static View row(TourListFragment list, int i) {
        // Builds a fresh row view from the adapter, so clicks go through the listeners the adapter
        // sets up.
        return rows(list).getView(i, null, list.getView().findViewById(R.id.lv_main));
    }

    private int pages(int pager) {
        return main.<ViewPager>findViewById(pager).getAdapter().getCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tapItem(AdapterView<?> list, String text) {
        // Builds each item view and taps inside the first one that contains the text;
        // AssertionError if none does.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (tap(list.getAdapter().getView(i, null, list), text))
                return;
        throw new AssertionError("no item " + text);
    }

    /** Taps the nearest clickable view holding a TextView with this text. */
    private static boolean tap(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            // Climbs the parent chain to the first view with a click listener and returns what
            // performClick returns.
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                if (v.hasOnClickListeners())
                    return v.performClick();
            // A matching text with no clickable ancestor fails the test instead of silently being
            // skipped.
            throw new AssertionError("nothing to tap at " + text);
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (tap(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    private Intent next(Class<?> target) {
        // Takes and removes the oldest unread started intent; it throws NullPointerException if
        // nothing was started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
