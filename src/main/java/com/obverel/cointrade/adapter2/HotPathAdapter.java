/*
 * Backs rows of FirstPage_HotPath entries. Each row shows an image loaded from the entry's image
 * string, together with the entry's name. A tap sends code 10 and the row position to the
 * listener, which can read the entry, with its countryId and cityId, from the same list.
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
import com.obverel.cointrade.bean.FirstPage_HotPath;

import java.util.List;

/**
 * 推荐目的地adapter，点击条目回调action 10
 */
public class HotPathAdapter extends BaseAdapter {
    private List<FirstPage_HotPath> hotPaths;
    private Context context;
    private OrderActionListener listener;

    public HotPathAdapter(List<FirstPage_HotPath> hotPaths, Context context, OrderActionListener listener) {
        this.hotPaths = hotPaths;
        this.context = context;
        this.listener = listener;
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
        // Child views are looked up once per inflated row and kept in a ViewHolder attached as the
        // view's tag. A recycled view hands them back through getTag, so findViewById is skipped.
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.itemview_targetpath_recommend, null);
            holder.picture = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both fields are set on every call, so a recycled row shows the entry at this position
        // and never a previous one.
        holder.picture.setImageURI(hotPaths.get(position).getImage());
        holder.nameView.setText(hotPaths.get(position).getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderAction(10, position);
            }
        });
        return view;
    }

    /**
     * Holds one row's child views; only this adapter creates it and reads it.
     */
    private class ViewHolder {
        private SimpleDraweeView picture;
        private TextView nameView;
    }
}
