/*
 * Robolectric tests of the custom-trip flow. Departure and destination cities, a date range and
 * head counts are chosen on the custom tab or on the route booking screen. Then the step-two
 * contact form reserves the trip and opens the itinerary. Activities are driven by hand: a click
 * records the started Intent, the test builds the target activity from that Intent, and
 * receiveResult passes the picker's result back to the screen that opened it. Helpers find
 * fragments and shown dialogs, find a calendar day's view through reflection on getDate, and
 * compute dates relative to today so the expected labels follow the clock.
 */
package com.obverel.cointrade;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.obverel.cointrade.activity.MainActivity;
import com.obverel.cointrade.activity.UserDestineActivity;
import com.obverel.cointrade.activity.custommade.CustomMadeHintActivity;
import com.obverel.cointrade.activity.custommade.CustomMade_SelectStartPathActivity;
import com.obverel.cointrade.activity.custommade.CustomMade_SelectTargetCityActivity;
import com.obverel.cointrade.activity.custommade.Dingzhi_SecondStepActivity;
import com.obverel.cointrade.activity.destination.DingzhiFragment;
import com.obverel.cointrade.activity.destination.ItineraryFragment;
import com.obverel.cointrade.activity.destination.OrderListFragment;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.City;
import com.obverel.cointrade.customview.dialog.ConfirmDialog;
import com.obverel.cointrade.customview.dialog.DateRangeDialog;
import com.obverel.cointrade.customview.dialog.PeopleCountDialog;
import com.obverel.cointrade.util.AppUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomTripTest {
    /**
     * Phone number of the logged-in user, also typed into the step-two form as a correctly
     * formatted contact number.
     */
    private static final String PHONE = "13900000909";

    @Before
    public void setUp() {
        // Each test starts with the backend online, no located address and fine-location
        // permission already granted.
        Backend.server();
        AppApplication.addressLocation = null;
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Drives the whole first step through real pickers and dialogs, then checks every extra handed
     * to step two.
     */
    @Test
    public void customTabPicksCitiesDatesPeopleAndOpensStepTwo() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // customTab switches MainActivity to the custom fragment and returns that fragment's root
        // view, where the step-one controls live.
        View root = customTab(main);
        root.findViewById(R.id.btn_home).performClick();
        Intent ask = shadowOf(main).getNextStartedActivity();
        // The picker is built from the recorded Intent, so it gets exactly the extras the fragment
        // sent.
        CustomMade_SelectStartPathActivity start = Robolectric.buildActivity(CustomMade_SelectStartPathActivity.class, ask).setup().get();
        AdapterView<?> hot = start.findViewById(R.id.gd_city);
        Backend.waitFor(() -> hot.getAdapter().getCount() > 0);
        // Six recommended departure cities load; tapping position 1 sets the picker's result.
        assertEquals(6, hot.getAdapter().getCount());
        tap(hot, 1);
        // The finished picker's result code and Intent are handed to main, as the framework would
        // do on return.
        shadowOf(main).receiveResult(ask, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
        assertEquals("上海", text(root, R.id.btn_home));

        root.findViewById(R.id.btn_toCity).performClick();
        ask = shadowOf(main).getNextStartedActivity();
        CustomMade_SelectTargetCityActivity target = Robolectric.buildActivity(CustomMade_SelectTargetCityActivity.class, ask).setup().get();
        AdapterView<?> tj = target.findViewById(R.id.gd_tjcity);
        Backend.waitFor(() -> tj.getAdapter().getCount() > 0);
        // Two taps on the recommended-destination grid choose two cities, and after confirm the
        // button shows their names joined by a hyphen.
        tap(tj, 1);
        tap(tj, 3);
        target.findViewById(R.id.btn_confirm).performClick();
        shadowOf(main).receiveResult(ask, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
        assertEquals("东京-曼谷", text(root, R.id.btn_toCity));

        root.findViewById(R.id.layout_time).performClick();
        // Start two days ahead, end four days ahead; both ends are counted, so 2, 3 and 4 give 3
        // days, and only the start date carries the year.
        CalendarDay from = day(2), to = day(4);
        pickDays(shown(DateRangeDialog.class), from, to);
        assertEquals(from.getYear() + "/" + md(from, "/") + "  -  " + md(to, "/") + "    3天", text(root, R.id.tv_time));
        root.findViewById(R.id.layout_people).performClick();
        PeopleCountDialog people = shown(PeopleCountDialog.class);
        // The count dialog opens at one adult, so adding one child gives one adult and one child.
        people.findViewById(R.id.iv_childPople_add).performClick();
        people.findViewById(R.id.btn_ok).performClick();
        assertEquals("1成人, 1儿童", text(root, R.id.tv_people));

        // Submit passes every choice to step two; dates there use hyphens in place of the slashes
        // in the summary.
        root.findViewById(R.id.btn_submit).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Dingzhi_SecondStepActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("上海", next.getStringExtra("startCityStr"));
        assertEquals("东京-曼谷", next.getStringExtra("targetCityStr"));
        assertEquals(from.getYear() + "-" + md(from, "-"), next.getStringExtra("startTime"));
        assertEquals(to.getYear() + "-" + md(to, "-"), next.getStringExtra("endTime"));
        assertEquals(1, next.getIntExtra("bigPopleNum", -1));
        assertEquals(1, next.getIntExtra("childPopleNum", -1));
        assertEquals(0, next.getIntExtra("babyPopleNum", -1));
    }

    @Test
    public void routeBookingKeepsRouteAndDestination() throws Exception {
        logIn();
        // The route_id and destination arrive as extras, so only departure, dates and people are
        // left to choose on this screen.
        UserDestineActivity a = Robolectric.buildActivity(UserDestineActivity.class,
                new Intent().putExtra("route_id", "3").putExtra("targetCityStr", "巴黎")).setup().get();
        assertEquals("巴黎", text(a.getWindow().getDecorView(), R.id.btn_toCity));
        a.findViewById(R.id.btn_submit).performClick();
        // Checks run in order, departure first and then dates; each failure shows only a toast.
        assertEquals("请选择出发城市", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_home).performClick();
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomMade_SelectStartPathActivity.class.getName(), ask.getComponent().getClassName());
        // Returns code 200 with a City under startCity, the same shape the departure picker
        // produces in departureSearchFiltersCities.
        shadowOf(a).receiveResult(ask, 200, new Intent().putExtra("startCity", city("成都")));
        assertEquals("成都", text(a.getWindow().getDecorView(), R.id.btn_home));
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择起始日期", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.layout_time).performClick();
        pickDays(shown(DateRangeDialog.class), day(3), day(5));
        a.findViewById(R.id.layout_people).performClick();
        // Pressing OK on the untouched dialog accepts its default of one adult.
        shown(PeopleCountDialog.class).findViewById(R.id.btn_ok).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Dingzhi_SecondStepActivity.class.getName(), next.getComponent().getClassName());
        // route_id and the preset destination reach step two unchanged, next to the departure that
        // was picked.
        assertEquals("3", next.getStringExtra("route_id"));
        assertEquals("巴黎", next.getStringExtra("targetCityStr"));
        assertEquals("成都", next.getStringExtra("startCityStr"));
    }

    @Test
    public void stepTwoReservesAndOpensItinerary() {
        logIn();
        // Config is cleared and fetched again through MainActivity; the form's four hotel entries
        // match the four hotel types in that config, and mainCtl is kept to deliver a later
        // intent.
        AppApplication.configMessage = null;
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(() -> AppApplication.configMessage != null);
        // stepTwo(2) sends two adults and one baby, which the backend accepts.
        Dingzhi_SecondStepActivity form = Robolectric.buildActivity(Dingzhi_SecondStepActivity.class, stepTwo(2)).setup().get();
        assertEquals("定制", ((TextView) form.findViewById(R.id.btn_topTitleBack)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_hotel).getVisibility());
        AdapterView<?> hotels = form.findViewById(R.id.gd_hotel);
        assertEquals(4, hotels.getAdapter().getCount());
        tap(hotels, 1);
        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) form.findViewById(R.id.et_hint)).setText("要海景房");
        // The counter shows typed length over the 140 limit; the note has four characters.
        assertEquals("4/140", ((TextView) form.findViewById(R.id.tv_hintNum)).getText().toString());
        form.findViewById(R.id.btn_submit).performClick();
        // After success the form finishes, shows a toast and starts an Intent that carries
        // showMainFragmentCode 1004.
        Backend.waitFor(form::isFinishing);
        assertEquals("提交成功,旅行顾问会尽快与您联系", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(1004, next.getIntExtra("showMainFragmentCode", 0));
        // newIntent delivers that Intent to the existing MainActivity, which switches to the
        // itinerary fragment and its order list.
        mainCtl.newIntent(next);
        Backend.idleFor(0);
        MainActivity main = mainCtl.get();
        assertTrue(fragment(main, ItineraryFragment.class).isVisible());
        OrderListFragment list = fragment(main, OrderListFragment.class);
        assertTrue(list.isVisible());
        AdapterView<?> rows = list.getView().findViewById(R.id.lv_main);
        // The order list loads asynchronously; its first row must mention the destination that
        // step two sent.
        Backend.waitFor(() -> rows.getAdapter().getCount() > 0);
        assertTrue(texts(rows.getAdapter().getView(0, null, (ViewGroup) rows)).contains("东京"));
    }

    @Test
    public void hintPageLeadsToCustomTab() {
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        // Tapping the hint starts CustomMadeHintActivity; main then moves to the first tab, so the
        // custom fragment is hidden before the hint returns.
        customTab(main).findViewById(R.id.tv_dingzhiHint).performClick();
        main.findViewById(R.id.relayout_first).performClick();
        Backend.idleFor(0);
        assertFalse(fragment(main, DingzhiFragment.class).isVisible());
        CustomMadeHintActivity hint = Robolectric.buildActivity(CustomMadeHintActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The hint's button finishes the hint and starts main again; delivering that Intent
        // through newIntent makes the custom tab visible once more.
        hint.findViewById(R.id.btn_goAction).performClick();
        assertTrue(hint.isFinishing());
        mainCtl.newIntent(shadowOf(hint).getNextStartedActivity());
        Backend.idleFor(0);
        assertTrue(fragment(main, DingzhiFragment.class).isVisible());
    }

    @Test
    public void stepOneNeedsLoginThenSaysWhatIsMissing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = customTab(main);
        // Without a login, submit opens a ConfirmDialog and runs no field checks, so no
        // missing-field toast appears.
        root.findViewById(R.id.btn_submit).performClick();
        assertNotNull(shown(ConfirmDialog.class));
        assertNotEquals("请选择出发城市", ShadowToast.getTextOfLatestToast());
        // After login, the checks report in order: departure, destination, dates, then people.
        logIn();
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择出发城市", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.btn_home).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 200, new Intent().putExtra("startCity", city("北京")));
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.btn_toCity).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 200,
                new Intent().putExtra("selectCityList", new ArrayList<>(Arrays.asList(city("东京")))));
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择起始日期", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.layout_time).performClick();
        pickDays(shown(DateRangeDialog.class), day(2), day(3));
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择人数", ShadowToast.getTextOfLatestToast());
        // No activity has been started while any check still fails.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Reopening the destination picker sends the one chosen city back under selectCityList, so
        // earlier picks are kept.
        root.findViewById(R.id.btn_toCity).performClick();
        List<?> again = (List<?>) shadowOf(main).getNextStartedActivity().getSerializableExtra("selectCityList");
        assertEquals(1, again.size());
    }

    @Test
    public void stepTwoChecksContactThenShowsServerRefusal() {
        logIn();
        // Zero adults with one baby passes the local checks but is refused by the backend.
        Dingzhi_SecondStepActivity form = Robolectric.buildActivity(Dingzhi_SecondStepActivity.class, stepTwo(0)).setup().get();
        // Contact checks run in order: name, phone present, then phone format.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写联系人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_name)).setText("李四");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        EditText phone = form.findViewById(R.id.et_phone);
        // An 11-digit number that starts with 12 fails the format check, while PHONE passes it.
        phone.setText("12900000000");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("你输入的号码格式不正确!", ShadowToast.getTextOfLatestToast());
        EditText notes = form.findViewById(R.id.et_hint);
        // new char[150] is filled with '\0', so replace gives 150 'x' characters; the field keeps
        // 140, and the counter reads 140/140.
        notes.setText(new String(new char[150]).replace('\0', 'x'));
        assertEquals(140, notes.getText().length());
        assertEquals("140/140", ((TextView) form.findViewById(R.id.tv_hintNum)).getText().toString());
        phone.setText(PHONE);
        form.findViewById(R.id.btn_submit).performClick();
        // The refusal arrives asynchronously as a toast; the form stays open and starts nothing.
        Backend.waitFor(() -> "至少需要一位成人".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void dateDialogNeedsTwoDaysAndRefusesPastDays() throws Exception {
        UserDestineActivity a = Robolectric.buildActivity(UserDestineActivity.class).setup().get();
        a.findViewById(R.id.layout_time).performClick();
        DateRangeDialog d = shown(DateRangeDialog.class);
        // idleFor(100) lets the calendar lay out its day views before any of them is searched.
        Backend.idleFor(100);
        TextView picked = d.findViewById(R.id.tv_selectTime);
        // OK with no day picked, and later with only a start day, shows a toast and leaves the
        // dialog open.
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择出发和返程日期", ShadowToast.getTextOfLatestToast());
        CalendarDay first = day(1);
        dayView(d, first).performClick();
        assertEquals(md(first, "月") + "日—", picked.getText().toString());
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择返程日期", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // Runs only after the 1st of the month, so yesterday falls in the month already shown.
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 1) {
            // With a start day chosen, tapping yesterday leaves the label unchanged; a second tap
            // clears it, and OK then asks for both dates again.
            dayView(d, day(-1)).performClick();
            assertEquals(md(first, "月") + "日—", picked.getText().toString());
            dayView(d, day(-1)).performClick();
            assertEquals("", picked.getText().toString());
            d.findViewById(R.id.btn_ok).performClick();
            assertEquals("请选择出发和返程日期", ShadowToast.getTextOfLatestToast());
        }
        // Nothing was confirmed, so the screen keeps its placeholder text.
        assertEquals("请选择出行日期", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void dateDialogTakesTodayAsTheFirstDay() throws Exception {
        UserDestineActivity a = Robolectric.buildActivity(UserDestineActivity.class).setup().get();
        a.findViewById(R.id.layout_time).performClick();
        DateRangeDialog d = shown(DateRangeDialog.class);
        Backend.idleFor(100);
        // Today is accepted as the start; today to two days ahead gives 3 days.
        CalendarDay today = day(0), to = day(2);
        dayView(d, today).performClick();
        assertEquals(md(today, "月") + "日—", ((TextView) d.findViewById(R.id.tv_selectTime)).getText().toString());
        dayView(d, to).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals(today.getYear() + "/" + md(today, "/") + "  -  " + md(to, "/") + "    3天", text(a.getWindow().getDecorView(), R.id.tv_time));
    }

    @Test
    public void peopleDialogRefusesZeroAndKeepsCounts() {
        UserDestineActivity a = Robolectric.buildActivity(UserDestineActivity.class).setup().get();
        a.findViewById(R.id.layout_people).performClick();
        PeopleCountDialog d = shown(PeopleCountDialog.class);
        // Two subtractions from the default single adult reach zero and stay there; the child
        // count also stays at zero.
        d.findViewById(R.id.iv_bigPople_subtract).performClick();
        d.findViewById(R.id.iv_bigPople_subtract).performClick();
        d.findViewById(R.id.iv_childPople_subtract).performClick();
        assertEquals("0", ((TextView) d.findViewById(R.id.tv_bigPopleNum)).getText().toString());
        assertEquals("0", ((TextView) d.findViewById(R.id.tv_childPopleNum)).getText().toString());
        d.findViewById(R.id.btn_ok).performClick();
        // An all-zero total is refused and the dialog stays open; a single baby is enough to close
        // it.
        assertEquals("人数不能为0！", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        d.findViewById(R.id.iv_babyPople_add).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals("0成人, 1婴儿", ((TextView) a.findViewById(R.id.tv_people)).getText().toString());
        // Reopening shows the same dialog object, and it still holds the previous counts.
        a.findViewById(R.id.layout_people).performClick();
        assertEquals("1", ((TextView) d.findViewById(R.id.tv_babyPopleNum)).getText().toString());
    }

    @Test
    public void destinationsAreLimitedToFive() {
        CustomMade_SelectTargetCityActivity a = Robolectric.buildActivity(CustomMade_SelectTargetCityActivity.class).setup().get();
        AdapterView<?> cities = a.findViewById(R.id.gd_city), chosen = a.findViewById(R.id.gd_selectCitys);
        // The test waits until the second country tab is visible before tapping, because that tab
        // appears only once the city data has loaded.
        Backend.waitFor(() -> a.findViewById(R.id.rbt_title02).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals("你还没有选择目的地", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.rbt_title02).performClick();
        assertEquals("日本全境", ((TextView) a.findViewById(R.id.tv_countryName)).getText().toString());
        // Four cities plus the country name itself fill five picks; after switching country in
        // lv_country, one more city is refused with the limit toast.
        for (int i = 0; i < 4; i++)
            tap(cities, i);
        a.findViewById(R.id.tv_countryName).performClick();
        tap(a.findViewById(R.id.lv_country), 1);
        tap(cities, 0);
        assertEquals("最多选择5个城市", ShadowToast.getTextOfLatestToast());
        assertEquals(5, chosen.getAdapter().getCount());
        // Removing the first pick frees a slot, and the new city goes to the end, so the
        // whole-country entry ends at index 3 and the new city at index 4.
        tap(chosen, 0);
        tap(cities, 0);
        assertEquals(5, chosen.getAdapter().getCount());
        a.findViewById(R.id.btn_confirm).performClick();
        List<?> result = (List<?>) shadowOf(a).getResultIntent().getSerializableExtra("selectCityList");
        assertEquals("曼谷", ((City) result.get(4)).getName());
        assertEquals("日本全境", ((City) result.get(3)).getName());
    }

    @Test
    public void departureSearchFiltersCities() {
        // A current city is passed in; while the search field holds text, the matches replace the
        // recommended list.
        CustomMade_SelectStartPathActivity a = Robolectric.buildActivity(CustomMade_SelectStartPathActivity.class,
                new Intent().putExtra("startCity", city("上海"))).setup().get();
        AdapterView<?> found = a.findViewById(R.id.lv_city);
        EditText search = a.findViewById(R.id.et_name);
        Backend.waitFor(() -> ((AdapterView<?>) a.findViewById(R.id.gd_city)).getAdapter().getCount() > 0);
        search.setText("州");
        // The one-character search finds four cities; an unknown name shows a not-found message,
        // and whitespace counts as empty and brings the recommended list back.
        assertEquals(4, found.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.layout_recommendCityList).getVisibility());
        search.setText("纽约");
        assertTrue(texts(a.findViewById(R.id.easyLayout_search)).contains("未找到相关城市信息"));
        search.setText(" ");
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_recommendCityList).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.easyLayout_search).getVisibility());
        search.setText("苏");
        // Tapping a match finishes the picker with code 200 and the City under startCity.
        tap(found, 0);
        assertEquals(200, shadowOf(a).getResultCode());
        assertEquals("苏州", ((City) shadowOf(a).getResultIntent().getSerializableExtra("startCity")).getName());
    }

    @Test
    public void cityPickersOfferARetryWhenTheServerRefusesTheList() {
        String refused = "{\"code\":500,\"msg\":\"系统繁忙\"}";
        CustomMade_SelectTargetCityActivity target = Robolectric.buildActivity(CustomMade_SelectTargetCityActivity.class).setup().get();
        // onSuccess is called directly with a code-500 body; the msg is toasted and a retry layer
        // replaces the list.
        target.onSuccess("1", AppUtils.apiBaseUrl + "Publics/getAllCity", refused);
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(target.findViewById(R.id.easyLayout_main)).contains("获取数据失败，点击重试"));
        CustomMade_SelectStartPathActivity start = Robolectric.buildActivity(CustomMade_SelectStartPathActivity.class).setup().get();
        start.onSuccess("1", AppUtils.apiBaseUrl + "Publics/getChinaCity", refused);
        assertTrue(texts(start.findViewById(R.id.easyLayout_main)).contains("获取数据失败，点击重试"));
    }

    /**
     * Backend.logIn returns an activity whose next started Intent is cleared here, and toasts are
     * reset so later toast checks see only this test's messages.
     */
    private static void logIn() {
        shadowOf(Backend.logIn(PHONE)).getNextStartedActivity();
        ShadowToast.reset();
    }

    /**
     * Fixed future dates and one baby, with the number of adults chosen by the caller so tests can
     * reach the backend's at-least-one-adult check.
     */
    private static Intent stepTwo(int adults) {
        return new Intent().putExtra("startCityStr", "北京").putExtra("targetCityStr", "东京").putExtra("startTime", "2031-5-1")
                .putExtra("endTime", "2031-5-6").putExtra("bigPopleNum", adults).putExtra("babyPopleNum", 1);
    }

    private static View customTab(MainActivity main) {
        main.findViewById(R.id.relayout_dingzhi).performClick();
        Backend.idleFor(0);
        return fragment(main, DingzhiFragment.class).getView();
    }

    /**
     * Returns the first fragment of the wanted type from Backend.fragments; if none is found the
     * test fails with an AssertionError.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : Backend.fragments(main.getSupportFragmentManager()))
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Searches from the newest dialog back, so a reopened dialog wins over an older one of the
     * same type; dialogs no longer showing are skipped.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--)
            if (type.isInstance(all.get(i)) && all.get(i).isShowing()) return type.cast(all.get(i));
        return null;
    }

    /**
     * Picks a start day and an end day, confirms, and requires the dialog to close.
     */
    private static void pickDays(DateRangeDialog d, CalendarDay from, CalendarDay to) throws Exception {
        Backend.idleFor(100);
        dayView(d, from).performClick();
        dayView(d, to).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
    }

    /**
     * Moves the calendar to the day's month without animation and waits for layout before
     * searching; if the view is missing, the test fails and names the day.
     */
    private static View dayView(DateRangeDialog d, CalendarDay day) throws Exception {
        ((MaterialCalendarView) d.findViewById(R.id.calendarView)).setCurrentDate(day, false);
        Backend.idleFor(100);
        View v = find(d.findViewById(R.id.calendarView), day);
        assertNotNull("no day " + day, v);
        return v;
    }

    /**
     * Matches views by the simple class name DayView, reads each one's date through reflection on
     * getDate, and skips hidden day views.
     */
    private static View find(View v, CalendarDay day) throws Exception {
        if (v.getClass().getSimpleName().equals("DayView") && v.getVisibility() == View.VISIBLE) {
            Method date = v.getClass().getMethod("getDate");
            date.setAccessible(true);
            return day.equals(date.invoke(v)) ? v : null;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), day);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Calendar.add rolls over month and year, so offsets near a month's end still give a valid
     * day.
     */
    private static CalendarDay day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return CalendarDay.from(c);
    }

    /**
     * Adds one to getMonth() because that month counts from zero, while the screen's labels count
     * from one.
     */
    private static String md(CalendarDay d, String sep) {
        return (d.getMonth() + 1) + sep + d.getDay();
    }

    private static City city(String name) {
        City c = new City();
        c.setName(name);
        return c;
    }

    /**
     * Clicks the row view the adapter builds, which is not attached to the list, so only listeners
     * set inside getView fire and not the AdapterView's item listener.
     */
    private static void tap(AdapterView<?> list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Joins visible TextView texts depth-first with a | after each one; hidden subtrees add
     * nothing, so contains checks see only what is shown.
     */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }
}
