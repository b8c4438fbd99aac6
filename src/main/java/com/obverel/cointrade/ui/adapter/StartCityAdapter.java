/*
 * Lists hot departure cities and highlights the one whose name equals the selected city's name. A
 * tap reports action 0 with the position. The adapter does not change the selection itself; the
 * caller sets it through setSelectedCity.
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
 * 热门出发城市adapter，已选城市(按名称)高亮，点击回调action 0
 */
public class StartCityAdapter extends BaseAdapter {
    private Context context;
    private List<City> cities;
    private OrderActionListener listener;
    private City selectedCity;

    public StartCityAdapter(Context context, List<City> cities, OrderActionListener listener) {
        this.context = context;
        this.cities = cities;
        this.listener = listener;
    }

    public void setSelectedCity(City city) {
        // Does not redraw: visible cells show the new choice only after notifyDataSetChanged or a
        // rebind. Null clears the highlight.
        selectedCity = city;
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
            view = LayoutInflater.from(context).inflate(R.layout.itemview_startcity_hot, null);
        }
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        nameView.setText(cities.get(position).getName());
        // Names are compared, not objects, so a different City instance with the same name is
        // still highlighted.
        boolean selected = selectedCity != null && cities.get(position).getName().equals(selectedCity.getName());
        nameView.setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
        nameView.setBackgroundColor(selected ? 0xFF32C6A1 : 0xFFF5F5F5);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderAction(0, position);
            }
        });
        return view;
    }
}
