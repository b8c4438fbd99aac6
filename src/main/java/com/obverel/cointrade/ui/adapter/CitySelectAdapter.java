/*
 * Shows a grid of cities and draws white on the accent colour each city whose name matches a
 * selected city. A tap reports action 2 with the position. The highlight changes only when
 * setSelectedCities hands in a list and redraws. containsName is shared with HotPathCityAdapter.
 */
package com.obverel.cointrade.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.adapter.OrderActionListener;
import com.obverel.cointrade.bean.City;

import java.util.List;

/**
 * 城市格子adapter，已选城市高亮，点击城市回调action 2
 */
public class CitySelectAdapter extends BaseAdapter {
    private Context context;
    private List<City> cities;
    private OrderActionListener listener;
    /**
     * Null until setSelectedCities is called, and then no city is highlighted.
     */
    private List<City> selectedCities;

    /**
     * mode: both callers pass 0, and no other mode is used
     */
    public CitySelectAdapter(int mode, Context context, List<City> cities, OrderActionListener listener) {
        this.context = context;
        this.cities = cities;
        this.listener = listener;
    }

    public void setSelectedCities(List<City> selectedCities) {
        this.selectedCities = selectedCities;
        // Redraws the visible cells so the new selection shows at once.
        notifyDataSetChanged();
    }

    /**
     * Same rule as the target-city page: equal names, or one is the other plus "全境".
     */
    static boolean containsName(List<City> cities, String name) {
        if (cities == null) return false;
        for (City city : cities) {
            // For name A, cities named A or A全境 match; for name A全境, a city named A also matches.
            if (city.getName().equals(name) || city.getName().equals(name + "全境") || (city.getName() + "全境").equals(name)) return true;
        }
        return false;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int i) {
        return cities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.itemview_selectcity_city, null);
        }
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        boolean selected = containsName(selectedCities, cities.get(position).getName());
        nameView.setText(cities.get(position).getName());
        nameView.setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
        nameView.setBackgroundColor(selected ? 0xFF32C6A1 : 0xFFF5F5F5);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderAction(2, position);
            }
        });
        return view;
    }
}
