/*
 * Lists countries and highlights one by name, with accent text on white. A tap first records that
 * country and redraws, then reports action 0 with the position, so the highlight is already
 * updated when the listener runs. setSelectedName lets the caller set or reset the choice.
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
import com.obverel.cointrade.bean.Country;

import java.util.List;

/**
 * 国家列表adapter，点击国家时自己高亮并回调action 0
 */
public class CountryCodeAdapter extends BaseAdapter {
    private Context context;
    private List<Country> countries;
    private OrderActionListener listener;
    /**
     * 选中国家的名称，为null时高亮第一行
     */
    private String selectedName;

    public CountryCodeAdapter(Context context, List<Country> countries, OrderActionListener listener) {
        this.context = context;
        this.countries = countries;
        this.listener = listener;
    }

    public void setSelectedName(String name) {
        selectedName = name;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int i) {
        return countries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.itemview_selectcity_country, null);
        }
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        String name = countries.get(position).getName();
        // With no name set, row 0 is highlighted. Otherwise every row whose name equals
        // selectedName is highlighted, so two countries with the same name would both light up.
        boolean selected = selectedName == null ? position == 0 : selectedName.equals(name);
        nameView.setText(name);
        nameView.setTextColor(selected ? 0xFF32C6A1 : 0xFF333333);
        nameView.setBackgroundColor(selected ? 0xFFFFFFFF : 0xFFF5F5F5);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedName(countries.get(position).getName());
                listener.onOrderAction(0, position);
            }
        });
        return view;
    }
}
