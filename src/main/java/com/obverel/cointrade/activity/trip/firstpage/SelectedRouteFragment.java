/*
 * Fills one featured-route card on the home page from the route set through setRoute before the
 * view is created. When the card is tapped it opens XianLuDetailsActivity for that route, passing
 * the route id as the xlId extra.
 */
package com.obverel.cointrade.activity.trip.firstpage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.details.XianLuDetailsActivity;
import com.obverel.cointrade.bean.FirstPage_JinXuanLuXian;

/**
 * 首页中的精选路线
 */
public class SelectedRouteFragment extends Fragment implements View.OnClickListener {
    private View rootView ;
    private FirstPage_JinXuanLuXian route ;

    public void setRoute(FirstPage_JinXuanLuXian route) {
        this.route = route;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_mainpage_firstpage_luxian, null);
        initViews() ;
        return rootView;
    }

    private void initViews() {

        // 设置当前路线图片
        SimpleDraweeView imageView = (SimpleDraweeView) rootView
                .findViewById(R.id.iv_pic);
        if (!TextUtils.isEmpty(route.getImageUrl())) {
            imageView.setImageURI(Uri.parse(route.getImageUrl()));
        }
        ((SimpleDraweeView) rootView
                .findViewById(R.id.iv_pic_zhe)).setImageURI(Uri.parse("res://" + rootView.getContext().getPackageName() + "/" + R.drawable.icon_firstpage_luxian_zhe));

        ((TextView) rootView.findViewById(R.id.tv_goPath)).setText(
                "目的地："+route.getDestination());
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(
                route.getTitle());
        // An empty days value hides the line with GONE, so it takes no space. Otherwise the line
        // is shown with the 天数： prefix; a days value of 5 gives 天数：5.
        if (TextUtils.isEmpty(route.getDays())) {
            rootView.findViewById(R.id.tv_timeHint)
                    .setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tv_timeHint).setVisibility(
                    View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_timeHint)).setText("天数："+route.getDays());
        }

        // Set after the fields are filled. onClick reads route again to get its id.
        rootView.findViewById(R.id.layout_main).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_main:
                Intent intent = new Intent(rootView.getContext(), XianLuDetailsActivity.class) ;
                intent.putExtra("xlId", route.getId());
                rootView.getContext().startActivity(intent);
                break;
        }
    }
}
