/*
 * Fragment version of the custom-trip first step. It collects the start city, one or more target
 * cities, a date range and traveller counts, then opens the second step. onCreateView inflates the
 * view, wires the clicks and builds both dialogs with this fragment as their listener. Start and
 * target cities come from pickers launched for result with separate request codes.
 * onActivityResult stores their replies, joining the target names into one string. Submission
 * needs a nonzero consumer id, and goToSecondStep checks every field before forwarding the values.
 */
package com.obverel.cointrade.activity.destination;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.custommade.CustomMadeHintActivity;
import com.obverel.cointrade.activity.custommade.CustomMade_SelectStartPathActivity;
import com.obverel.cointrade.activity.custommade.CustomMade_SelectTargetCityActivity;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 用户订制
 *
 */
public class DingzhiFragment extends Fragment implements OnClickListener, OnPeopleSelectedListener, OnDaysSelectedListener {

    private PeopleCountDialog peoplePopup;
    private DateRangeDialog datePopup;

    private City startCity;
    /**
     * Holds the last list returned by the target picker and sends it back to the picker as
     * "selectCityList" when it is reopened.
     */
    private ArrayList<City> targetCities;

    private String targetCity;
    private String startDate;
    private String endDate;

    private int bigCount;
    private int childCount;
    private int babyCount;

    private Intent intent;

    /**
     * The two codes must differ, because onActivityResult picks its branch by request code alone.
     */
    private final int startPathRequest = 19;// 请求码
    private final int targetCityRequest = 20;// 请求码

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mainpage_dingzhipage, null);

        initViews();

        // Both dialogs are built from the inflated view's context, so they exist only once
        // onCreateView has run.
        datePopup = new DateRangeDialog(rootView.getContext());
        datePopup.setOnDaysSelectedListener(this);

        peoplePopup = new PeopleCountDialog(rootView.getContext());
        peoplePopup.setOnPeopleSelectedListener(this);

        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.layout_time).setOnClickListener(this);
        rootView.findViewById(R.id.layout_people).setOnClickListener(this);
        rootView.findViewById(R.id.btn_home).setOnClickListener(this);
        rootView.findViewById(R.id.btn_toCity).setOnClickListener(this);
        rootView.findViewById(R.id.tv_dingzhiHint).setOnClickListener(this);
        rootView.findViewById(R.id.btn_submit).setOnClickListener(this);

        if (AppApplication.addressLocation != null) {
            startCity = new City();
            startCity.setName(AppApplication.addressLocation.getCity());
            ((Button) rootView.findViewById(R.id.btn_home)).setText(AppApplication.addressLocation.getCity());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_home:
            intent = new Intent(rootView.getContext(), CustomMade_SelectStartPathActivity.class);
            intent.putExtra("startCity", startCity);
            // The fragment's own startActivityForResult is used so the reply comes back to this
            // fragment's onActivityResult.
            startActivityForResult(intent, startPathRequest);
            break;

        case R.id.tv_dingzhiHint:
            // 定制
            intent = new Intent(rootView.getContext(), CustomMadeHintActivity.class);
            // No reply is needed, so the hint screen is started straight from the view's context.
            rootView.getContext().startActivity(intent);
            break;

        case R.id.layout_people:
            peoplePopup.show();
            break;

        case R.id.layout_time:
            if (datePopup.isShowing()) {
                datePopup.dismiss();
            } else {
                datePopup.show();
            }
            break;

        case R.id.btn_toCity:
            intent = new Intent(rootView.getContext(), CustomMade_SelectTargetCityActivity.class);
            // A previous choice is passed only when one exists and is non-empty.
            if (targetCities != null && !targetCities.isEmpty()) {
                intent.putExtra("selectCityList", targetCities);
            }
            startActivityForResult(intent, targetCityRequest);
            break;

        case R.id.btn_submit:
            // A consumer id of 0 means no login, so the login dialog opens instead of validation.
            if (AppApplication.consumer.getId() == 0) {
                AppUtils.showLoginDialog(rootView.getContext(), "", 200);
            } else {
                goToSecondStep();
            }
            break;
        }
    }

    @Override
    public void onDaysSelected(List<CalendarDay> days) {
        // Display text needs at least two days. Months are zero-based, so 1 is added, and the last
        // day is shown without its year, followed by the count of days.
        if (days != null && days.size() > 1) {
            String str = days.get(0).getYear() + "/" + (days.get(0).getMonth() + 1) + "/" + days.get(0).getDay() + "  -  "
                    + (days.get(days.size() - 1).getMonth() + 1) + "/" + days.get(days.size() - 1).getDay() + "    " + days.size() + "天";
            ((TextView) rootView.findViewById(R.id.tv_time)).setText(str);
        }

        // Stored as year-month-day for the next screen; a single selected day gives the same start
        // and end.
        startDate = days.get(0).getYear() + "-" + (days.get(0).getMonth() + 1) + "-" + days.get(0).getDay();
        endDate = days.get(days.size() - 1).getYear() + "-" + (days.get(days.size() - 1).getMonth() + 1) + "-" + days.get(days.size() - 1).getDay();
    }

    @Override
    public void onPeopleSelected(int bigCount, int childCount, int babyCount) {
        // Adults always appear, even at 0, while children and infants are added only when
        // positive. For example, (1, 0, 2) shows "1成人, 2婴儿".
        StringBuffer buffer = new StringBuffer();
        buffer.append(bigCount).append("成人");
        if (childCount > 0) {
            buffer.append(", ").append(childCount).append("儿童");
        }
        if (babyCount > 0) {
            buffer.append(", ").append(babyCount).append("婴儿");
        }

        ((TextView) rootView.findViewById(R.id.tv_people)).setText(buffer.toString());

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

        // Passing needs any one of the three counts to be nonzero.
        if (bigCount == 0 && childCount == 0 && babyCount == 0) {
            ToastUtils.showToast("请选择人数");
            return;
        }

        // Unlike the activity version, no "route_id" extra is added here.
        intent = new Intent(rootView.getContext(), Dingzhi_SecondStepActivity.class);
        intent.putExtra("startCityStr", startCity.getName());
        intent.putExtra("targetCityStr", targetCity);
        intent.putExtra("startTime", startDate);
        intent.putExtra("endTime", endDate);
        intent.putExtra("bigPopleNum", bigCount);
        intent.putExtra("childPopleNum", childCount);
        intent.putExtra("babyPopleNum", babyCount);
        rootView.getContext().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; a non-null data intent under a known request code is enough to
        // apply the reply.
        super.onActivityResult(requestCode, resultCode, data);
        // 目的地城市请求结果
        if (requestCode == this.targetCityRequest && data != null) {
            ArrayList<City> selectedCityList = (ArrayList<City>) data.getSerializableExtra("selectCityList");
            // An empty returned list leaves the previous targets and button text unchanged.
            if (selectedCityList.isEmpty()) {
                return;
            }

            this.targetCities = selectedCityList;
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < selectedCityList.size(); i++) {
                // Every name except the last gets a trailing dash, so [A, B, C] becomes "A-B-C".
                if (i != selectedCityList.size() - 1) {
                    String city = selectedCityList.get(i).getName() + "-";
                    buffer.append(city);
                } else {
                    String city = selectedCityList.get(i).getName();
                    buffer.append(city);
                }
            }

            targetCity = buffer.toString();
            if (!TextUtils.isEmpty(targetCity)) {
                ((Button) rootView.findViewById(R.id.btn_toCity)).setText(targetCity);
            }
        }
        // 出发路径请求结果
        else if (requestCode == this.startPathRequest && data != null) {
            // The returned City replaces the located default, and the start button shows its name.
            startCity = (City) data.getSerializableExtra("startCity");
            ((TextView) rootView.findViewById(R.id.btn_home)).setText(startCity.getName());
        }
    }

}
