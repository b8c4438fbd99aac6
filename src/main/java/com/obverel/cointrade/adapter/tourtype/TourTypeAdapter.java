/*
 * Backs a list of TourType rows, showing each name and highlighting one selected row. getView
 * fills a row from the list. A tap on a row first moves the highlight through setSelected, which
 * redraws the list, and then reports code 30 and the tapped position to the listener. The list is
 * stored by reference, so the position the listener gets is an index into the same list the caller
 * passed in.
 */
package com.obverel.cointrade.adapter.tourtype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.adapter.OrderActionListener;
import com.obverel.cointrade.bean.TourType;

import java.util.List;

/**
 * 行程下级分类adapter，点击条目回调action 30
 */
public class TourTypeAdapter extends BaseAdapter {
    private List<TourType> options;
    private Context context;
    private OrderActionListener listener;
    /**
     * Starts at 0, so the first row is highlighted before any tap. With an empty list no row
     * matches, and nothing is highlighted.
     */
    private int selected = 0;

    public TourTypeAdapter(List<TourType> options, Context context, OrderActionListener listener) {
        this.options = options;
        this.context = context;
        this.listener = listener;
    }

    /**
     * 高亮该行并刷新
     */
    public void setSelected(int position) {
        // No range check is made: a position outside the list matches no row, so every row takes
        // the plain color.
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        return options.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.itemview_tourtype_lowertype, null);
        }
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        nameView.setText(options.get(position).getName());
        // The color is set on every call, not only when a row is inflated, because a recycled row
        // may still carry the previous highlight.
        nameView.setTextColor(position == selected ? 0xFF32C6A1 : 0xFF333333);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(position);
                listener.onOrderAction(30, position);
            }
        });
        return view;
    }
}
