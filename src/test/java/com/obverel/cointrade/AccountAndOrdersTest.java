/*
 * Robolectric tests that drive the app's login, itinerary, order details, deposit, "me" page and
 * settings screens against a local stub server. Each test usually logs in through the real login
 * screen with the SMS code the stub recorded, creates orders by posting straight to the backend,
 * then builds activities and inspects views, toasts, dialogs and started intents. Network replies
 * arrive on the app's executor threads, so every check that depends on them goes through
 * Backend.waitFor, which idles the main looper until the condition holds. The static counter gives
 * each login a different phone number, so one test's user never collides with another's.
 */
package com.obverel.cointrade;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obverel.cointrade.activity.AgreementActivity;
import com.obverel.cointrade.activity.LoginActivity;
import com.obverel.cointrade.activity.MainActivity;
import com.obverel.cointrade.activity.PayMoneyActivity;
import com.obverel.cointrade.activity.PublicWebViewActivity;
import com.obverel.cointrade.activity.destination.ItineraryFragment;
import com.obverel.cointrade.activity.destination.OrderListFragment;
import com.obverel.cointrade.activity.details.ProjectDetailsActivity;
import com.obverel.cointrade.activity.my.AboutMeActivity;
import com.obverel.cointrade.activity.my.MyCollectActivity;
import com.obverel.cointrade.activity.my.MyMessageActivity;
import com.obverel.cointrade.activity.my.SetActivity;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.Consumer;
import com.obverel.cointrade.customview.dialog.ConfirmDialog;
import com.obverel.cointrade.customview.dialog.PriceHintDialog;
import com.obverel.cointrade.database.ConsumerDao;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.VersionUpdater;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountAndOrdersTest {
    /**
     * Seeds the phone suffix from the clock modulo 5,000,000, so the value always fits the seven
     * digits "%07d" pads to, and a rerun in the same JVM starts at a different user; sendCode
     * increments it once per code sent.
     */
    private static int seq = (int) (System.nanoTime() % 5000000);
    private StubServer server;
    private Context ctx;

    @Before
    public void setUp() {
        // Called before every test because server() also re-points the proxy port, undoing any
        // earlier Backend.offline().
        server = Backend.server();
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loginWithSmsCodeStoresUserAndClosesLogin() {
        // Walks the whole login flow: opening the agreement, sending a code, the disabled phone
        // field during the countdown, logging in, and the stored user afterwards.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_lookAgreement).performClick();
        Intent agreement = shadowOf(login).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        Activity text = Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get();
        assertTrue(text(text, R.id.tvAgreementText).startsWith("服务协议"));

        String phone = sendCode(login);
        assertEquals("获取短信验证码成功,请留意短信提醒.", ShadowToast.getTextOfLatestToast());
        assertTrue(text(login, R.id.btn_getVerifyCode).endsWith("秒后重获"));
        assertFalse(login.findViewById(R.id.et_phone).isEnabled());
        enterCodeAndLogIn(login, server.lastSmsCode(phone));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Login opened from the app's start must replace the stack with the main screen, which
        // these two flags combined ask for.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
        assertTrue(login.isFinishing());
        Consumer stored = new ConsumerDao(ctx).loadConsumer();
        // The nickname the server assigns is a fixed prefix plus the last four digits of the
        // 11-digit phone; with phone 13900012345, substring(7) gives "2345".
        assertEquals("用户" + phone.substring(7), stored.getNickName());
        assertEquals(phone, stored.getPhone());
        // The stored record and the in-memory consumer must agree on id and token, because the
        // application reloads the consumer from ConsumerDao on start.
        assertEquals(AppApplication.consumer.getId(), stored.getId());
        assertFalse(stored.getToken().isEmpty());
        assertEquals(AppApplication.consumer.getToken(), stored.getToken());
    }

    @Test
    public void itineraryListsOrdersByStatusAndOpensDetailsOrPayment() throws Exception {
        logIn();
        // Route "1" yields an order with a quote that can be paid; null leaves route_id out, which
        // yields the awaiting-customization order.
        String sn = reserve("1");
        String custom = reserve(null);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.relayout_xingcheng).performClick();
        // Waits until the visible OrderListFragment exists and its adapter holds both orders,
        // since the list fills only after the request returns.
        Backend.waitFor(() -> orders(main) != null && orders(main).getAdapter().getCount() == 2);
        ListView list = orders(main);
        View booked = row(list, sn), await = row(list, custom);
        assertEquals("待预订", text(booked, R.id.tv_oderState));
        assertEquals("北京-东京", text(booked, R.id.tv_title));
        // The date text reflects the start_date and end_date that reserve() posts.
        assertEquals("起始日期：2030-5-1至2030-5-6", text(booked, R.id.tv_time));
        assertEquals("人数：3人", text(booked, R.id.tv_peopleNum));
        // The people count of 3 is the sum of adult 2, children 1 and baby 0 from reserve().
        assertEquals("( 2成人,1儿童 )", text(booked, R.id.tv_peopleHint));
        assertTrue(booked.findViewById(R.id.btn_pay).isEnabled());
        assertEquals("待定制", text(await, R.id.tv_oderState));
        booked.findViewById(R.id.layout_lookDetails).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sn, next.getStringExtra("order_sn"));
        booked.findViewById(R.id.btn_pay).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(PayMoneyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sn, next.getStringExtra("order_sn"));
        // the "booked" sub-tab asks for status 2: none yet, so its no-data view offers booking
        main.findViewById(R.id.btn_orderedList).performClick();
        // Waits for the booking button inside the empty view to be shown, because an empty adapter
        // alone would also hold before the reply arrives.
        Backend.waitFor(() -> orders(main) != null && fragment(main, OrderListFragment.class).getView()
                .findViewById(R.id.btn_yuding).isShown());
        assertEquals(0, orders(main).getAdapter().getCount());
        // a new view of the itinerary page shows and marks the list of its current tab
        main.findViewById(R.id.btn_allList).performClick();
        ItineraryFragment itinerary = fragment(main, ItineraryFragment.class);
        // Detaching and reattaching recreates the fragment's view, the path that must restore and
        // highlight the selected tab.
        main.getSupportFragmentManager().beginTransaction().detach(itinerary).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(itinerary).commitNow();
        Backend.waitFor(() -> orders(main) != null && orders(main).getAdapter().getCount() == 2);
        // The selected tab is recognised by its text colour, not by a selected state.
        assertEquals(ctx.getResources().getColor(R.color.blue_0498ff),
                ((TextView) main.findViewById(R.id.btn_allList)).getCurrentTextColor());
    }

    @Test
    public void orderDetailsShowPicturesFeaturesStepsPricesAndPay() throws Exception {
        logIn();
        String sn = reserve("1");
        // The order number reaches the details screen only through the "order_sn" extra, the same
        // key the itinerary's intents carry.
        ProjectDetailsActivity d = Robolectric.buildActivity(ProjectDetailsActivity.class,
                new Intent(ctx, ProjectDetailsActivity.class).putExtra("order_sn", sn)).setup().get();
        Backend.waitFor(() -> text(d, R.id.tv_sn).equals("订单号：" + sn));
        assertEquals("￥6999x2", text(d, R.id.tv_adult));
        assertEquals("￥4899x1", text(d, R.id.tv_child));
        assertEquals("—", text(d, R.id.tv_baby));
        // The total is adults plus children at the quoted prices: 6999 × 2 + 4899 × 1 = 18897;
        // babies show a dash because the order has none.
        assertEquals("￥18897", text(d, R.id.tv_allPrice));
        assertTrue(text(d, R.id.tv_userNeedHint).contains("张三"));
        int pictures = ((ViewPager) d.findViewById(R.id.vp_banner)).getAdapter().getCount();
        assertTrue(pictures > 0);
        // One indicator dot is added per banner picture, so the dot row's child count must equal
        // the pager's page count.
        assertEquals(pictures, ((android.view.ViewGroup) d.findViewById(R.id.ly_vpdian)).getChildCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_xcts).getVisibility());
        assertEquals(2, ((ViewPager) d.findViewById(R.id.vp_pic)).getAdapter().getCount());
        // Sets the step list's expected length for the route quoted as "1".
        assertEquals(6, ((ListView) d.findViewById(R.id.lv_main)).getAdapter().getCount());
        d.findViewById(R.id.btn_lookPriceHint).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof PriceHintDialog && hint.isShowing());
        assertTrue(((TextView) hint.findViewById(R.id.tv_feeContent)).getText().length() > 0);
        assertTrue(((TextView) hint.findViewById(R.id.tv_feeNoContent)).getText().length() > 0);
        d.findViewById(R.id.btn_payMoney).performClick();
        Intent pay = shadowOf(d).getNextStartedActivity();
        assertEquals(PayMoneyActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(sn, pay.getStringExtra("order_sn"));
    }

    @Test
    public void depositShowsAmountAndBankAccountToCopy() throws Exception {
        logIn();
        String sn = reserve("1");
        PayMoneyActivity p = Robolectric.buildActivity(PayMoneyActivity.class,
                new Intent(ctx, PayMoneyActivity.class).putExtra("order_sn", sn)).setup().get();
        // Waits on the amount text because the bank details are filled by the same reply.
        Backend.waitFor(() -> text(p, R.id.tv_money).equals("￥3779元"));
        assertEquals("示例银行北京分行", text(p, R.id.tv_bankName));
        assertEquals("示例国际旅行社有限公司", text(p, R.id.tv_name));
        assertEquals("6222 0000 0000 0000 000", text(p, R.id.tv_bankCode));
        assertTrue(text(p, R.id.tv_backHint).length() > 0);
        ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copy button puts its own field on the clipboard, so reading the primary clip after
        // each click shows which text it copied.
        p.findViewById(R.id.btn_copy_code).performClick();
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("6222 0000 0000 0000 000", clip.getPrimaryClip().getItemAt(0).getText().toString());
        p.findViewById(R.id.btn_copy_khh).performClick();
        assertEquals("示例银行北京分行", clip.getPrimaryClip().getItemAt(0).getText().toString());
        p.findViewById(R.id.btn_copy_name).performClick();
        assertEquals("示例国际旅行社有限公司", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void mePageAsksLoginThenShowsUserAndLinks() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.relayout_my).performClick();
        // A zero-length idle runs the tab switch's pending main-looper work without advancing the
        // clock.
        Backend.idleFor(0);
        assertEquals("无疆行者", text(main, R.id.tv_nickName));
        main.findViewById(R.id.layout_collect).performClick();
        // Logged out, the collect link shows a confirm dialog whose right button leads to login
        // instead of opening the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The me page starts login with request code 200, which tells the login screen to return a
        // result rather than open the main screen.
        assertEquals(200, login.getIntExtra("requestCode", 0));
        // logging in from there returns to the caller instead of opening a new main screen
        c.pause();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        String phone = sendCode(screen);
        enterCodeAndLogIn(screen, server.lastSmsCode(phone));
        assertEquals(200, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Overwriting the in-memory nickname makes the wait below prove that resuming reloads the
        // user from the server rather than showing the cached value.
        AppApplication.consumer.setNickName("旧昵称");
        c.resume();
        Backend.waitFor(() -> text(main, R.id.tv_nickName).equals("用户" + phone.substring(7)));
        assertEquals(MyMessageActivity.class, opened(main, R.id.layout_meMessage));
        assertEquals(MyCollectActivity.class, opened(main, R.id.layout_collect));
        assertEquals(SetActivity.class, opened(main, R.id.layout_set));
        main.findViewById(R.id.layout_server).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), chat.getComponent().getClassName());
        // The service link opens the shared web view with the chat address from AppUtils, passed
        // in the "url" extra.
        assertEquals(AppUtils.serviceChatUrl, chat.getStringExtra("url"));
        main.findViewById(R.id.layout_xingcheng).performClick();
        Backend.idleFor(0);
        assertTrue(fragment(main, ItineraryFragment.class).isVisible());
    }

    @Test
    public void settingsAboutMessagesUpdateAndLogout() {
        String phone = logIn();
        // Clearing the cached config lets the wait below see the config that this start fetched.
        AppApplication.configMessage = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the silent check at start still asks when a newer version exists
        Backend.waitFor(() -> AppApplication.configMessage != null && ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog atStart = ShadowDialog.getLatestDialog();
        // The left button declines, leaving no dialog in the way of the later steps.
        atStart.findViewById(R.id.btn_left).performClick();
        main.findViewById(R.id.relayout_my).performClick();
        Backend.idleFor(0);
        main.findViewById(R.id.layout_meMessage).performClick();
        Activity msg = Robolectric.buildActivity(MyMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("用户" + phone.substring(7), text(msg, R.id.tv_nickName));
        main.findViewById(R.id.layout_set).performClick();
        SetActivity set = Robolectric.buildActivity(SetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("V1.0", text(set, R.id.tv_version));
        assertEquals("400-000-0000", text(set, R.id.tv_serverCode));
        set.findViewById(R.id.layout_aboutWuJiang).performClick();
        Activity about = Robolectric.buildActivity(AboutMeActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        assertEquals("总部地址：北京市朝阳区示例路1号", text(about, R.id.tv_address));
        assertEquals("客服邮箱：service@backend.example", text(about, R.id.tv_email));
        // the server offers a newer version: ask, confirm, download with progress, hand to the installer
        set.findViewById(R.id.layout_version).performClick();
        // The comparison with atStart ensures the dialog found is the one this click opened, not
        // the one left from start-up.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != atStart && ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) ask.findViewById(R.id.tv_dialogtitle)).getText().toString());
        assertEquals("是否更新到V" + StubServer.versionName + "？", ((TextView) ask.findViewById(R.id.tv_dialogmessage)).getText().toString());
        ask.findViewById(R.id.btn_right).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在下载新版本...", ((TextView) progress.findViewById(R.id.iv_actionWaitTitle)).getText().toString());
        // The progress dialog closes when the download ends, so its closing marks the moment to
        // look for the installer intent.
        Backend.waitFor(() -> !progress.isShowing());
        Intent install = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The stub serves a 48 × 1024 = 49,152-byte package, and the whole body must land in the
        // cache directory under update.apk.
        assertEquals(48 * 1024, new File(set.getCacheDir(), "update.apk").length());
        // logout: confirm, the server ends the session, the stored user is cleared and login opens
        set.findViewById(R.id.btn_quitLogin).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出账户?", ((TextView) confirm.findViewById(R.id.tv_dialogmessage)).getText().toString());
        confirm.findViewById(R.id.btn_right).performClick();
        // The settings screen finishes only after the logout reply, so waiting for that orders the
        // checks that follow.
        Backend.waitFor(set::isFinishing);
        assertEquals(0, AppApplication.consumer.getId());
        // Logout clears both the in-memory consumer and the stored record; id 0 marks no user in
        // each.
        assertEquals(0, new ConsumerDao(ctx).loadConsumer().getId());
        Intent login = shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // After logout the login screen starts a new task and clears the old one, so back cannot
        // return to logged-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    @Test
    public void loginInputChecksSayWhatIsMissingAndCountdownEnds() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each check sets only the phone field and reads the latest toast, so the order matters:
        // the code-required message appears only while no code has been sent.
        assertEquals("请输入手机号码!", clickFor(a, R.id.btn_getVerifyCode, ""));
        assertEquals("手机号码格式有误!", clickFor(a, R.id.btn_getVerifyCode, "12345678901"));
        assertEquals("你还没有输入手机号码", clickFor(a, R.id.btn_login, ""));
        assertEquals("你输入的号码格式不正确!", clickFor(a, R.id.btn_login, "1380013800"));
        assertEquals("请先获取验证码!", clickFor(a, R.id.btn_login, "13800138000"));
        String phone = sendCode(a);
        assertEquals("验证码不能为空!", clickFor(a, R.id.btn_login, phone));
        // A second code request during the countdown shows a reminder instead of sending again.
        assertEquals("请留意短信提醒...", clickFor(a, R.id.btn_getVerifyCode, phone));
        String code = server.lastSmsCode(phone);
        // Picks a six-digit code that is sure to differ from the real one, so the server rejects
        // the login.
        enterCodeAndLogIn(a, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppApplication.consumer.getId());
        // Advancing the looper clock by 61 seconds runs the countdown to its end, which restores
        // the button text and re-enables both controls.
        Backend.idleFor(61000);
        assertEquals("重获验证码", text(a, R.id.btn_getVerifyCode));
        assertTrue(a.findViewById(R.id.et_phone).isEnabled() && a.findViewById(R.id.btn_getVerifyCode).isEnabled());
    }

    @Test
    public void signIsTheBackendsHashOfPhoneAndAction() {
        // Fixed expected values pin the sign the backend checks for each phone and action; a null
        // phone gives the empty string.
        assertEquals("6a8db3a2", AppUtils.generateSign("13800138000", "sendsms"));
        assertEquals("742f288f", AppUtils.generateSign("13800138000", "login"));
        assertEquals("", AppUtils.generateSign(null, "login"));
    }

    @Test
    public void loginSurvivesRestartAndLoggedOutSettingsOfferLogin() {
        logIn();
        Consumer before = AppApplication.consumer;
        // Replacing the consumer with a blank one and rerunning the application's onCreate shows
        // the user comes back from ConsumerDao, not from memory.
        AppApplication.consumer = new Consumer();
        ((Application) ctx).onCreate();
        assertEquals(before.getId(), AppApplication.consumer.getId());
        assertEquals(before.getToken(), AppApplication.consumer.getToken());
        assertEquals(before.getNickName(), AppApplication.consumer.getNickName());
        // With the stored user removed, a restart leaves the blank consumer with id 0.
        new ConsumerDao(ctx).clearConsumers();
        ((Application) ctx).onCreate();
        assertEquals(0, AppApplication.consumer.getId());
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.btn_quitLogin).performClick();
        Intent login = shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logged out, the settings screen's logout button opens login with request code 20 instead
        // of confirming a logout.
        assertEquals(20, login.getIntExtra("requestCode", 0));
    }

    @Test
    public void versionCheckUpToDateToastsOnlyWhenAsked() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        int offered = StubServer.versionCode;
        // Makes the stub offer the app's own version so no update exists; the finally block
        // restores the shared static field for later tests.
        StubServer.versionCode = AppUtils.getVersionCode();
        try {
            // Argument 0 runs the silent check, which must not toast when up to date.
            new VersionUpdater(set).checkVersion(0);
            ThreadPoolExecutor requests = (ThreadPoolExecutor) AppApplication.executor;
            // The silent check leaves nothing on screen, so completion is detected by the executor
            // having finished every task submitted to it.
            Backend.waitFor(() -> requests.getCompletedTaskCount() == requests.getTaskCount());
            assertNotEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
            // Clicking the version row runs the check on request, which toasts up to date and
            // shows no dialog.
            set.findViewById(R.id.layout_version).performClick();
            Backend.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            StubServer.versionCode = offered;
        }
    }

    @Test
    public void unquotedOrderCannotBePaidAndPaymentNeedsAnOrder() throws Exception {
        logIn();
        String sn = reserve(null);
        ProjectDetailsActivity d = Robolectric.buildActivity(ProjectDetailsActivity.class,
                new Intent(ctx, ProjectDetailsActivity.class).putExtra("order_sn", sn)).setup().get();
        Backend.waitFor(() -> text(d, R.id.tv_sn).equals("订单号：" + sn));
        // An order without a quote disables payment and hides the pictures section.
        assertFalse(d.findViewById(R.id.btn_payMoney).isEnabled());
        assertEquals(View.GONE, d.findViewById(R.id.layout_xcts).getVisibility());
        PayMoneyActivity p = Robolectric.buildActivity(PayMoneyActivity.class,
                new Intent(ctx, PayMoneyActivity.class).putExtra("order_sn", sn)).setup().get();
        // The deposit screen reports that an unquoted order needs no deposit and then shows its
        // retry layer.
        Backend.waitFor(() -> "订单尚未报价,暂无需支付定金".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(p, "获取数据失败，点击重试"));
        // Without an "order_sn" extra the deposit screen goes straight to the retry layer.
        PayMoneyActivity none = Robolectric.buildActivity(PayMoneyActivity.class).setup().get();
        assertTrue(shown(none, "获取数据失败，点击重试"));
        ProjectDetailsActivity noOrder = Robolectric.buildActivity(ProjectDetailsActivity.class,
                new Intent(ctx, ProjectDetailsActivity.class).putExtra("order_sn", "none")).setup().get();
        Backend.waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(noOrder, "获取数据失败，点击重试"));
        // Feeds a success reply with null data straight into the details screen's callback, which
        // must also fall back to the retry layer.
        d.onSuccess("", "User/orderDetail2", "{\"code\":200,\"msg\":\"ok\",\"data\":null}");
        assertTrue(shown(d, "获取数据失败，点击重试"));
    }

    // ---- helpers ----

    private String sendCode(LoginActivity a) {
        // Builds an 11-digit number from "1390" and the seven-digit counter, for example 1390 and
        // 0012345 give 13900012345.
        String phone = "1390" + String.format("%07d", seq++);
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        a.findViewById(R.id.btn_getVerifyCode).performClick();
        // The code button turns disabled when the countdown starts, which marks that the server
        // accepted the request.
        Backend.waitFor(() -> !a.findViewById(R.id.btn_getVerifyCode).isEnabled());
        return phone;
    }

    private static void enterCodeAndLogIn(LoginActivity a, String code) {
        ((EditText) a.findViewById(R.id.et_validateCode)).setText(code);
        a.findViewById(R.id.btn_login).performClick();
        // Returns on either outcome, a logged-in consumer with an id above zero or the wrong-code
        // toast, so callers can test both.
        Backend.waitFor(() -> AppApplication.consumer.getId() > 0 || "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Logs in a fresh user and returns the phone, which tests use to predict the nickname.
     */
    private String logIn() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String phone = sendCode(a);
        enterCodeAndLogIn(a, server.lastSmsCode(phone));
        return phone;
    }

    private static String clickFor(LoginActivity a, int button, String phone) {
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        a.findViewById(button).performClick();
        // Reads whatever toast is latest, so the caller's expectation holds only if this click
        // shows a toast.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Creates an order by posting to the backend directly, outside the app; it needs a logged-in
     * consumer for the token and returns the order_sn from the reply's data object.
     */
    private static String reserve(String routeId) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("token", AppApplication.consumer.getToken()).add("device", "2")
                .add("phone", "13900000000").add("contact", "张三").add("origin", "北京").add("destination", "东京")
                .add("start_date", "2030-5-1").add("end_date", "2030-5-6").add("adult", "2").add("children", "1").add("baby", "0");
        if (routeId != null)
            form.add("route_id", routeId);
        Request request = new Request.Builder().url(AppUtils.apiBaseUrl + "User/reserve").post(form.build()).build();
        // A JSON error or a reply without data throws, failing the test at the point of creation.
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new JSONObject(body).getJSONObject("data").getString("order_sn");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole fragment tree, children included, and returns the first visible fragment
     * of the type, or null while none is shown yet.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : Backend.fragments(main.getSupportFragmentManager()))
            if (type.isInstance(f) && f.isVisible())
                return type.cast(f);
        return null;
    }

    private static ListView orders(MainActivity main) {
        OrderListFragment f = fragment(main, OrderListFragment.class);
        // Null until the fragment and its view exist, which lets waitFor conditions call this
        // before the tab has loaded.
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_main);
    }

    private static View row(ListView list, String sn) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row for each
            // position, so rows can be inspected without the list laying them out.
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.tv_no).equals("订单号：" + sn))
                return row;
        }
        // Failing here names the missing order instead of a later null failure.
        throw new AssertionError("no row for " + sn);
    }

    private static Class<?> opened(Activity from, int link) {
        from.findViewById(link).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // Resolves the started component to its class so tests can compare classes directly.
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean shown(Activity a, String layerText) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches views whose text contains layerText; only the first match's
        // visibility decides the result.
        a.getWindow().getDecorView().findViewsWithText(found, layerText, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty() && found.get(0).isShown();
    }
}
