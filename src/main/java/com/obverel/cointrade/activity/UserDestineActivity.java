/*
 * First step of a custom-trip request: it collects a start city, a date range and traveller
 * counts, then opens the second step. The target city and route id come only from the launching
 * intent. The start city defaults to the app's located city and can be replaced through a picker
 * started for result. The date and people dialogs call back into this activity, which stores the
 * values in fields. Submit is allowed only when the consumer id is nonzero; goToSecondStep then
 * validates those fields before forwarding them.
 */
package com.obverel.cointrade.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.custommade.CustomMadeHintActivity;
import com.obverel.cointrade.activity.custommade.CustomMade_SelectStartPathActivity;
import com.obverel.cointrade.activity.custommade.Dingzhi_SecondStepActivity;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.City;
import com.obverel.cointrade.customview.dialog.DateRangeDialog;
import com.obverel.cointrade.customview.dialog.DateRangeDialog.OnDaysSelectedListener;
import com.obverel.cointrade.customview.dialog.PeopleCountDialog;
import com.obverel.cointrade.customview.dialog.PeopleCountDialog.OnPeopleSelectedListener;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ToastUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.List;

/**
 * 用户订制
 *
 */
public class UserDestineActivity extends BaseActivity implements OnClickListener, OnPeopleSelectedListener, OnDaysSelectedListener {

    private PeopleCountDialog peoplePopup;
    private DateRangeDialog calendarPopup;

    /**
     * Set only from the launching intent's "targetCityStr" extra; no control in this activity
     * changes it.
     */
    private String targetCity;
    private String startDate;
    private String endDate;

    private City startCity;
    /**
     * Holds the launching intent at first and is then overwritten by each outgoing intent.
     */
    private Intent intent;

    private int bigCount;
    private int childCount;
    private int babyCount;

    private String routeId;

    /**
     * Tags the start-city picker launch so onActivityResult can tell its reply apart.
     */
    private final int requestCode = 19;// 请求码

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_userdestine);

        intent = getIntent();
        routeId = intent.getStringExtra("route_id");
        targetCity = intent.getStringExtra("targetCityStr");

        initViews();

        calendarPopup = new DateRangeDialog(this);
        calendarPopup.setOnDaysSelectedListener(this);

        peoplePopup = new PeopleCountDialog(this);
        peoplePopup.setOnPeopleSelectedListener(this);
    }

    private void initViews() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        findViewById(R.id.layout_time).setOnClickListener(this);
        findViewById(R.id.layout_people).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.tv_dingzhiHint).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        // Without a located address, startCity stays null, and submission stops at the start-city
        // check.
        if (AppApplication.addressLocation != null) {
            startCity = new City();
            startCity.setName(AppApplication.addressLocation.getCity());
            ((Button) findViewById(R.id.btn_home)).setText(AppApplication.addressLocation.getCity());
        }

        if (!TextUtils.isEmpty(targetCity)) {
            ((Button) findViewById(R.id.btn_toCity)).setText(targetCity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home:
                intent = new Intent(UserDestineActivity.this, CustomMade_SelectStartPathActivity.class);
                intent.putExtra("startCity", startCity);
                startActivityForResult(intent, requestCode);
                break;

            case R.id.btn_topTitleBack:
                finish();
                break;

            case R.id.tv_dingzhiHint:
                // 定制
                intent = new Intent(UserDestineActivity.this, CustomMadeHintActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_people:
                peoplePopup.show();
                break;

            case R.id.layout_time:
                // The same row opens the calendar dialog or, if it is already open, closes it.
                if (calendarPopup.isShowing()) {
                    calendarPopup.dismiss();
                } else {
                    calendarPopup.show();
                }
                break;

            case R.id.btn_submit:
                // A consumer id of 0 is treated as not logged in, so the login dialog is shown
                // instead of moving on.
                if (AppApplication.consumer.getId() == 0) {
                    AppUtils.showLoginDialog(this, "", 200);
                } else {
                    goToSecondStep();
                }
                break;
        }
    }

    @Override
    public void onDaysSelected(List<CalendarDay> days) {
        // Text is shown only for two or more days. Months are zero-based, so each gets 1 added (4
        // prints as 5). The format is year/month/day, then month/day of the last day, then the
        // count of days.
        if (days != null && days.size() > 1) {
            String str = days.get(0).getYear() + "/" + (days.get(0).getMonth() + 1) + "/" + days.get(0).getDay() + "  -  "
                    + (days.get(days.size() - 1).getMonth() + 1) + "/" + days.get(days.size() - 1).getDay() + "    " + days.size() + "天";
            ((TextView) findViewById(R.id.tv_time)).setText(str);
        }

        // Both ends use year-month-day with the same month shift; with a single day, startDate and
        // endDate are equal.
        startDate = days.get(0).getYear() + "-" + (days.get(0).getMonth() + 1) + "-" + days.get(0).getDay();
        endDate = days.get(days.size() - 1).getYear() + "-" + (days.get(days.size() - 1).getMonth() + 1) + "-" + days.get(days.size() - 1).getDay();
    }

    @Override
    public void onPeopleSelected(int bigCount, int childCount, int babyCount) {
        // Adults are always printed, even at 0, while children and infants appear only when
        // positive. For example, (2, 1, 0) shows "2成人, 1儿童".
        StringBuffer buffer = new StringBuffer();
        buffer.append(bigCount).append("成人");
        if (childCount > 0) {
            buffer.append(", ").append(childCount).append("儿童");
        }
        if (babyCount > 0) {
            buffer.append(", ").append(babyCount).append("婴儿");
        }

        ((TextView) findViewById(R.id.tv_people)).setText(buffer.toString());

        this.bigCount = bigCount;
        this.childCount = childCount;
        this.babyCount = babyCount;
    }

    private void goToSecondStep() {
        if (startCity == null) {
            ToastUtils.showToast("请选择出发城市");
            return;
        }

        if (TextUtils.isEmpty(targetCity)) {
            ToastUtils.showToast("请选择目的地");
            return;
        }

        if (TextUtils.isEmpty(startDate)) {
            ToastUtils.showToast("请选择起始日期");
            return;
        }

        // The request goes ahead if any one of the three counts is nonzero.
        if (bigCount == 0 && childCount == 0 && babyCount == 0) {
            ToastUtils.showToast("请选择人数");
            return;
        }

        // Forwards the validated values, with the start city as a name string and the route id
        // taken unchanged from the launch intent.
        intent = new Intent(UserDestineActivity.this, Dingzhi_SecondStepActivity.class);
        intent.putExtra("startCityStr", startCity.getName());
        intent.putExtra("targetCityStr", targetCity);
        intent.putExtra("startTime", startDate);
        intent.putExtra("endTime", endDate);
        intent.putExtra("bigPopleNum", bigCount);
        intent.putExtra("childPopleNum", childCount);
        intent.putExtra("babyPopleNum", babyCount);
        intent.putExtra("route_id", routeId);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 出发路径请求结果
        if (requestCode == this.requestCode && data != null) {
            startCity = (City) data.getSerializableExtra("startCity");
            ((TextView) findViewById(R.id.btn_home)).setText(startCity.getName());
        }
    }

}
