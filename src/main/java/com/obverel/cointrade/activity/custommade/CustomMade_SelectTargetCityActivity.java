/*
 * Lets the user pick up to five destinations and returns them as selectCityList with result code
 * 200. A destination can be a city, a whole country or a hot place. One request fetches a tree of
 * plates, countries and cities. Parsing stores the plates in plateMap in reply order and collects
 * every hot country or city into hotPaths. Radio tabs show a recommended page plus up to six
 * plates, and choosing a plate fills the country list and its first country's cities. Every pick
 * changes selectedCities, which the three adapters display. Entries are matched by name, and a
 * whole country is stored with the "全境" suffix on its name.
 */
package com.obverel.cointrade.activity.custommade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.BaseActivity;
import com.obverel.cointrade.adapter.OrderActionListener;
import com.obverel.cointrade.ui.adapter.CityConfirmAdapter;
import com.obverel.cointrade.ui.adapter.CitySelectAdapter;
import com.obverel.cointrade.ui.adapter.CountryCodeAdapter;
import com.obverel.cointrade.ui.adapter.HotPathCityAdapter;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.City;
import com.obverel.cointrade.bean.Country;
import com.obverel.cointrade.bean.FirstPage_HotPath;
import com.obverel.cointrade.bean.PlatePath;
import com.obverel.cointrade.customview.EasyLayerFrameLayout;
import com.obverel.cointrade.customview.ScorllViewGridView;
import com.obverel.cointrade.httprequest.MultipartHttpSender;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择多个地址
 */
public class CustomMade_SelectTargetCityActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OrderActionListener, MultipartHttpSender.RequestCallback {

	/**
	 * onSuccess handles only replies whose URL contains this string.
	 */
	private String requestUrl = "Publics/getAllCity";
	private OkHttpSender httpRequest = new OkHttpSender(this);
	private EasyLayerFrameLayout mainLayout;
	/**
	 * Insertion order follows the reply, and showPlates relies on it to assign plates to tabs.
	 * Keys are plate names, so a repeated name keeps the later plate at the earlier position.
	 */
	private Map<String, PlatePath> plateMap = new LinkedHashMap<>();
	private ListView			  countryListView;		    // 国家
	private TextView	   	   countryNameView;		    // 国家
	private ScorllViewGridView			  cityGridView;		    // 城市
	private ScorllViewGridView			  hotGridView;		    // 热门目的地
	private ScorllViewGridView selectedGridView;		// 已选中目的地
	private CityConfirmAdapter selectedAdapter;
	/**
	 * The plate whose countries are listed; action 0 in onOrderAction indexes its countries.
	 */
	private PlatePath selectedPlate;
	private List<Country> countries = new ArrayList<>();
	private List<City>		  cities	   = new ArrayList<>();
	private List<FirstPage_HotPath> hotPaths = new ArrayList<>();
	/**
	 * The one selection list, shown by selectedAdapter and handed again to the hot and city
	 * adapters after every change. It can hold cities, hot-place names and whole-country entries
	 * (id -100, name plus "全境").
	 */
	private ArrayList<City> selectedCities  = new ArrayList<>();
	private CountryCodeAdapter countryAdapter;
	private HotPathCityAdapter hotAdapter;
	private CitySelectAdapter	   cityAdapter;
	/**
	 * titleRadio01 is hidden when no hot places arrive; titleRadio02 to 07 take plate names in
	 * showPlates.
	 */
	private RadioButton      titleRadio01, titleRadio02, titleRadio03, titleRadio04, titleRadio05, titleRadio06, titleRadio07;
	
	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_custommade_selecttargetcity);
		initViews();
		// Earlier picks from the caller are copied in before the adapters are given the list.
		ArrayList<City> selectCityList = (ArrayList<City>) getIntent().getSerializableExtra("selectCityList");
		if(selectCityList!=null && !selectCityList.isEmpty())	selectedCities.addAll(selectCityList);
		
		requestCityData();
		
		countryAdapter = new CountryCodeAdapter(this, countries, this);
		countryListView.setAdapter(countryAdapter);
		
		hotAdapter = new HotPathCityAdapter(1, this, hotPaths, this);
		hotGridView.setAdapter(hotAdapter);
		hotAdapter.setSelectedCities(selectedCities);

		cityAdapter = new CitySelectAdapter(0, this, cities, this);
		cityGridView.setAdapter(cityAdapter);
		cityAdapter.setSelectedCities(selectedCities);
		
		selectedAdapter = new CityConfirmAdapter(this, selectedCities, this);
		selectedGridView.setAdapter(selectedAdapter);
	}
	
	private void initViews() {
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		countryListView = (ListView) findViewById(R.id.lv_country);
		countryNameView  = (TextView) findViewById(R.id.tv_countryName);
		countryNameView.setOnClickListener(this);
		cityGridView = (ScorllViewGridView) findViewById(R.id.gd_city);
		hotGridView =  (ScorllViewGridView) findViewById(R.id.gd_tjcity);
		selectedGridView =  (ScorllViewGridView) findViewById(R.id.gd_selectCitys);
		mainLayout = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		((RadioGroup) findViewById(R.id.radioGroup_title)).setOnCheckedChangeListener(this);
		titleRadio01 = (RadioButton) findViewById(R.id.rbt_title01);
		titleRadio02 = (RadioButton) findViewById(R.id.rbt_title02);
		titleRadio03 = (RadioButton) findViewById(R.id.rbt_title03);
		titleRadio04 = (RadioButton) findViewById(R.id.rbt_title04);
		titleRadio05 = (RadioButton) findViewById(R.id.rbt_title05);
		titleRadio06 = (RadioButton) findViewById(R.id.rbt_title06);
		titleRadio07 = (RadioButton) findViewById(R.id.rbt_title07);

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
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_topTitleBack:
				finish();
				break;
			// Confirm refuses an empty selection; otherwise the whole list is sent back as a
			// serializable extra.
			case R.id.btn_confirm:
				if(selectedCities.isEmpty()){
					ToastUtils.showToast("你还没有选择目的地");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("selectCityList", selectedCities);
				setResult(200, intent);
				finish();
				break;
			// The country button toggles the whole country. It builds an entry from the button
			// text, for example "X全境" with id -100. The limit of five is checked only when adding.
			// Removing goes through removeCity, so a separately picked "X" is removed too.
			case R.id.tv_countryName:
				City city = new City();
				city.setId(-100);
				city.setName(countryNameView.getText().toString());
				if(!containsCity(city, selectedCities)){
					if(selectedCities.size()>=5) {
						ToastUtils.showToast("最多选择5个城市");
						return;
					}
					selectedCities.add(city);
					selectedAdapter.notifyDataSetChanged();
					countryNameView.setBackgroundResource(R.drawable.bg_selecttargetcity_select);
				}else{
					removeCity(city, selectedCities);
					selectedAdapter.notifyDataSetChanged();
					countryNameView.setBackgroundResource(R.drawable.bg_selecttargetcity_unselect);
				}
				// The other two adapters are handed the list after every toggle so their selected
				// marks match it.
				hotAdapter.setSelectedCities(selectedCities);
				cityAdapter.setSelectedCities(selectedCities);
				break;
		}
	}

	private void requestCityData(){
		mainLayout.showLoading();
		ArrayMap<String, Object> dataMap = new ArrayMap<>(2);
		dataMap.put("token", AppApplication.consumer.getToken());
		dataMap.put("device", 2);
		httpRequest.postAsync(requestUrl, dataMap);
	}
	
	/**
	 * Finds the checked tab by scanning the group's children and reading its label. The label "推荐"
	 * shows the recommended layout; any other label is looked up as a plate name, and that plate's
	 * first country is selected.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {

		String checkedLabel = "";

		for (int i = 0; i < radioGroup.getChildCount();i++) {

			RadioButton rdoBtn = (RadioButton) radioGroup.getChildAt(i);

			if (rdoBtn.isChecked() == true) {

				checkedLabel = rdoBtn.getText().toString();

				break;

			}

		}
		if("推荐".equals(checkedLabel)){
			findViewById(R.id.layout_selectTj).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_selectNormal).setVisibility(View.GONE);
		}else{
			findViewById(R.id.layout_selectTj).setVisibility(View.GONE);
			findViewById(R.id.layout_selectNormal).setVisibility(View.VISIBLE);
			selectedPlate = plateMap.get(checkedLabel);
			// The button background shows whether the country, or its whole-country entry, is
			// already picked, because containsCity matches both.
			countryNameView.setText(selectedPlate.getCountries().get(0).getName()+"全境");
			City city = new City();
			city.setName(countryNameView.getText().toString());
			if(!containsCity(city, selectedCities)){
				countryNameView.setBackgroundResource(R.drawable.bg_selecttargetcity_unselect);
			}else{
				countryNameView.setBackgroundResource(R.drawable.bg_selecttargetcity_select);
			}
			countries.clear();
			countries.addAll(selectedPlate.getCountries());
			countryAdapter.notifyDataSetChanged();
			countryAdapter.setSelectedName(countries.get(0).getName());
			
			cities.clear();
			cities.addAll(selectedPlate.getCountries().get(0).getCities());
			cityAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * If hot places exist, the content shows with the recommended tab and the plate tabs.
	 * Otherwise the "亚洲" plate is loaded directly and the recommended tab is hidden. Checking
	 * titleRadio02 then fires onCheckedChanged, which reloads the lists for the plate named on
	 * that tab.
	 */
	@Override
	public void onSuccess(String requestId, String url, String returnData) {
		if (ResponseHandler.handleResponseCode(this, returnData)!=200){
			ToastUtils.showToast(ResponseHandler.parseErrorMessage(returnData));
			mainLayout.showGetDataError();
			return;
		}
		if (url.contains(requestUrl)){
			parseCityData(returnData);
			if(!hotPaths.isEmpty()){
				mainLayout.showContent();
				hotAdapter.notifyDataSetChanged();
				showPlates();
			}else{
				// No hot places but some plates: the plain country and city layout is shown
				// instead of the recommended one.
				if(!plateMap.isEmpty()){
					mainLayout.showContent();
					findViewById(R.id.layout_selectTj).setVisibility(View.GONE);
					findViewById(R.id.layout_selectNormal).setVisibility(View.VISIBLE);
					selectedPlate = plateMap.get("亚洲");
					countryNameView.setText(selectedPlate.getCountries().get(0).getName()+"全境");

					countries.clear();
					countries.addAll(selectedPlate.getCountries());
					countryAdapter.notifyDataSetChanged();
					countryAdapter.setSelectedName(countries.get(0).getName());
					
					cities.clear();
					cities.addAll(selectedPlate.getCountries().get(0).getCities());
					cityAdapter.notifyDataSetChanged();

					showPlates();
				}else{
					// Neither hot places nor plates were parsed, so the no-data view is shown.
					mainLayout.showNoData();
				}
				titleRadio01.setVisibility(View.GONE);
				titleRadio02.setChecked(true);
			}
		}
	}
	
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
	 * dataObject is reused for the plate, the country and the city, so each level's fields are
	 * read before descending. A country with is_hot 1 adds a hot path with its countryId; a city
	 * with is_hot 1 adds one with its cityId. On a parse error, plates already finished are kept
	 * and the plate in progress is dropped.
	 */
	private void parseCityData(String returnData){
		try{
			JSONArray dataArray = new JSONObject(returnData).getJSONArray("data");
			JSONObject dataObject;
			String plateName;
			PlatePath    plate;
			Country	  country;
			City	  city;
			FirstPage_HotPath hotPath;
			for (int i=0; i<dataArray.length(); i++){
				dataObject = dataArray.getJSONObject(i);
				plateName   = dataObject.getString("name");
				plate	    = new PlatePath();
				plate.setId(dataObject.getInt("id"));
				plate.setName(plateName);
				JSONArray countryArray = dataObject.getJSONArray("list");
				for(int n=0; n<countryArray.length(); n++){
					dataObject = countryArray.getJSONObject(n);
					country = new Country();
					country.setId(dataObject.getInt("id"));
					country.setName(dataObject.getString("name"));
					plate.getCountries().add(country);
					if(dataObject.getInt("is_hot")==1)	{
						hotPath = new FirstPage_HotPath();
						hotPath.setCountryId(country.getId());
						hotPath.setImage(dataObject.getString("image"));
						hotPath.setName(dataObject.getString("name"));
						hotPaths.add(hotPath);
					}
					// 国家下的城市列表可能不存在
					try {
						JSONArray cityArray = dataObject.getJSONArray("list");
						for (int m = 0; m < cityArray.length(); m++) {
							dataObject = cityArray.getJSONObject(m);
							city = new City();
							city.setId(dataObject.getInt("id"));
							city.setName(dataObject.getString("name"));
							city.setImage(dataObject.getString("image"));
							country.getCities().add(city);
							if(dataObject.getInt("is_hot")==1)	{
								hotPath = new FirstPage_HotPath();
								hotPath.setImage(city.getImage());
								hotPath.setCityId(city.getId());
								hotPath.setName(city.getName());
								hotPaths.add(hotPath);
							}
						}
					}catch (Exception ee){}
				}
				// A plate is stored only after all its countries parse, so a plate that fails
				// partway is never added.
				plateMap.put(plateName, plate);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks plateMap in order and gives the first six names to titleRadio02 to 07. For example,
	 * three plates make tabs 02 to 04 visible; a seventh plate gets no tab. It then lists the "亚洲"
	 * plate's countries and its first country's cities.
	 */
	private void showPlates() {
		int i =0;
		for (Map.Entry<String, PlatePath> entry : plateMap.entrySet()) {
			i++;
			switch (i){
				case 1:
					titleRadio02.setText(entry.getKey());
					titleRadio02.setVisibility(View.VISIBLE);
					break;
				case 2:
					titleRadio03.setText(entry.getKey());
					titleRadio03.setVisibility(View.VISIBLE);
					break;
				case 3:
					titleRadio04.setText(entry.getKey());
					titleRadio04.setVisibility(View.VISIBLE);
					break;
				case 4:
					titleRadio05.setText(entry.getKey());
					titleRadio05.setVisibility(View.VISIBLE);
					break;
				case 5:
					titleRadio06.setText(entry.getKey());
					titleRadio06.setVisibility(View.VISIBLE);
					break;
				case 6:
					titleRadio07.setText(entry.getKey());
					titleRadio07.setVisibility(View.VISIBLE);
					break;
			}
		}
		
		selectedPlate = plateMap.get("亚洲");
		countryNameView.setText(selectedPlate.getCountries().get(0).getName()+"全境");
		countries.addAll(selectedPlate.getCountries());
		countryAdapter.notifyDataSetChanged();
		
		cities.addAll(selectedPlate.getCountries().get(0).getCities());
		cityAdapter.notifyDataSetChanged();
	}

	/**
	 * For actionCode 0, index points into the current plate's countries. For 1 it indexes
	 * hotPaths, for 2 it indexes cities, and for 200 it indexes selectedCities from the chosen
	 * grid.
	 */
	@Override
	public void onOrderAction(int actionCode, int index) {
		City city;
		switch (actionCode){
			case 0: // 选择国家
				cities.clear();
				cities.addAll(selectedPlate.getCountries().get(index).getCities());
				cityAdapter.notifyDataSetChanged();
				
				// The country button follows the tapped country, and its background reflects
				// whether that country is already picked in either form.
				countryNameView.setText(selectedPlate.getCountries().get(index).getName()+"全境");
				city = new City();
				city.setName(countryNameView.getText().toString());
				if(!containsCity(city, selectedCities)){
					countryNameView.setBackgroundResource(R.drawable.bg_selecttargetcity_unselect);
				}else{
					countryNameView.setBackgroundResource(R.drawable.bg_selecttargetcity_select);
				}

				// The city hint is hidden when the tapped country has no cities.
				if(cities.isEmpty()){
					findViewById(R.id.tv_selectHint).setVisibility(View.GONE);
				}else{
					findViewById(R.id.tv_selectHint).setVisibility(View.VISIBLE);
				}
				break;
			case 1:  // 选择热门
				// A hot pick is stored as a new City carrying only the name, so later matching
				// relies on the name alone.
				city = new City();
				city.setName(hotPaths.get(index).getName());
				if(!containsCity(city, selectedCities)){
					if(selectedCities.size()>=5) {
						ToastUtils.showToast("最多选择5个城市");
						return;
					}
					selectedCities.add(city);
					selectedAdapter.notifyDataSetChanged();
				}else{
					// A hot country also drops its "全境" twin, so the country button is reset too.
					removeCity(city, selectedCities);
					selectedAdapter.notifyDataSetChanged();
					if((city.getName()+"全境").equals(countryNameView.getText().toString()))
						countryNameView.setBackgroundResource(R.drawable.bg_selecttargetcity_unselect);
				}
				hotAdapter.setSelectedCities(selectedCities);
				cityAdapter.setSelectedCities(selectedCities);
				break;
			case 2:   // 选择城市
				// A city pick adds the City object from the current list; the limit of five
				// applies only to adds.
				if(!containsCity(cities.get(index), selectedCities)){
					if(selectedCities.size()>=5) {
						ToastUtils.showToast("最多选择5个城市");
						return;
					}
					selectedCities.add(cities.get(index));
					selectedAdapter.notifyDataSetChanged();
				}else{
					removeCity(cities.get(index), selectedCities);
					selectedAdapter.notifyDataSetChanged();
				}
				hotAdapter.setSelectedCities(selectedCities);
				cityAdapter.setSelectedCities(selectedCities);
				break;
			case 200:
				// If the tapped entry is the whole-country entry shown on the button, the button
				// is reset to unselected.
				if(selectedCities.get(index).getName().equals(countryNameView.getText().toString())){
					countryNameView.setBackgroundResource(R.drawable.bg_selecttargetcity_unselect);
				}
				// Removal goes by name, so removing "X" also drops a "X全境" entry, and the reverse.
				removeCity(selectedCities.get(index), selectedCities);
				hotAdapter.setSelectedCities(selectedCities);
				cityAdapter.setSelectedCities(selectedCities);
				selectedAdapter.notifyDataSetChanged();
				break;
		}
	}

	/**
	 * Two names match if they are equal, or if one equals the other plus "全境". If the list holds
	 * "X全境", a probe named "X" returns true. A null city or list returns false.
	 */
	private boolean containsCity(City selectCity, List<City> cities){
		if(selectCity==null || cities==null)	return false;
		for(City city : cities){
			if(city.getName().equals(selectCity.getName()) || city.getName().equals(selectCity.getName()+"全境") || (city.getName()+"全境").equals(selectCity.getName()))	return true;
		}
		return false;
	}
	
	/**
	 * Removes every entry that containsCity's name rule matches, so one call can remove two
	 * entries, such as "X" and "X全境". The iterator's remove allows deleting while looping.
	 */
	private void removeCity(City selectCity, List<City> cities){
		Iterator<City> iterator = cities.iterator();
		while(iterator.hasNext()){
			City city = iterator.next();
			if(selectCity.getName().equals(city.getName()) || city.getName().equals(selectCity.getName()+"全境") || (city.getName()+"全境").equals(selectCity.getName()))	iterator.remove();
		}
	}
}
