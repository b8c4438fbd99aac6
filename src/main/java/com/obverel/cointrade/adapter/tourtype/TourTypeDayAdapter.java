/*
 * Backs a list of TourType_Day options, showing each option's label. getView inflates a row only
 * when no recycled view is given, then rewrites its text. It attaches a click listener that sends
 * code 20 and the row position to the listener. Unlike TourTypeAdapter it keeps no selection, so
 * rows look the same after a tap.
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
import com.obverel.cointrade.bean.TourType_Day;

import java.util.List;

/**
 * 行程天数adapter，点击条目回调action 20
 */
public class TourTypeDayAdapter extends BaseAdapter {
    private List<TourType_Day> options;
    private Context context;
    private OrderActionListener listener;

    public TourTypeDayAdapter(List<TourType_Day> options, Context context, OrderActionListener listener) {
        this.options = options;
        this.context = context;
        this.listener = listener;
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
            view = LayoutInflater.from(context).inflate(R.layout.itemview_tourtype_day, null);
        }
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        nameView.setText(options.get(position).getLabel());
        // The listener is replaced on every call, so a recycled row reports its current position
        // rather than the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderAction(20, position);
            }
        });
        return view;
    }
}
