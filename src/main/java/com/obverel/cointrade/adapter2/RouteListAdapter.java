/*
 * Backs a list of XianLuList routes; each row shows an image, title, destination, day count and
 * starting price. getView reuses a recycled row's ViewHolder when one is given and fills every
 * field from the route at this position. It then sets a click listener that sends code 0 and the
 * position to the listener.
 */
package com.obverel.cointrade.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obverel.cointrade.R;
import com.obverel.cointrade.adapter.OrderActionListener;
import com.obverel.cointrade.bean.XianLuList;

import java.util.List;

/**
 * 线路列表adapter，点击条目回调action 0
 */
public class RouteListAdapter extends BaseAdapter {
    private List<XianLuList> routes;
    private Context context;
    private OrderActionListener listener;

    public RouteListAdapter(List<XianLuList> routes, Context context, OrderActionListener listener) {
        this.routes = routes;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public Object getItem(int i) {
        return routes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.itemview_targetpath_routelist, null);
            holder.picture = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.cityView = (TextView) view.findViewById(R.id.tv_city);
            holder.daysView = (TextView) view.findViewById(R.id.tv_days);
            holder.priceView = (TextView) view.findViewById(R.id.tv_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Read once and reused for all five fields, instead of indexing the list again for each
        // one.
        XianLuList route = routes.get(position);
        holder.picture.setImageURI(route.getImageUrl());
        holder.titleView.setText(route.getTitle());
        holder.cityView.setText("目的地：" + route.getDestination());
        // Fixed text is wrapped around the raw strings: days "5" shows as 5天 and price "3999"
        // shows as ￥3999起. A null field prints as the word null, because string concatenation
        // turns null into that text.
        holder.daysView.setText(route.getDays() + "天");
        holder.priceView.setText("￥" + route.getPrice() + "起");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderAction(0, position);
            }
        });
        return view;
    }

    /**
     * Caches the five child views found when the row is first inflated, so recycled rows skip the
     * lookups.
     */
    private class ViewHolder {
        private SimpleDraweeView picture;
        private TextView titleView;
        private TextView cityView;
        private TextView daysView;
        private TextView priceView;
    }
}
