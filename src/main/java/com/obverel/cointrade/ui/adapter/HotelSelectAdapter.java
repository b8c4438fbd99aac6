/*
 * Lists hotel types and keeps its own single selection by position. A tap stores the position and
 * redraws, so only that cell is highlighted. It then reports action 0 with the position.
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

import java.util.List;

/**
 * 酒店类型adapter，点击时自己高亮并回调action 0
 */
public class HotelSelectAdapter extends BaseAdapter {
    private Context context;
    private List<String> hotelTypes;
    private OrderActionListener listener;
    /**
     * -1 matches no row, so nothing is highlighted before the first tap. Because the choice is an
     * index, a changed list keeps the highlight on the same index, not on the same type.
     */
    private int selectedPosition = -1;

    public HotelSelectAdapter(Context context, List<String> hotelTypes, OrderActionListener listener) {
        this.context = context;
        this.hotelTypes = hotelTypes;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return hotelTypes.size();
    }

    @Override
    public Object getItem(int i) {
        return hotelTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.itemview_dingzhi_hotel, null);
        }
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        nameView.setText(hotelTypes.get(position));
        boolean selected = position == selectedPosition;
        nameView.setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
        nameView.setBackgroundColor(selected ? 0xFF32C6A1 : 0xFFF5F5F5);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is stored and redrawn before the callback, so the listener already
                // sees the new highlight.
                selectedPosition = position;
                notifyDataSetChanged();
                listener.onOrderAction(0, position);
            }
        });
        return view;
    }
}
