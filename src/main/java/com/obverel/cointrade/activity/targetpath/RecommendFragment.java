/*
 * Shows a grid of recommended items supplied through setRecommendList. That call must come before
 * onCreateView, because the adapter is built only there and only for a non-null, non-empty list. A
 * tap with action type 10 becomes a new City or Country built from the tapped item, which is
 * passed to MainActivity.showTourRoute.
 */
package com.obverel.cointrade.activity.targetpath;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.adapter.OrderActionListener;
import com.obverel.cointrade.activity.MainActivity;
import com.obverel.cointrade.adapter2.HotPathAdapter;
import com.obverel.cointrade.bean.City;
import com.obverel.cointrade.bean.Country;
import com.obverel.cointrade.bean.FirstPage_HotPath;

import java.util.List;

/**
 * info: 选择目的地阶段-推荐列表
 */
public class RecommendFragment extends Fragment implements OrderActionListener{
    private View rootView;
    private List<FirstPage_HotPath> recommendList;
    private HotPathAdapter recommendAdapter;
    private GridView gridView;

    public void setRecommendList(List<FirstPage_HotPath> list){
        // Keeps the caller's list object itself. Later taps read items from it by index.
        recommendList = list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_targetpathpage_selectcity_recommend,null);
        initViews();
        // With a null or empty list the grid gets no adapter and stays blank.
        if(recommendList!=null&&!recommendList.isEmpty()){
            recommendAdapter = new HotPathAdapter(recommendList,rootView.getContext(),this);
            gridView.setAdapter(recommendAdapter);
        }
        return rootView;
    }

    private void initViews(){
        gridView = (GridView)rootView.findViewById(R.id.gd_city);

    }

    @Override
    public void onOrderAction(int actionType, int index) {
        // Only action type 10 is handled. The index is a position in recommendList.
        switch (actionType){
            case 10://点击推荐项：有城市则按城市跳转，否则按国家跳转
                // A positive cityId takes precedence, with image passed as the city code.
                // Otherwise a positive countryId opens a country. If both are 0 or less, the tap
                // does nothing.
                if(recommendList.get(index).getCityId()>0){
                    // For example, an item with cityId 12 and countryId 3 opens city 12 and never
                    // reaches the country branch.
                    City city = new City();
                    city.setId(recommendList.get(index).getCityId());
                    city.setName(recommendList.get(index).getName());
                    city.setCode(recommendList.get(index).getImage());
                    ((MainActivity) rootView.getContext()).showTourRoute(null,null,city,null);
                }else if(recommendList.get(index).getCountryId()>0){
                    Country country = new Country();
                    country.setId(recommendList.get(index).getCountryId());
                    country.setName(recommendList.get(index).getName());
                    ((MainActivity) rootView.getContext()).showTourRoute(null,country,null,null);
                }

                break;
        }

    }
}
