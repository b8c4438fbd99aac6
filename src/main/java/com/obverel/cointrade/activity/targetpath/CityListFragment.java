/*
 * Shows a plate's countries in a list and the cities of one chosen country in a grid, and turns
 * taps into calls to MainActivity.showTourRoute with either a country or a city. setPlatePath must
 * run before onCreateView: the adapters are built only there, from the lists it already filled,
 * and only when countries is non-empty. Tapping a country refills cities in place, notifies the
 * grid, and updates the header and the selected country. Tapping the header then opens that
 * country.
 */
package com.obverel.cointrade.activity.targetpath;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.adapter.OrderActionListener;
import com.obverel.cointrade.activity.MainActivity;
import com.obverel.cointrade.bean.City;
import com.obverel.cointrade.bean.Country;
import com.obverel.cointrade.bean.PlatePath;
import com.obverel.cointrade.customview.ScorllViewGridView;
import com.obverel.cointrade.ui.adapter.CitySelectAdapter;
import com.obverel.cointrade.ui.adapter.CountryCodeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * info: 选择目的地阶段-热门国家和城市列表
 */
public class CityListFragment extends Fragment implements View.OnClickListener,OrderActionListener{
    private View rootView;
    private PlatePath platePath;
    /**
     * Both lists are cleared and refilled, never reassigned, so the adapters built from them in
     * onCreateView keep working on the same list objects.
     */
    private List<Country>  countries = new ArrayList<>();
    private List<City> cities = new ArrayList<>();
    private CountryCodeAdapter countryAdapter;
    private ListView countryListView;
    private CitySelectAdapter cityAdapter;
    private ScorllViewGridView cityGridView;

    /**
     * Null until setPlatePath gets a plate with at least one country. It starts as the first
     * country and then follows each country tap.
     */
    private Country selectedCountry;
    private TextView countryNameView;

    /**
     * A null plate, or one with a null or empty country list, is ignored and the current lists
     * stay as they were. Otherwise both lists are replaced, and cities holds the first country's
     * cities.
     */
    public void setPlatePath(PlatePath platePath){
        this.platePath = platePath;
        if(platePath!=null&&platePath.getCountries()!=null&&!platePath.getCountries().isEmpty()){
            countries.clear();
            countries.addAll(platePath.getCountries());
            selectedCountry = countries.get(0);
            cities.clear();
            cities.addAll(countries.get(0).getCities());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_targetpathpage_selectcity_citylist,null);
        initViews();
        // The header reads countries.get(0), so a plate without countries leaves the lists empty.
        if(!countries.isEmpty()){
            countryNameView.setText(countries.get(0).getName()+"全境");
            countryAdapter = new CountryCodeAdapter(rootView.getContext(),countries,this);
            countryListView.setAdapter(countryAdapter);
            cityAdapter = new CitySelectAdapter(0,rootView.getContext(),cities,this);
            cityGridView.setAdapter(cityAdapter);
        }
        return rootView;
    }

    private void initViews(){
        countryListView = (ListView)rootView.findViewById(R.id.lv_country);
        cityGridView = (ScorllViewGridView)rootView.findViewById(R.id.gd_city);
        countryNameView = (TextView)rootView.findViewById(R.id.tv_countryName);

        countryNameView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_countryName:
                // Without countries nothing is selected, and the header opens nothing.
                if (selectedCountry == null) break;
                // A new Country carrying only the id and name is passed on, not the selected
                // object itself.
                Country country = new Country();
                country.setId(selectedCountry.getId());
                country.setName(selectedCountry.getName());
                ((MainActivity) rootView.getContext()).showTourRoute(null,country,null,null);
                break;

        }
    }

    /**
     *
     * @param actionType: 0:点击国家 ,2:点击城市
     * @param index: 国家和城市的索引
     */
    @Override
    public void onOrderAction(int actionType,final int index) {
        // For action 0 the index points into countries, and for action 2 into cities. Any other
        // action type is ignored.
        switch(actionType){
            case 0://0:点击国家,刷新城市列表
                // For example, index 1 fills the grid with the second country's cities and sets
                // the header to that country's name followed by "全境".
                cities.clear();
                cities.addAll(countries.get(index).getCities());
                cityAdapter.notifyDataSetChanged();
                countryNameView.setText(countries.get(index).getName()+"全境");
                selectedCountry = countries.get(index);
                break;
             case 2://2:点击城市
                 ((MainActivity) rootView.getContext()).showTourRoute(null,null,cities.get(index),null);
                break;
        }
    }

}
