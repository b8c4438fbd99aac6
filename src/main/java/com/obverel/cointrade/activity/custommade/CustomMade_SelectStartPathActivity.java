/*
 * Lets the user pick one departure city and hands it back to the caller. It posts a token and
 * device code to fetch the city list, then parses the reply into all cities and, from those, the
 * hot ones shown in a grid. Typing filters all cities by name into a second list that replaces the
 * grid while the box is non-empty. Tapping a city in either list returns it under the extra
 * startCity with result code 200. Both adapters hold the same list objects that parsing and
 * searching fill in place, so a data change only needs a notify call.
 */
package com.obverel.cointrade.activity.custommade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.BaseActivity;
import com.obverel.cointrade.adapter.OrderActionListener;
import com.obverel.cointrade.ui.adapter.SearchCityAdapter;
import com.obverel.cointrade.ui.adapter.StartCityAdapter;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.City;
import com.obverel.cointrade.customview.EasyLayerFrameLayout;
import com.obverel.cointrade.httprequest.MultipartHttpSender;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择定制地址页面
 */
public class CustomMade_SelectStartPathActivity extends BaseActivity implements TextWatcher, View.OnClickListener, OrderActionListener, MultipartHttpSender.RequestCallback {
	
	/**
	 * onSuccess only accepts replies whose URL contains this string, so it must stay part of the
	 * requested path.
	 */
	private String		    requestUrl	 = "Publics/getChinaCity";
	/**
	 * The activity itself is the request callback, so replies come back through onSuccess and
	 * onFailure.
	 */
	private OkHttpSender	httpRequest	 = new OkHttpSender(this);
	private EasyLayerFrameLayout mainLayout;
	private GridView		    cityGridView;	// 热门城市
	private ListView		    cityListView;		// 搜索结果
	private EditText			 searchEditText;
	private EasyLayerFrameLayout  searchLayout;
	private Intent			    resultIntent;
	/**
	 * allCities holds every parsed city; hotCities holds the same City objects for entries with
	 * is_hot 1; searchResults is rebuilt from allCities on each text change.
	 */
	private List<City>		 allCities	    = new ArrayList<>();
	private List<City>		 hotCities	   = new ArrayList<>();
	private List<City>		 searchResults= new ArrayList<>();
	private StartCityAdapter cityAdapter;
	private SearchCityAdapter searchAdapter;
	
	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_custommade_selectstartpath);
		// Holds the launching intent only so the preselected start city can be read; onOrderAction
		// replaces it with a fresh reply intent.
		resultIntent =  getIntent();
		City	startCity =  (City) resultIntent.getSerializableExtra("startCity");
		
		initViews();
		// The adapter gets hotCities itself, not a copy made here, so cities parsed later appear
		// after notifyDataSetChanged; the last argument routes taps to onOrderAction.
		cityAdapter = new StartCityAdapter(this, hotCities, this);
		if (startCity!=null) {
			cityAdapter.setSelectedCity(startCity);
		}
		cityGridView.setAdapter(cityAdapter);
		
		searchAdapter = new SearchCityAdapter(this, searchResults, this);
		cityListView.setAdapter(searchAdapter);
		
		requestCityData();
	}
	
	private void initViews() {
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		cityGridView = (GridView) findViewById(R.id.gd_city);
		cityListView = (ListView) findViewById(R.id.lv_city);
		searchEditText = (EditText) findViewById(R.id.et_name);
		searchEditText.addTextChangedListener(this);
		mainLayout = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
		searchLayout = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_search);

		// The located-city row appears only when the application already has a located address.
		if(AppApplication.addressLocation!=null){
			findViewById(R.id.layout_dingwei).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_dwCity)).setText(AppApplication.addressLocation.getCity());
		}else{
			findViewById(R.id.layout_dingwei).setVisibility(View.GONE);
		}

		// Both error views retry by running the same request again, which shows the loading state
		// first.
		mainLayout.setNetWorkErrorView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCityData();
			}
		});
		mainLayout.setGetDataErrorView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCityData();
			}
		});
		// This message appears when a search matches no city.
		searchLayout.setNoDataContent(0, "未找到相关城市信息");
	}
	
	/**
	 * Shows loading and then posts the token with device 2; the result arrives later in onSuccess
	 * or onFailure.
	 */
	private void requestCityData(){
		mainLayout.showLoading();
		ArrayMap<String, Object> dataMap = new ArrayMap<>(2);
		dataMap.put("token", AppApplication.consumer.getToken());
		dataMap.put("device", 2);
		httpRequest.postAsync(requestUrl, dataMap);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_topTitleBack:
				finish();
				break;
		}
	}
	
	/**
	 * Action 0 takes the city at index in hotCities, the grid's list, and action 1 takes it from
	 * searchResults. Either way, the chosen City goes back under startCity with result code 200.
	 */
	@Override
	public void onOrderAction(int actionCode, int index) {
		switch (actionCode){
			case 0:
				resultIntent = new Intent();
				resultIntent.putExtra("startCity", hotCities.get(index));
				setResult(200, resultIntent);
				finish();
				break;
			case 1:
				resultIntent = new Intent();
				resultIntent.putExtra("startCity", searchResults.get(index));
				setResult(200, resultIntent);
				finish();
				break;
		}
	}

	@Override
	public void onSuccess(String requestId, String url, String returnData) {
		// Any code other than 200 stops here with a toast and the retry error view.
		if (ResponseHandler.handleResponseCode(this, returnData)!=200){
			ToastUtils.showToast(ResponseHandler.parseErrorMessage(returnData));
			mainLayout.showGetDataError();
			return;
		}

		// Only the city-list request is handled here; replies for any other URL are ignored.
		if (url.contains(requestUrl)){
			parseCityList(returnData);
			// The check uses allCities, not hotCities. With two cities and none hot, content is
			// shown with an empty grid; with no cities at all, for example after a parse error,
			// the retry error view appears.
			if(!allCities.isEmpty()){
				mainLayout.showContent();
				cityAdapter.notifyDataSetChanged();
			}else{
				mainLayout.showGetDataError();
			}
		}
	}
	
	/**
	 * The failure is reported first. A connect failure shows the network-error view; every other
	 * failure shows the data-error view, and both retry on tap.
	 */
	@Override
	public void onFailure(String requestId, String url, RequestFailureCode failureCode) {
		AppUtils.showRequestError(failureCode);
		switch (failureCode){
			case NETWORK_CONNECT_FAILURE:
				mainLayout.showNetworkError();
				break;
			default:
				mainLayout.showGetDataError();
				break;
		}
	}
	
	/**
	 * Each entry in the data array gives an id, a name and is_hot. With data [{id 1, A, is_hot 1},
	 * {id 2, B, is_hot 0}], allCities becomes [A, B] and hotCities [A]. An exception stops the
	 * loop but keeps the cities added before it.
	 */
	private void parseCityList(String returnData){
		try{
			JSONArray dataArray = new JSONObject(returnData).getJSONArray("data");
			JSONObject dataObject;
			City  city;
			for (int i=0; i<dataArray.length(); i++){
				dataObject = dataArray.getJSONObject(i);
				city		  = new City();
				city.setId(dataObject.getInt("id"));
				city.setName(dataObject.getString("name"));
				allCities.add(city);
				if (dataObject.getInt("is_hot")==1)	hotCities.add(city);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the box and trims it, so input made only of spaces counts as empty.
		String keyWords = searchEditText.getText().toString().trim();
		// For empty input the grid section comes back, and the search results are cleared and
		// hidden.
		if(TextUtils.isEmpty(keyWords)){
			findViewById(R.id.layout_recommendCityList).setVisibility(View.VISIBLE);

			searchResults.clear();
			searchAdapter.notifyDataSetChanged();
			searchLayout.setVisibility(View.GONE);
		}else{
			searchResults.clear();
			// Matching is a plain substring test on the name, so the keyword "an" keeps both
			// "Xian" and "Nanjing".
			for(City city:allCities){
				if(city.getName().contains(keyWords))	searchResults.add(city);
			}
			// An empty result shows the no-data message set in initViews; otherwise the list is
			// refreshed.
			if(searchResults.isEmpty()){
				searchLayout.showNoData();
			}else{
				searchLayout.showContent();
				searchAdapter.notifyDataSetChanged();
			}

			findViewById(R.id.layout_recommendCityList).setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {}
}
