/*
 * Lists city search results by name and reports a tapped row as action 1 with its position; it
 * keeps no selection. The list is held by reference, so the caller can change its contents and
 * call notifyDataSetChanged to show new results.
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
 * 出发城市搜索结果adapter，点击回调action 1
 */
public class SearchCityAdapter extends BaseAdapter {
    private Context context;
    private List<City> cities;
    private OrderActionListener listener;

    public SearchCityAdapter(Context context, List<City> cities, OrderActionListener listener) {
        this.context = context;
        this.cities = cities;
        this.listener = listener;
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
            view = LayoutInflater.from(context).inflate(R.layout.itemview_startcity_search, null);
        }
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        nameView.setText(cities.get(position).getName());
        // Set on each bind, so reused rows report the position they now show.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderAction(1, position);
            }
        });
        return view;
    }
}
