/*
 * Robolectric tests of app-wide behaviour: the config that MainActivity fetches and caches, the
 * located departure city, how the session ends, the network-error layer with its retry, multipart
 * posting and image compression. The static fields configMessage, addressLocation and consumer on
 * AppApplication outlive a single activity. For that reason setUp and tearDown both call
 * Backend.server() and reset those fields. The login helper saves a Consumer through ConsumerDao
 * and reloads it into AppApplication.consumer, so the stored user and the in-memory user agree
 * before a screen runs. The text and visibleText helpers read views from activities, dialogs and
 * decor trees.
 */
package com.obverel.cointrade;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obverel.cointrade.activity.LoginActivity;
import com.obverel.cointrade.activity.MainActivity;
import com.obverel.cointrade.activity.UserCommentMoreActivity;
import com.obverel.cointrade.activity.my.AboutMeActivity;
import com.obverel.cointrade.activity.my.MyCollectActivity;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.Consumer;
import com.obverel.cointrade.database.ConsumerDao;
import com.obverel.cointrade.database.JsonMessageDao;
import com.obverel.cointrade.httprequest.ImageCompressor;
import com.obverel.cointrade.httprequest.MultipartHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ResponseHandler;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    /**
     * Context given to every DAO, so the test reads the same stored data that the screens wrote.
     */
    private Application app;

    @Before
    public void setUp() {
        // Called before the statics are reset, so each test starts with the backend online even if
        // the previous test called Backend.offline().
        Backend.server();
        app = RuntimeEnvironment.getApplication();
        // Clearing configMessage lets tests wait for MainActivity to set it again; a fresh
        // Consumer has id 0, which these tests treat as logged out.
        AppApplication.configMessage = null;
        AppApplication.addressLocation = null;
        AppApplication.consumer = new Consumer();
    }

    @After
    public void tearDown() {
        // The same reset after the test, so no logged-in consumer or cached config carries into
        // the next test through the statics.
        Backend.server();
        AppApplication.configMessage = null;
        AppApplication.addressLocation = null;
        AppApplication.consumer = new Consumer();
    }

    @Test
    public void mainPostsConfigKeepsAndCachesIt() throws Exception {
        // setup() takes the activity through create, start and resume, but the config request is
        // asynchronous, so the test polls until configMessage is set.
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(() -> AppApplication.configMessage != null);
        // The same payload must also be stored under configMessageKey, because the offline test
        // depends on reading it back from there.
        JSONObject cached = new JSONObject(new JsonMessageDao(app).loadJson("configMessageKey"));
        assertEquals("400-000-0000", cached.getJSONObject("data").getString("service"));
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        assertEquals("联系电话：400-000-0000", text(about, R.id.tv_phone));
        assertEquals("客服邮箱：service@backend.example", text(about, R.id.tv_email));
    }

    @Test
    public void startWithoutServerReadsCachedConfig() {
        // The first launch fills the cache; clearing configMessage and going offline means the
        // second launch can only restore it from the cached JSON.
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(() -> AppApplication.configMessage != null);
        AppApplication.configMessage = null;
        Backend.offline();
        Robolectric.buildActivity(MainActivity.class).setup();
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        assertEquals("总部地址：北京市朝阳区示例路1号", text(about, R.id.tv_address));
        // Four hotel types come from the cached config; the step-two form test expects the same
        // count in its hotel grid.
        assertEquals(4, AppApplication.configMessage.getHotelTypes().size());
    }

    @Test
    public void locatedCityIsDefaultDepartureCity() {
        // The test supplies permission, an enabled network provider and a last-known fix at 23.13,
        // 113.32, and waits for MainActivity to set addressLocation from it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(23.13);
        here.setLongitude(113.32);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor(() -> AppApplication.addressLocation != null);
        // btn_home lives on the custom tab, so the test switches tabs and lets queued work run
        // before reading the button.
        main.findViewById(R.id.relayout_dingzhi).performClick();
        Backend.idleFor(0);
        assertEquals("广州市", ((Button) main.findViewById(R.id.btn_home)).getText().toString());
    }

    @Test
    public void expiredSessionLogsOutAndOffersLogin() {
        // Stores a consumer whose token the backend is expected to reject, then opens a screen
        // that makes an authenticated request.
        login("stale-token");
        MyCollectActivity screen = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Both the in-memory consumer and the one reloaded from ConsumerDao drop to id 0, so the
        // logout is written to storage and not only to memory.
        assertEquals(0, AppApplication.consumer.getId());
        assertEquals(0, new ConsumerDao(app).loadConsumer().getId());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否立即前往登录？", text(dialog, R.id.tv_dialogmessage));
        // The dialog's right button starts LoginActivity and passes 200 in the requestCode extra.
        dialog.findViewById(R.id.btn_right).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(200, next.getIntExtra("requestCode", 0));
    }

    @Test
    public void code408EndsSessionOtherCodesKeepIt() {
        login("token");
        AboutMeActivity screen = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        // handleResponseCode returns the code parsed from the JSON; with 400 the consumer stays at
        // id 1 in memory and in storage, and no dialog appears.
        assertEquals(400, ResponseHandler.handleResponseCode(screen, "{\"code\":400,\"msg\":\"x\",\"data\":null}"));
        assertEquals(1, AppApplication.consumer.getId());
        assertEquals(1, new ConsumerDao(app).loadConsumer().getId());
        assertNull(ShadowDialog.getLatestDialog());
        // Only 408 clears the session in both places and opens the login prompt, whose message
        // differs from the one in the stale-token case.
        assertEquals(408, ResponseHandler.handleResponseCode(screen, "{\"code\":408,\"msg\":\"x\",\"data\":null}"));
        assertEquals(0, AppApplication.consumer.getId());
        assertEquals(0, new ConsumerDao(app).loadConsumer().getId());
        assertEquals("登陆状态异常.是否立即前往登录？", text(ShadowDialog.getLatestDialog(), R.id.tv_dialogmessage));
    }

    @Test
    public void networkFailureShowsErrorLayerWhoseRetryReloads() throws Exception {
        // With the backend offline, the first load fails: a toast appears, and an error layer with
        // a retry line is added to the decor view.
        Backend.offline();
        UserCommentMoreActivity screen = Robolectric.buildActivity(UserCommentMoreActivity.class).setup().get();
        Backend.waitFor(() -> visibleText(screen.getWindow().getDecorView(), "网络连接失败，点击重试") != null);
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // The backend comes back before the tap; the click goes to the retry text's parent
        // container, and the list must then fill.
        Backend.server();
        ((View) visibleText(screen.getWindow().getDecorView(), "网络连接失败，点击重试").getParent()).performClick();
        ListView list = screen.findViewById(R.id.lv_main);
        Backend.waitFor(() -> list.getAdapter().getCount() > 0);
        // visibleText returns null when any ancestor is hidden, so this confirms the error layer
        // went away after the reload.
        assertNull(visibleText(screen.getWindow().getDecorView(), "网络连接失败，点击重试"));
    }

    @Test
    public void multipartPostSendsFieldsAndAnswersOnCallerThread() {
        String phone = "13912345678";
        String[] reply = new String[1];
        Looper[] on = new Looper[1];
        // The callback records the reply and the looper it ran on; one-element arrays let the
        // anonymous class hand values back to the test.
        MultipartHttpSender sender = new MultipartHttpSender(new MultipartHttpSender.RequestCallback() {
            @Override
            public void onFailure(String id, String url, RequestFailureCode code) {
                // A failure stores the enum name, so it also ends the wait below and then fails
                // the code-200 check with that name as the message.
                reply[0] = code.name();
                on[0] = Looper.myLooper();
            }

            @Override
            public void onSuccess(String id, String url, String response) {
                reply[0] = response;
                on[0] = Looper.myLooper();
            }
        });
        ArrayMap<String, Object> fields = new ArrayMap<>();
        fields.put("phone", phone);
        fields.put("type", "login");
        // The sign is computed by AppUtils.generateSign from the phone and the action name
        // sendsms.
        fields.put("sign", AppUtils.generateSign(phone, "sendsms"));
        sender.postAsync("Publics/sendSms", fields);
        Backend.waitFor(() -> reply[0] != null);
        assertTrue(reply[0], reply[0].contains("\"code\":200"));
        // Both callbacks record Looper.myLooper(), so this proves the answer was delivered on the
        // main thread.
        assertSame(Looper.getMainLooper(), on[0]);
        // The backend holds an SMS code for this phone, which shows that the posted fields reached
        // it.
        assertNotNull(Backend.server().lastSmsCode(phone));
    }

    @Test
    public void imageCompressorGivesNullForNoPathOrNoPicture() throws Exception {
        // as on a device, the decoder gives null for a file that holds no picture
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Two inputs must both give null: a null path, and a file named .jpg that holds only text
        // bytes.
        ImageCompressor compressor = new ImageCompressor();
        assertNull(compressor.compressImage(null, 200, 1080));
        File note = File.createTempFile("note", ".jpg");
        Files.write(note.toPath(), "not a picture".getBytes());
        assertNull(compressor.compressImage(note.getPath(), 200, 1080));
    }

    /**
     * Saving and then reloading through ConsumerDao makes AppApplication.consumer exactly what
     * storage holds, so checks on memory and storage start in step.
     */
    private void login(String token) {
        Consumer c = new Consumer();
        c.setId(1);
        c.setToken(token);
        c.setPhone("13800138000");
        new ConsumerDao(app).saveConsumer(c);
        AppApplication.consumer = new ConsumerDao(app).loadConsumer();
    }

    /**
     * Finds the id in a Dialog, and otherwise casts the owner to an Activity; any other owner, or
     * a view that is not a TextView, throws ClassCastException.
     */
    private static String text(Object owner, int id) {
        View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((android.app.Activity) owner).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Depth-first search for a visible TextView whose text matches exactly; a hidden view ends the
     * search of its whole subtree, so text under a GONE layer counts as absent.
     */
    private static TextView visibleText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = visibleText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
