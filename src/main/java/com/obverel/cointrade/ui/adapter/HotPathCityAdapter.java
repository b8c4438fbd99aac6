/*
 * Shows hot destinations as cells with an image and a name. Cells whose name matches a selected
 * city through CitySelectAdapter.containsName are highlighted, so A and A全境 count as the same. A
 * tap reports action 1 with the position, and the selection changes only through
 * setSelectedCities. Cell views are reused through a ViewHolder kept in each view's tag.
 */
package com.obverel.cointrade.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obverel.cointrade.R;
import com.obverel.cointrade.adapter.OrderActionListener;
import com.obverel.cointrade.bean.City;
import com.obverel.cointrade.bean.FirstPage_HotPath;

import java.util.List;

/**
 * 热门目的地格子adapter，已选的高亮，点击回调action 1
 */
public class HotPathCityAdapter extends BaseAdapter {
    private Context context;
    private List<FirstPage_HotPath> hotPaths;
    private OrderActionListener listener;
    /**
     * Null until setSelectedCities is called, and then nothing is highlighted.
     */
    private List<City> selectedCities;

    /**
     * mode: the only caller passes 1, and no other mode is used
     */
    public HotPathCityAdapter(int mode, Context context, List<FirstPage_HotPath> hotPaths, OrderActionListener listener) {
        this.context = context;
        this.hotPaths = hotPaths;
        this.listener = listener;
    }

    public void setSelectedCities(List<City> selectedCities) {
        this.selectedCities = selectedCities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hotPaths.size();
    }

    @Override
    public Object getItem(int i) {
        return hotPaths.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only new views look up their children; recycled ones take them from the tag, which every
        // view made here carries.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.itemview_selectcity_hotpath, null);
            holder.picture = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        boolean selected = CitySelectAdapter.containsName(selectedCities, hotPaths.get(position).getName());
        // The image is set on every bind, so a reused cell always shows the picture of the
        // destination now at this position.
        holder.picture.setImageURI(hotPaths.get(position).getImage());
        holder.nameView.setText(hotPaths.get(position).getName());
        holder.nameView.setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
        holder.nameView.setBackgroundColor(selected ? 0xFF32C6A1 : 0xFFF5F5F5);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderAction(1, position);
            }
        });
        return view;
    }

    /**
     * Caches the image and name views of one cell so rebinding skips findViewById.
     */
    private class ViewHolder {
        private SimpleDraweeView picture;
        private TextView nameView;
    }
}
