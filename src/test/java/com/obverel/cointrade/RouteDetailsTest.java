/*
 * Robolectric tests for the route detail screens, the shared web page screen, collections and the
 * review list. Logged-in tests call Backend.logIn and then check collect toggles by opening a
 * fresh MyCollectActivity through collections(), so each check reads the list back from the
 * backend. State layers are read through visibleLayer and layer, where an empty result means no
 * state layer is showing. Web-page tests call the WebViewClient directly and check the intents it
 * starts, the toasts it shows and what it loads.
 */
package com.obverel.cointrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obverel.cointrade.activity.LoginActivity;
import com.obverel.cointrade.activity.PublicWebViewActivity;
import com.obverel.cointrade.activity.UserCommentMoreActivity;
import com.obverel.cointrade.activity.UserDestineActivity;
import com.obverel.cointrade.activity.details.XianLuDetailsActivity;
import com.obverel.cointrade.activity.details.XianLuDetails_WebViewActivity;
import com.obverel.cointrade.activity.my.MyCollectActivity;
import com.obverel.cointrade.bean.XianLuList;
import com.obverel.cointrade.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteDetailsTest {
    /**
     * The text of the loading layer; waiting until it changes means the first reply has been
     * handled.
     */
    private static final String LOADING = "加载中...";

    @Before
    public void setUp() {
        Backend.server();
    }

    @Test
    public void webRoutePageLoadsCollectsAndOpensChat() {
        Backend.logIn("13700701701");
        String url = AppUtils.imageBaseUrl + "travel/tour.html?id=3";
        XianLuDetails_WebViewActivity a = webRoute(url, 0);
        // The url passed in the intent is loaded into the WebView unchanged.
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("收藏", text(a, R.id.tv_collect));
        toggle(a, "已收藏");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The collections screen lists the route object passed as the xianLu extra, under its
        // title.
        ListView list = collections();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("北海道札幌7日冰雪深度游", rowText(list, 0, R.id.tv_title));
        toggle(a, "收藏");
        assertEquals(0, collections().getAdapter().getCount());
        a.findViewById(R.id.btn_callSever).performClick();
        Intent chat = next(a, PublicWebViewActivity.class);
        // The chat url appends the current page as enterurl and the logged-in user as
        // pagereferrer.
        assertEquals(AppUtils.serviceChatUrl + "&enterurl=" + url + "&pagereferrer=13700701701", chat.getStringExtra("url"));
        // From here on, starting an activity that nothing resolves throws, which drives the
        // payment link into its failure toast.
        shadowOf(a.getApplication()).checkActivities(true);
        WebView web = a.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
        assertEquals("调用失败!", ShadowToast.getTextOfLatestToast());
        // A web detail screen started without a url or route extra finishes during setup.
        assertTrue(Robolectric.buildActivity(XianLuDetails_WebViewActivity.class).setup().get().isFinishing());
    }

    @Test
    public void collectWhenLoggedOutAsksForLoginWithoutRequest() {
        XianLuDetails_WebViewActivity a = webRoute(AppUtils.imageBaseUrl + "travel/tour.html?id=3", 0);
        // With no login, collecting shows a dialog instead of sending a request, and the label
        // stays unchanged.
        a.findViewById(R.id.layout_collect).performClick();
        Dialog ask = askedLogin();
        assertEquals("收藏", text(a, R.id.tv_collect));
        ask.findViewById(R.id.btn_right).performClick();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is started for a result with request code 200.
        assertEquals(200, login.requestCode);
        XianLuDetailsActivity d = details("1");
        d.findViewById(R.id.layout_collect).performClick();
        // The native detail screen asks through its own new dialog.
        assertTrue(askedLogin() != ask);
        assertEquals("收藏", text(d, R.id.tv_collect));
    }

    @Test
    public void routeDetailsShowsRouteBooksAndChats() {
        // turning the phone rebuilds the screen with its feature pages
        ActivityController<XianLuDetailsActivity> c = Robolectric.buildActivity(XianLuDetailsActivity.class,
                new Intent().putExtra("xlId", "1")).setup();
        // Waits for the first build's reply before recreating, then waits again, since the rebuilt
        // screen requests its data afresh.
        Backend.waitFor(() -> layer(c.get()).isEmpty());
        XianLuDetailsActivity a = c.recreate().get();
        Backend.waitFor(() -> layer(a).isEmpty());
        assertEquals("日本东京-京都-大阪6日经典游", text(a, R.id.tv_title));
        assertEquals("目的地: 东京-京都-大阪", text(a, R.id.tv_goPath));
        assertEquals("天数: 6", text(a, R.id.tv_timeHint));
        assertEquals("￥6999", text(a, R.id.tv_price));
        assertEquals(3, ((ViewPager) a.findViewById(R.id.vp_banner)).getAdapter().getCount());
        // One indicator dot per banner page: 3 pages give 3 dots.
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.ly_vpdian)).getChildCount());
        assertEquals(2, ((ViewPager) a.findViewById(R.id.vp_pic)).getAdapter().getCount());
        ListView steps = a.findViewById(R.id.lv_main);
        assertEquals(6, steps.getAdapter().getCount());
        assertEquals("D1", rowText(steps, 0, R.id.tv_no));
        assertEquals("北京 → 东京", rowText(steps, 0, R.id.tv_luxian));
        assertEquals("东京市区酒店", rowText(steps, 0, R.id.tv_hotel));
        assertEquals("晚餐", rowText(steps, 0, R.id.tv_food));
        assertEquals("飞机", rowText(steps, 0, R.id.tv_transportation));
        ListView pictures = a.findViewById(R.id.lv_xingchengpic);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(2, pictures.getAdapter().getCount());
        // This route has itinerary pictures but no user-needs hint, so the list of pictures shows
        // and the hint is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tv_userNeedHint).getVisibility());
        assertTrue(text(a, R.id.tv_yudingHitn).contains("请在出发前30天完成预订"));
        assertEquals("收藏", text(a, R.id.tv_collect));
        a.findViewById(R.id.btn_toOrder).performClick();
        Intent book = next(a, UserDestineActivity.class);
        // Booking passes the route id and its destination text to the booking screen.
        assertEquals("1", book.getStringExtra("route_id"));
        assertEquals("东京-京都-大阪", book.getStringExtra("targetCityStr"));
        a.findViewById(R.id.layout_service).performClick();
        assertTrue(next(a, PublicWebViewActivity.class).getStringExtra("url")
                .startsWith(AppUtils.serviceChatUrl + "&enterurl=日本东京-京都-大阪6日经典游&pagereferrer="));
    }

    @Test
    public void collectThenUncollectTogglesStateAndServerCollections() {
        Backend.logIn("13700701702");
        XianLuDetailsActivity a = details("4");
        toggle(a, "已收藏");
        assertEquals(1, collections().getAdapter().getCount());
        // A freshly built detail screen shows the collected state it receives from the backend.
        a = details("4");
        assertEquals("已收藏", text(a, R.id.tv_collect));
        toggle(a, "收藏");
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        MyCollectActivity c = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        Backend.waitFor(() -> !LOADING.equals(layer(c)));
        // After the only collected route is removed, the collections screen shows its empty layer
        // instead of a list.
        assertEquals("收藏空空如也...", layer(c));
    }

    @Test
    public void failedDetailRequestShowsErrorLayerAndRetries() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the request fails at once, showing the connection-failed layer
        // and the toast from string resources.
        shadowOf(cm).setActiveNetworkInfo(null);
        XianLuDetailsActivity a = Robolectric.buildActivity(XianLuDetailsActivity.class,
                new Intent().putExtra("xlId", "2")).setup().get();
        Backend.waitFor(() -> !LOADING.equals(layer(a)));
        assertEquals("网络连接失败，点击重试", layer(a));
        assertEquals(a.getString(R.string.requestError_NETWORK_CONNECT_FAILURE), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Clicking the visible error layer retries; the network was restored first, so the retry
        // succeeds.
        visibleLayer(a).performClick();
        Backend.waitFor(() -> layer(a).isEmpty());
        assertEquals("东京5日城市观光之旅", text(a, R.id.tv_title));
        // Route 2 has no itinerary pictures, so that list is hidden and the needs hint is shown
        // instead.
        assertEquals(View.GONE, a.findViewById(R.id.lv_xingchengpic).getVisibility());
        assertTrue(text(a, R.id.tv_userNeedHint).contains("请携带有效期6个月以上的护照"));
        XianLuDetailsActivity none = Robolectric.buildActivity(XianLuDetailsActivity.class, new Intent().putExtra("xlId", "999")).setup().get();
        // An unknown id shows the server's message as a toast and leaves the fetch-failed retry
        // layer.
        Backend.waitFor(() -> "线路不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取数据失败，点击重试", layer(none));
    }

    @Test
    public void myCollectionsListsRoutesAndOpensOne() {
        Backend.logIn("13700701703");
        toggle(details("1"), "已收藏");
        toggle(details("5"), "已收藏");
        ListView list = collections();
        assertEquals(2, list.getAdapter().getCount());
        // Collections list the most recent first: route 5, collected second, is row 0.
        assertEquals("泰国曼谷-普吉岛6日海岛游", rowText(list, 0, R.id.tv_title));
        assertEquals("￥4599起", rowText(list, 0, R.id.tv_price));
        // Row 1 is route 1, and clicking it opens the native detail screen for that id.
        list.getAdapter().getView(1, null, list).performClick();
        Intent open = next((Activity) list.getContext(), XianLuDetailsActivity.class);
        assertEquals("1", open.getStringExtra("xlId"));
    }

    @Test
    public void allReviewsListsComments() {
        UserCommentMoreActivity a = Robolectric.buildActivity(UserCommentMoreActivity.class).setup().get();
        Backend.waitFor(() -> !LOADING.equals(layer(a)));
        ListView list = a.findViewById(R.id.lv_main);
        assertEquals(8, list.getAdapter().getCount());
        // Only the start of the date is checked, up to the day's first digit.
        assertTrue(rowText(list, 0, R.id.tv_userMessage).startsWith("吴**/2024-07-0"));
        assertEquals("京都一日游：清水寺-伏见稻荷", rowText(list, 0, R.id.tv_title));
        assertEquals("一日游很紧凑，伏见稻荷的千本鸟居很壮观。", rowText(list, 0, R.id.tv_hint));
    }

    @Test
    public void webPageShowsTitleBarAsAskedAndGoesBackThroughHistory() {
        String url = "http://wapi.backend.example/page/visa.html";
        // needTitleBar false hides the title bar; without that extra the title bar shows.
        PublicWebViewActivity a = webPage(new Intent().putExtra("url", url).putExtra("needTitleBar", false));
        assertEquals(View.GONE, a.findViewById(R.id.layout_title_web).getVisibility());
        PublicWebViewActivity b = webPage(new Intent().putExtra("url", url));
        assertEquals(View.VISIBLE, b.findViewById(R.id.layout_title_web).getVisibility());
        WebView web = b.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        String link = AppUtils.imageBaseUrl + "travel/tour.html?id=1";
        boolean handled = shadow.getWebViewClient().shouldOverrideUrlLoading(web, link);
        // A plain http link is either left to the WebView or loaded into the same view, and never
        // starts another screen.
        assertTrue(!handled || link.equals(shadow.getLastLoadedUrl()));
        assertNull(shadowOf(b).getNextStartedActivity());
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(link);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With two history entries, back goes one page back and keeps the screen; the second back
        // finishes it.
        assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(b.isFinishing());
        b.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(b.isFinishing());
    }

    @Test
    public void webPageHandsPaymentAndAppLinksToOtherApps() {
        PublicWebViewActivity a = webPage(new Intent().putExtra("url", AppUtils.serviceChatUrl));
        WebView web = a.findViewById(R.id.webView);
        String loaded = shadowOf(web).getLastLoadedUrl();
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // A payment-scheme link is handed to the system as an ACTION_VIEW intent carrying the same
        // data.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1&package=2"));
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=wx1&package=2", pay.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web,
                "intent://platformapi/startapp?appId=20000067#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end"));
        Intent alipay = shadowOf(a).getNextStartedActivity();
        // An intent: URL is parsed into its scheme and data, marked browsable, and given no
        // explicit component.
        assertEquals("alipays://platformapi/startapp?appId=20000067", alipay.getDataString());
        assertTrue(alipay.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(alipay.getComponent());
        assertTrue(client.shouldOverrideUrlLoading(web,
                "intent://platformapi/startapp#Intent;scheme=alipays;SEL;package=com.eg.android.AlipayGphone;end"));
        // A selector written into the URL is dropped before the intent starts.
        assertNull(shadowOf(a).getNextStartedActivity().getSelector());
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://platformapi/startapp#Intent;S.bad;end"));
        // A URL that does not parse as an intent only shows the failure toast.
        assertEquals("调用失败!", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        // tel: links are swallowed: no activity starts and the page does not change.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
        shadowOf(a.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1&package=2"));
        assertEquals("调用失败!", ShadowToast.getTextOfLatestToast());
    }

    private static Dialog askedLogin() {
        Dialog ask = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing and carry the login prompt, or the test fails here.
        assertTrue(ask.isShowing());
        assertEquals("是否立即前往登录？", ((TextView) ask.findViewById(R.id.tv_dialogmessage)).getText().toString());
        return ask;
    }

    private static XianLuDetails_WebViewActivity webRoute(String url, int collectStatus) {
        // The xianLu extra carries the route that the screen collects; type 3 and the ids match
        // the web route served at id=3.
        XianLuList route = new XianLuList();
        route.setId("3");
        route.setTitle("北海道札幌7日冰雪深度游");
        route.setType(3);
        route.setCollectStatus(collectStatus);
        route.setProductId("3");
        return Robolectric.buildActivity(XianLuDetails_WebViewActivity.class,
                new Intent().putExtra("url", url).putExtra("xianLu", route)).setup().get();
    }

    private static PublicWebViewActivity webPage(Intent intent) {
        return Robolectric.buildActivity(PublicWebViewActivity.class, intent).setup().get();
    }

    private static XianLuDetailsActivity details(String id) {
        XianLuDetailsActivity a = Robolectric.buildActivity(XianLuDetailsActivity.class,
                new Intent().putExtra("xlId", id)).setup().get();
        // Returns only once no state layer shows, that is, once the route's data has arrived.
        Backend.waitFor(() -> layer(a).isEmpty());
        return a;
    }

    private static ListView collections() {
        MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        // Waits until the list's first reply has been handled, whether it shows rows or the empty
        // layer.
        Backend.waitFor(() -> !LOADING.equals(layer(a)));
        return a.findViewById(R.id.lv_main);
    }

    private static void toggle(Activity a, String expected) {
        a.findViewById(R.id.layout_collect).performClick();
        // Waits for the label to change, since the toggle takes effect only when the reply
        // arrives.
        Backend.waitFor(() -> expected.equals(text(a, R.id.tv_collect)));
    }

    private static View visibleLayer(Activity a) {
        ViewGroup frame = a.findViewById(R.id.easyLayout_main);
        // Only the first four children of easyLayout_main are state layers; returns null when none
        // of them is visible.
        for (int i = 0; i < 4; i++)
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE)
                return frame.getChildAt(i);
        return null;
    }

    private static String layer(Activity a) {
        ViewGroup l = (ViewGroup) visibleLayer(a);
        // Returns the text of the visible layer's last child, or the empty string when the content
        // is showing.
        return l == null ? "" : ((TextView) l.getChildAt(l.getChildCount() - 1)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int row, int id) {
        // Builds a fresh row view from the adapter instead of reading one already on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a, Class<?> target) {
        // Removes the oldest unread started intent and checks its target class.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(target.getName(), i.getComponent().getClassName());
        return i;
    }
}
