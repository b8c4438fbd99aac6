/*
 * Shows one selected route per page. getItem creates a fresh SelectedRouteFragment holding the
 * route at that position, and the page count is the size of the route list.
 */
package com.obverel.cointrade.mainpage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obverel.cointrade.activity.trip.firstpage.SelectedRouteFragment;
import com.obverel.cointrade.bean.FirstPage_JinXuanLuXian;

import java.util.ArrayList;

/**
 * 精选推荐
 */
public class SelectedRoutePagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<FirstPage_JinXuanLuXian> routes;

    public SelectedRoutePagerAdapter(FragmentManager fm,ArrayList<FirstPage_JinXuanLuXian> routes) {
        super(fm);
        this.routes = routes;
    }

    @Override
    public Fragment getItem(int position) {
        SelectedRouteFragment fragment = new SelectedRouteFragment();
        fragment.setRoute(routes.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return routes.size();
    }
}
