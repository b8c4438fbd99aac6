/*
 * Collects the contact details for a custom or reserved trip request and posts them, together with
 * the trip data the previous step put in the Intent. initLayout reads the extras and copies any
 * configured hotel types, then initViews wires the form. A press on submit runs submit, which
 * checks the name and phone, builds the parameters, shows a loading dialog and posts
 * asynchronously. onSuccess or onFailure then closes the dialog, and a successful reservation
 * returns to MainActivity. The hotel choice reaches this class through onOrderAction from the grid
 * adapter, and onTextChanged caps the remark at 140 characters.
 */
package com.obverel.cointrade.activity.custommade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.BaseActivity;
import com.obverel.cointrade.activity.MainActivity;
import com.obverel.cointrade.adapter.OrderActionListener;
import com.obverel.cointrade.ui.adapter.HotelSelectAdapter;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.customview.ScorllViewGridView;
import com.obverel.cointrade.customview.dialog.LoadingDialog;
import com.obverel.cointrade.httprequest.MultipartHttpSender;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *
 * Description:  预约/定制 第二步
 *
 */
public class Dingzhi_SecondStepActivity extends BaseActivity implements TextWatcher, View.OnClickListener, OrderActionListener, MultipartHttpSender.RequestCallback {
	private EditText mNameEdit, mPhoneEdit, mMoneyEdit, mHintEdit;
	private ScorllViewGridView mHotelGv;
	private HotelSelectAdapter mAdapter;
	private TextView mHintLengThTV;
	/**
	 * The same path is used for posting and for matching the response URL with contains in
	 * onSuccess.
	 */
	private String reserveUrl = "User/reserve";//提交预约/定制需求
	private LoadingDialog loadingDialog;
	private OkHttpSender httpRequest = new OkHttpSender(this);// 网络请求
	/**
	 * hoteltype stays null until a hotel cell reports a selection, and submit only sends it when
	 * it is non-empty.
	 */
	private String hoteltype, startCity, targetCity, startTime, endTime,route_id;
	/**
	 * intoType 0 labels the back button 定制 and any other value labels it 预约. Each count is 0 when
	 * its extra is missing.
	 */
	private int bigPople, childPople, babyPople,intoType;// 成人数量, 儿童数量, 婴儿数量
	/**
	 * Positions reported by the hotel adapter index into this list.
	 */
	private ArrayList<String> hotelTypes;

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dingzhi_secondstep);
		Intent intent = getIntent();
		intoType = intent.getIntExtra("intoType",0);
		startCity = intent.getStringExtra("startCityStr");// 起点
		targetCity = intent.getStringExtra("targetCityStr");// 目的地
		startTime = intent.getStringExtra("startTime");// 出发
		endTime = intent.getStringExtra("endTime");// 结束
		bigPople = intent.getIntExtra("bigPopleNum", 0);// 成人
		childPople = intent.getIntExtra("childPopleNum", 0);// 儿童
		babyPople = intent.getIntExtra("babyPopleNum", 0);// 婴儿
		route_id = intent.getStringExtra("route_id");
		hotelTypes = new ArrayList<>();
		// When configMessage is null or has no hotel types, the list stays empty and the hotel
		// section is never made visible.
		if(AppApplication.configMessage!=null && !AppApplication.configMessage.getHotelTypes().isEmpty()) {
			hotelTypes.addAll(AppApplication.configMessage.getHotelTypes());
		}
		// This must run after hotelTypes is filled, because initViews decides from its size
		// whether to show the hotel grid.
		initViews();
	}

	private void initViews() {
		Button back = (Button) findViewById(R.id.btn_topTitleBack);
		back.setOnClickListener(this);
		mHotelGv = (ScorllViewGridView) findViewById(R.id.gd_hotel);
		mNameEdit = (EditText) findViewById(R.id.et_name);
		mPhoneEdit = (EditText) findViewById(R.id.et_phone);
		mMoneyEdit = (EditText) findViewById(R.id.et_money);
		mHintEdit = (EditText) findViewById(R.id.et_hint);
		mHintEdit.addTextChangedListener(this);
		mHintLengThTV = (TextView) findViewById(R.id.tv_hintNum);
		Button submit = (Button) findViewById(R.id.btn_submit);
		submit.setOnClickListener(this);

		if(intoType==0){
			back.setText("定制");
		}else{
			back.setText("预约");
		}

		if(!hotelTypes.isEmpty()) {
			findViewById(R.id.layout_hotel).setVisibility(View.VISIBLE);
			// The activity is passed as the OrderActionListener, so a tap on a hotel cell calls
			// onOrderAction.
			mAdapter = new HotelSelectAdapter(this, hotelTypes, this);
			mHotelGv.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_topTitleBack:
				finish();
				break;
			case R.id.btn_submit:
				submit();
				break;
		}
	}

	private void submit() {

		// An empty name shows a toast and returns before any parameter is built or a request is
		// sent.
		if (!TextUtils.isEmpty(mNameEdit.getText().toString())) {

		} else {
			ToastUtils.showToast("请填写联系人姓名");
			return;
		}
		String name = mNameEdit.getText().toString();
		String phone = "";
		if (!TextUtils.isEmpty(mPhoneEdit.getText().toString())) {
			phone = mPhoneEdit.getText().toString();
			// A non-empty phone must also pass AppUtils.isValidPhone, otherwise nothing is posted.
			if (!AppUtils.isValidPhone(phone)) {
				ToastUtils.showToast("你输入的号码格式不正确!");
				return;
			}
		} else {
			ToastUtils.showToast("请填写手机号码");
			return;
		}
		// Capacity 15 covers the 11 keys always sent plus the 4 optional ones (budget, hotel,
		// remark, route_id).
		ArrayMap<String, Object> params = new ArrayMap<String, Object>(15);
		params.put("token", AppApplication.consumer.getToken());
		params.put("device", 2);
		params.put("phone", phone);
		params.put("contact", name);
		params.put("origin", startCity);
		params.put("destination", targetCity);
		params.put("start_date", startTime);
		params.put("end_date", endTime);
		params.put("adult", bigPople);
		params.put("children", childPople);
		params.put("baby", babyPople);

		// Budget, hotel, remark and route_id are only added when non-empty, so the server gets no
		// key for them rather than an empty value.
		if (!TextUtils.isEmpty(mMoneyEdit.getText().toString())) {
			params.put("budget", mMoneyEdit.getText().toString());
		}
		if (!TextUtils.isEmpty(hoteltype)) {
			params.put("hotel", hoteltype);
		}
		if (!TextUtils.isEmpty(mHintEdit.getText().toString())) {
			params.put("remark", mHintEdit.getText().toString());
		}
		if(!TextUtils.isEmpty(route_id)){
			params.put("route_id",route_id);
		}
		// The dialog is created on the first submit and reused on later ones.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, false);
			loadingDialog.setMessage("请稍后...");
		}
		loadingDialog.show();
		httpRequest.postAsync(reserveUrl, params);
	}

	// 网络请求成功
	@Override
	public void onSuccess(String requestId, String url, String response) {
		// The dialog is dismissed before the code check, so it also closes when the server reports
		// an error.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Any code other than 200 shows the parsed error message and leaves the form open for
		// another try.
		if (ResponseHandler.handleResponseCode(this, response) != 200) {
			ToastUtils.showToast(ResponseHandler.parseErrorMessage(response));
			return;
		}
		if (url.contains(reserveUrl)) {
			try {
				JSONObject reserveObject = new JSONObject(response);
				String msg = reserveObject.getString("msg");
				ToastUtils.showToast(msg);
				Intent intent = new Intent(this, MainActivity.class);
				// CLEAR_TOP removes the activities above an existing MainActivity, and finish
				// below drops this form so Back cannot return to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("showMainFragmentCode", 1004);
				intent.putExtra("showXingChengCode", 1002);
				startActivity(intent);
				finish();
			} catch (Exception e) {
			}
		}
	}

	// 请求失败
	@Override
	public void onFailure(String requestId, String url, RequestFailureCode code) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		AppUtils.showRequestError(code);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 输入的内容的长度
		String str = mHintEdit.getText().toString();
		if (TextUtils.isEmpty(str)) {
			return;
		}
		// For example, a 25-character remark shows "25/140" in grey.
		mHintLengThTV.setText(str.length() + "/140");
		if (str.length() < 140) {
			mHintLengThTV.setTextColor(getResources().getColor(R.color.black_666666));
		} else {
			// Text over 140 characters, such as a 150-character paste, is cut to its first 140.
			// setText fires this watcher again with exactly 140 characters, which comes back to
			// this branch and shows the red "140/140".
			if (str.length() > 140) {
				mHintEdit.setText(str.substring(0, 140));
			}
			mHintLengThTV.setText("140/140");
			mHintLengThTV.setTextColor(getResources().getColor(R.color.red_f45b53));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onOrderAction(int action, int position) {
		switch (action) {
			case 0:
				// Action 0 is the only case handled. Each pick overwrites the previous hotel type.
				hoteltype = hotelTypes.get(position);
				break;
		}
	}
}
