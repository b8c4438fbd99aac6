/*
 * Adapter for a relative-layout row that shows a tour type's icon and name, holding subviews in a
 * ViewHolder stored as the row tag so recycled rows skip lookups. Every bind resets the picture to
 * the packaged default icon and overrides it only when the type has a non-empty icon URL. Tapping
 * the row's main layout reports code 20 and the row position to the OrderActionListener, which
 * lets it tell these taps from the code 10 used by the linear variant.
 */
package com.obverel.cointrade.mainpage.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obverel.cointrade.R;
import com.obverel.cointrade.adapter.OrderActionListener;
import com.obverel.cointrade.bean.TourType;

import java.util.List;

/**
 * 旅游分类adapter
 */
public class TourTypeRelativeAdapter extends BaseAdapter {
    private List<TourType> tourTypes;
    private Context context;

    private OrderActionListener listener;

    public TourTypeRelativeAdapter(List<TourType> tourTypes, Context context, OrderActionListener listener) {
        this.tourTypes = tourTypes;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return tourTypes.size();
    }

    @Override
    public Object getItem(int i) {
        return tourTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as item ids.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Only a fresh row inflates the layout and looks up layout_main, iv_pic and tv_name. A
        // reused row takes its holder from the tag.
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.itemview_mainpage_firstpage_actionbtn2,null);
            holder.layout = view.findViewById(R.id.layout_main);
            holder.picture = view.findViewById(R.id.iv_pic);
            holder.nameView = view.findViewById(R.id.tv_name);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        // 默认图片
        holder.picture.setImageURI(Uri.parse("res://"+context.getPackageName()+"/" + R.drawable.icon_firstpage_tourtype_default));

        if(!TextUtils.isEmpty(tourTypes.get(position).getIcon())){
            holder.picture.setImageURI(Uri.parse(tourTypes.get(position).getIcon()));
        }
        holder.nameView.setText(tourTypes.get(position).getName());
        // Rebound on each call so the captured position matches the data now shown in the row.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be null, and then the tap is ignored.
                if(listener!=null){
                    listener.onOrderAction(20,position);
                }
            }
        });

        return view;
    }

    private class ViewHolder{
        private RelativeLayout layout;
        private SimpleDraweeView picture;
        private TextView nameView;
    }
}
