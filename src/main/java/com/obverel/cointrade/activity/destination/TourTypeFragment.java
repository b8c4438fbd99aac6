/*
 * Loads the tour-type categories and shows one pager page per top-level type under a
 * CategoryTabStrip, with a search box above them. setFilter supplies the type, country, city and
 * keyword; initViews uses them to prefill the search box, and onSuccess passes them to the pager
 * adapter, so setFilter has to be called before the view is created. After a load, the page is
 * chosen in one of three ways: the page saved before a search, page 0 when no type is set, or the
 * page whose id or parent id matches the chosen type. currentPageIndex and keepCurrentPage are
 * static, so their values outlive this instance and are shared by every instance.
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

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.MainActivity;
import com.obverel.cointrade.adapter2.TourTypePagerAdapter;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.City;
import com.obverel.cointrade.bean.Country;
import com.obverel.cointrade.bean.TourType;
import com.obverel.cointrade.customview.CategoryTabStrip;
import com.obverel.cointrade.customview.EasyLayerFrameLayout;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.httprequest.MultipartHttpSender.RequestCallback;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 目的地模块——》旅游类型页面
 * */
public class TourTypeFragment extends Fragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener, RequestCallback {

	/**
	 * Last selected page, updated by onPageSelected and by the type match in onSuccess.
	 */
	private static int currentPageIndex;
	// Set before a search so the rebuilt pager returns to the same page
	private static boolean keepCurrentPage;

	private View rootView;
	private EditText searchInput;
	private InputMethodManager inputMethodManager;

	private TourType tourType;
	private Country country;
	private City city;
	private String keyword;

	private ViewPager viewPager;
	private TourTypePagerAdapter tourTypePagerAdapter;
	// The pages' manager, this fragment's child manager taken while it is attached
	private FragmentManager pageManager;
	private CategoryTabStrip tabStrip;
	private String categoryUrl = "Publics/categoryLevel";
	private OkHttpSender requestSender;
	private EasyLayerFrameLayout easyLayerFrame;

	private ArrayList<TourType> tourTypes;

	public TourTypeFragment() {
		super();
		tourTypes = new ArrayList<>();
		requestSender = new OkHttpSender(this);
	}

	/**
	 * Stores the filter values only. They are read later, in initViews and onSuccess, so this has
	 * no effect once those have run.
	 */
	public void setFilter(TourType type, Country cty, City cit, String kw) {
		tourType = type;
		country = cty;
		city = cit;
		keyword = kw;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_mianpage_targetpathpage_showtour_pagecontrol,
				null);
		pageManager = getChildFragmentManager();
		initViews();
		loadTourTypes();
		return rootView;
	}

	private void initViews() {
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_content);
		viewPager.addOnPageChangeListener(this);
		tabStrip = (CategoryTabStrip) rootView.findViewById(R.id.news_Type);
		searchInput = (EditText) rootView.findViewById(R.id.et_input);
		rootView.findViewById(R.id.btn_search).setOnClickListener(this);
		rootView.findViewById(R.id.iv_topTitleBack).setOnClickListener(this);
		easyLayerFrame = (EasyLayerFrameLayout) rootView
				.findViewById(R.id.easyLayout_main);
		easyLayerFrame.setNetWorkErrorView(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadTourTypes();
			}
		});
		easyLayerFrame.setGetDataErrorView(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadTourTypes();
			}
		});
		// Prefill priority: the country name, then the city name, then the keyword. Empty names
		// are skipped.
		if (country != null && !TextUtils.isEmpty(country.getName())) {
			searchInput.setText(country.getName());
		} else if (city != null && !TextUtils.isEmpty(city.getName())) {
			searchInput.setText(city.getName());
		} else if (!TextUtils.isEmpty(keyword)) {
			searchInput.setText(keyword);
		}
	}

	/**
	 * Same request shape as the city list, plus the application's package name.
	 */
	private void loadTourTypes() {
		easyLayerFrame.showLoading();
		ArrayMap<String, Object> params = new ArrayMap<>(2);
		params.put("token", AppApplication.consumer.getToken());
		params.put("device", 2);
		params.put("package", AppApplication.appContext.getPackageName());
		requestSender.postAsync(categoryUrl, params);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_search:
			if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
				ToastUtils.showToast("请输入搜索内容!");
				return;
			}
			toggleSoftInput(false);
			// Set before handing off so that the next successful load returns to currentPageIndex
			// instead of choosing a page by type.
			keepCurrentPage = true;
			((MainActivity) rootView.getContext()).showTourRoute(null, null,
					null, searchInput.getText().toString().trim());
			break;
		case R.id.iv_topTitleBack:
			((MainActivity) rootView.getContext()).showRouteFragment();
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPageIndex = position;
	}

	@Override
	public void onSuccess(String tag, String url, String response) {
		int resCode = ResponseHandler.handleResponseCode(rootView.getContext(),
				response);
		if (resCode != 200) {
			ToastUtils.showToast(ResponseHandler.parseErrorMessage(response));
			easyLayerFrame.showGetDataError();
			return;
		}
		// The pager is rebuilt only when the parsed list is not empty. An empty or failed parse
		// leaves the old list untouched and shows the no-data view.
		if (url.contains(categoryUrl)) {
			ArrayList<TourType> types = parseTourTypes(response);
			if (types != null && !types.isEmpty()) {
				tourTypes.clear();
				tourTypes.addAll(types);
				easyLayerFrame.showContent();
				tourTypePagerAdapter = new TourTypePagerAdapter(
						pageManager, tourTypes, tourType, country,
						city, keyword);
				viewPager.setAdapter(tourTypePagerAdapter);
				viewPager.addOnPageChangeListener(this);
				tabStrip.setViewPager(viewPager);
				// The flag is cleared after one use, so only the first load after a search
				// restores the page.
				if (keepCurrentPage) {
					viewPager.setCurrentItem(currentPageIndex);
					keepCurrentPage = false;
				} else {
					// When the type id is 0 or less, no page is chosen here and the pager keeps
					// whatever item it already shows.
					if (tourType == null) {
						viewPager.setCurrentItem(0);
					} else if (tourType.getId() > 0) {
						// Select the page of the chosen type or of its parent type
						for (int i = 0; i < tourTypes.size(); i++) {
							// The loop has no break, so the last match wins. For example, with
							// types [3, 7] and a chosen type with id 12 and pid 7, page 1 is
							// selected.
							if (tourTypes.get(i).getId() == tourType.getId()
									|| tourTypes.get(i).getId() == tourType.getPid()) {
								viewPager.setCurrentItem(i);
								currentPageIndex = i;
							}
						}
					}
				}
			} else {
				easyLayerFrame.showNoData();
			}
		}
	}

	@Override
	public void onFailure(String tag, String url, RequestFailureCode failureCode) {
		AppUtils.showRequestError(failureCode);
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
	 * Reads the data array of top-level types with id, pid and name. Each item must have a
	 * sub_catgory array, and its entries become children only when the array is not empty.
	 */
	private ArrayList<TourType> parseTourTypes(String response) {
		ArrayList<TourType> types = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray data = json.getJSONArray("data");
			int length = data.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = data.getJSONObject(i);
				TourType type = new TourType();
				type.setId(item.getInt("id"));
				type.setPid(item.getInt("pid"));
				type.setName(item.getString("name"));
				JSONArray subTypes = item.getJSONArray("sub_catgory");
				if (subTypes.length() > 0) {
					ArrayList<TourType> subTourTypes = new ArrayList<>();
					for (int j = 0; j < subTypes.length(); j++) {
						JSONObject subItem = subTypes.getJSONObject(j);
						TourType subTourType = new TourType();
						subTourType.setId(subItem.getInt("id"));
						subTourType.setPid(subItem.getInt("pid"));
						subTourType.setName(subItem.getString("name"));
						subTourTypes.add(subTourType);
					}
					type.setChildren(subTourTypes);
				}
				types.add(type);
			}
		} catch (Exception e) {
			// On any error the types read so far are returned, so a partial list can still be
			// shown.
			e.printStackTrace();
		}
		return types;
	}

	/**
	 * Same keyboard handling as the search box in the city page: the input manager is fetched
	 * lazily, and focus is requested before showing.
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
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
}
