/*
 * Shows destination plates as tabs over a ViewPager and lets the user search by keyword.
 * onCreateView posts one city-list request. onSuccess parses the reply into platePaths (plate name
 * to countries and cities) and hotPaths (entries flagged hot). It then builds a leading recommend
 * page when hot entries exist, followed by one CityListFragment per plate. onCheckedChanged and
 * onPageSelected keep the radio tabs and the pager in step. Both methods rely on the same index
 * rule: page 0 is the recommend page only when hotPaths is not empty.
 */
package com.obverel.cointrade.activity.destination;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.MainActivity;
import com.obverel.cointrade.activity.targetpath.CityListFragment;
import com.obverel.cointrade.activity.targetpath.RecommendFragment;
import com.obverel.cointrade.adapter2.FragmentListPagerAdapter;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.City;
import com.obverel.cointrade.bean.Country;
import com.obverel.cointrade.bean.FirstPage_HotPath;
import com.obverel.cointrade.bean.PlatePath;
import com.obverel.cointrade.customview.EasyLayerFrameLayout;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.httprequest.MultipartHttpSender.RequestCallback;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 目的地模块——》选择城市页面
 * Builds one tab and one page per plate from a single city-list request, plus a leading
 * recommend page when hot entries exist.
 * */
public class CitySelectFragment extends Fragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, RequestCallback {

	private View rootView;
	private EditText searchInput;
	private InputMethodManager inputMethodManager;

	private FragmentManager fragmentManager;
	private FragmentListPagerAdapter cityPagerAdapter;
	/**
	 * Pages handed to the pager adapter, in pager order: the recommend page first when there are
	 * hot entries, then one page per plate in platePaths order.
	 */
	private List<Fragment> pageFragments;
	private EasyLayerFrameLayout easyLayerFrame;

	/**
	 * tabButton1 is the recommend tab. tabButton2 to tabButton7 receive the names of the first six
	 * plates in showTabTitles.
	 */
	private RadioButton tabButton1;
	private RadioButton tabButton2;
	private RadioButton tabButton3;
	private RadioButton tabButton4;
	private RadioButton tabButton5;
	private RadioButton tabButton6;
	private RadioButton tabButton7;
	private ViewPager viewPager;
	/**
	 * Relative endpoint; onSuccess recognises the city-list reply by checking that the request url
	 * contains this string.
	 */
	private String cityListUrl = "Publics/getAllCity";
	private OkHttpSender requestSender;

	/**
	 * Hot countries and cities collected by parseCities; whether this is empty decides if a
	 * recommend page and tab exist.
	 */
	private List<FirstPage_HotPath> hotPaths;
	/**
	 * Keyed by plate name. Because it is a LinkedHashMap, tabs and pages follow the order in which
	 * the plates arrive in the reply.
	 */
	private Map<String, PlatePath> platePaths;

	public CitySelectFragment() {
		super();
		// The sender reports back to this fragment through onSuccess and onFailure.
		requestSender = new OkHttpSender(this);
		hotPaths = new ArrayList<>();
		platePaths = new LinkedHashMap<>();
		pageFragments = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_mainpage_targetpathpage_selectcity, null);
		// The child manager is used because the pager's pages are nested inside this fragment.
		fragmentManager = getChildFragmentManager();
		initViews();
		loadCities();
		return rootView;
	}

	private void initViews() {
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPage);
		viewPager.setOnPageChangeListener(this);
		easyLayerFrame = (EasyLayerFrameLayout) rootView
				.findViewById(R.id.easyLayout_main);
		searchInput = (EditText) rootView.findViewById(R.id.et_input);
		rootView.findViewById(R.id.btn_search).setOnClickListener(this);
		((RadioGroup) rootView.findViewById(R.id.radioGroup_title))
				.setOnCheckedChangeListener(this);
		tabButton1 = (RadioButton) rootView.findViewById(R.id.rbt_title01);
		tabButton2 = (RadioButton) rootView.findViewById(R.id.rbt_title02);
		tabButton3 = (RadioButton) rootView.findViewById(R.id.rbt_title03);
		tabButton4 = (RadioButton) rootView.findViewById(R.id.rbt_title04);
		tabButton5 = (RadioButton) rootView.findViewById(R.id.rbt_title05);
		tabButton6 = (RadioButton) rootView.findViewById(R.id.rbt_title06);
		tabButton7 = (RadioButton) rootView.findViewById(R.id.rbt_title07);
		// Both error views retry by sending the same city-list request again.
		easyLayerFrame.setNetWorkErrorView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCities();
			}
		});
		easyLayerFrame.setGetDataErrorView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCities();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_search:
			// Input that is blank after trimming shows a toast and stops; nothing is sent to the
			// activity.
			if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
				ToastUtils.showToast("请输入搜索内容!");
				return;
			}
			// The keyboard is hidden before MainActivity takes over; only the trimmed keyword is
			// passed, and the other three arguments are null.
			toggleSoftInput(false);
			((MainActivity) rootView.getContext()).showTourRoute(null, null,
					null, searchInput.getText().toString().trim());
			break;
		}
	}

	/**
	 * Shows the loading layer and posts the token with device 2. The reply arrives asynchronously
	 * in onSuccess or onFailure.
	 */
	private void loadCities() {
		easyLayerFrame.showLoading();
		ArrayMap<String, Object> params = new ArrayMap<>(2);
		params.put("token", AppApplication.consumer.getToken());
		params.put("device", 2);
		requestSender.postAsync(cityListUrl, params);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The tab is found by reading the checked button's text rather than checkedId, so pages
		// are matched by plate name.
		String tabTitle = "";
		int pageIndex = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton button = (RadioButton) group.getChildAt(i);
			if (button.isChecked()) {
				tabTitle = button.getText().toString();
				break;
			}
		}
		if ("推荐".equals(tabTitle)) {
			viewPager.setCurrentItem(0);
		} else {
			// The recommend page, when present, takes the first index
			if (hotPaths.isEmpty() || hotPaths == null) {
				pageIndex = 0;
			} else {
				pageIndex = 1;
			}
			// Walks the plates in map order, adding one to the index per plate. For example, with
			// hot entries and plates A, B, C, tapping B starts at 1, passes A at 1 and selects
			// page 2.
			for (Map.Entry<String, PlatePath> entry : platePaths.entrySet()) {
				if (entry.getKey().equals(tabTitle)) {
					viewPager.setCurrentItem(pageIndex);
				}
				pageIndex++;
			}
		}
	}

	@Override
	public void onSuccess(String tag, String url, String response) {
		// Any code other than 200 shows the server's message and the retryable data-error view; no
		// pages are built.
		int resCode = ResponseHandler.handleResponseCode(rootView.getContext(),
				response);
		if (resCode != 200) {
			ToastUtils.showToast(ResponseHandler.parseErrorMessage(response));
			easyLayerFrame.showGetDataError();
			return;
		}
		if (url.contains(cityListUrl)) {
			// Fills platePaths and hotPaths, which the rest of this branch needs. They and the
			// pages are cleared first, because a new view loads the cities again.
			platePaths.clear();
			hotPaths.clear();
			pageFragments.clear();
			// parseCities must run before the checks below, which read platePaths and hotPaths.
			parseCities(response);

			if (!platePaths.isEmpty()) {
				easyLayerFrame.showContent();
				// The recommend page is added before any plate page so that it takes index 0,
				// matching onCheckedChanged and onPageSelected.
				if (!hotPaths.isEmpty()) {
					RecommendFragment recommendFragment = new RecommendFragment();
					recommendFragment.setRecommendList(hotPaths);
					pageFragments.add(recommendFragment);
				} else {
					// Without hot entries the recommend tab is hidden and the first plate tab is
					// checked. Pages then start at the first plate.
					tabButton1.setVisibility(View.GONE);
					tabButton2.setChecked(true);
				}

				showTabTitles();

				for (Map.Entry<String, PlatePath> entry : platePaths.entrySet()) {
					CityListFragment cityListFragment = new CityListFragment();
					cityListFragment.setPlatePath(entry.getValue());
					pageFragments.add(cityListFragment);
				}

				// A new adapter is built on every successful load, because pageFragments was
				// refilled above.
				cityPagerAdapter = new FragmentListPagerAdapter(fragmentManager,
						pageFragments);
				viewPager.setAdapter(cityPagerAdapter);
			} else {
				easyLayerFrame.showNoData();
			}
		}
	}

	@Override
	public void onFailure(String tag, String url, RequestFailureCode failureCode) {
		AppUtils.showRequestError(failureCode);
		// Only a connection failure shows the network-error view; every other failure code shows
		// the data-error view. Both views retry through loadCities.
		switch (failureCode) {
		case NETWORK_CONNECT_FAILURE:
			easyLayerFrame.showNetworkError();
			break;
		default:
			easyLayerFrame.showGetDataError();
			break;
		}
	}

	/**
	 * Gives the first six plates, in map order, to tabButton2 through tabButton7 and makes those
	 * tabs visible. A seventh or later plate still gets a page but no tab.
	 */
	private void showTabTitles() {
		int index = 0;
		for (Map.Entry<String, PlatePath> entry : platePaths.entrySet()) {
			index++;
			switch (index) {
			case 1:
				tabButton2.setText(entry.getKey());
				tabButton2.setVisibility(View.VISIBLE);
				break;
			case 2:
				tabButton3.setText(entry.getKey());
				tabButton3.setVisibility(View.VISIBLE);
				break;
			case 3:
				tabButton4.setText(entry.getKey());
				tabButton4.setVisibility(View.VISIBLE);
				break;
			case 4:
				tabButton5.setText(entry.getKey());
				tabButton5.setVisibility(View.VISIBLE);
				break;
			case 5:
				tabButton6.setText(entry.getKey());
				tabButton6.setVisibility(View.VISIBLE);
				break;
			case 6:
				tabButton7.setText(entry.getKey());
				tabButton7.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Expects data to be an array of plates, each holding a list of countries, each of which may
	 * hold a list of cities. Hot entries go to hotPaths as they are met.
	 */
	private void parseCities(String response) {
		try {
			JSONObject resObject = new JSONObject(response);
			JSONArray data = resObject.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject pathObj = data.getJSONObject(i);
				String plateTitle = pathObj.getString("name");
				PlatePath platePath = new PlatePath();
				platePath.setId(pathObj.getInt("id"));
				platePath.setName(plateTitle);

				JSONArray countryArray = pathObj.getJSONArray("list");
				for (int j = 0; j < countryArray.length(); j++) {
					JSONObject countryObj = countryArray.getJSONObject(j);
					Country country = new Country();
					country.setId(countryObj.getInt("id"));
					country.setName(countryObj.getString("name"));
					// Each country is attached to its plate before its cities are read, so it
					// stays even when its city list fails.
					platePath.getCountries().add(country);
					// A hot country is recorded with its country id; a hot city below is recorded
					// with its city id instead.
					if (countryObj.getInt("is_hot") == 1) {
						FirstPage_HotPath hotPath = new FirstPage_HotPath();
						hotPath.setCountryId(country.getId());
						hotPath.setImage(countryObj.getString("image"));
						hotPath.setName(countryObj.getString("name"));
						hotPaths.add(hotPath);
					}
					// Countries without a city list are kept as they are
					try {
						// A missing list or a bad field ends only this country's city loop. Cities
						// already added stay, and the next country is read.
						JSONArray cityArray = countryObj.getJSONArray("list");
						for (int k = 0; k < cityArray.length(); k++) {
							JSONObject cityObj = cityArray.getJSONObject(k);
							City city = new City();
							city.setId(cityObj.getInt("id"));
							city.setName(cityObj.getString("name"));
							city.setImage(cityObj.getString("image"));
							country.getCities().add(city);
							if (cityObj.getInt("is_hot") == 1) {
								FirstPage_HotPath hotPath = new FirstPage_HotPath();
								hotPath.setImage(city.getImage());
								hotPath.setCityId(city.getId());
								hotPath.setName(city.getName());
								hotPaths.add(hotPath);
							}
						}
					} catch (Exception e) {
					}
				}
				// A plate is stored only after all of its countries are read. A repeated plate
				// name replaces the earlier value but keeps that name's first position in the map.
				platePaths.put(plateTitle, platePath);
			}
		} catch (Exception e) {
			// An error outside a city list stops parsing. Plates stored before it remain, and that
			// partial result is shown.
			e.printStackTrace();
		}
	}

	/**
	 * The input manager is fetched lazily from the application context. Showing the keyboard
	 * requests focus first so that the search field receives input.
	 */
	public void toggleSoftInput(boolean show) {
		if (null == inputMethodManager) {
			inputMethodManager = (InputMethodManager) AppApplication.appContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (show) {
			searchInput.requestFocus();
			inputMethodManager.showSoftInput(searchInput, 0);
		} else {
			inputMethodManager.hideSoftInputFromWindow(
					searchInput.getWindowToken(), 0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// Maps the page back to its tab. Without hot entries, page 0 belongs to the first plate
		// (rbt_title02); with them, page 0 is the recommend tab. Checking a button also triggers
		// onCheckedChanged.
		if (hotPaths.isEmpty() || hotPaths == null) {
			switch (index) {
			case 0:
				((RadioButton) rootView.findViewById(R.id.rbt_title02))
						.setChecked(true);
				break;
			case 1:
				((RadioButton) rootView.findViewById(R.id.rbt_title03))
						.setChecked(true);
				break;
			case 2:
				((RadioButton) rootView.findViewById(R.id.rbt_title04))
						.setChecked(true);
				break;
			case 3:
				((RadioButton) rootView.findViewById(R.id.rbt_title05))
						.setChecked(true);
				break;
			case 4:
				((RadioButton) rootView.findViewById(R.id.rbt_title06))
						.setChecked(true);
				break;
			case 5:
				((RadioButton) rootView.findViewById(R.id.rbt_title07))
						.setChecked(true);
				break;
			}
		} else {
			switch (index) {
			case 0:
				((RadioButton) rootView.findViewById(R.id.rbt_title01))
						.setChecked(true);
				break;
			case 1:
				((RadioButton) rootView.findViewById(R.id.rbt_title02))
						.setChecked(true);
				break;
			case 2:
				((RadioButton) rootView.findViewById(R.id.rbt_title03))
						.setChecked(true);
				break;
			case 3:
				((RadioButton) rootView.findViewById(R.id.rbt_title04))
						.setChecked(true);
				break;
			case 4:
				((RadioButton) rootView.findViewById(R.id.rbt_title05))
						.setChecked(true);
				break;
			case 5:
				((RadioButton) rootView.findViewById(R.id.rbt_title06))
						.setChecked(true);
				break;
			case 6:
				((RadioButton) rootView.findViewById(R.id.rbt_title07))
						.setChecked(true);
				break;
			}
		}
	}
}
