/*
 * Builds one TourListFragment page for each TourType in the list, using that type's name as the
 * tab title. Every page gets its own type plus the same tourType, country, city and keyword. The
 * shared filters are fixed at construction, since nothing here changes them.
 */
package com.obverel.cointrade.adapter2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obverel.cointrade.activity.targetpath.TourListFragment;
import com.obverel.cointrade.bean.City;
import com.obverel.cointrade.bean.Country;
import com.obverel.cointrade.bean.TourType;

import java.util.ArrayList;

/**
 * 每个一级分类一页行程列表，每页都带上同样的筛选条件
 */
public class TourTypePagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<TourType> tourTypes;
    private TourType tourType;
    private Country country;
    private City city;
    private String keyword;

    public TourTypePagerAdapter(FragmentManager fm, ArrayList<TourType> tourTypes, TourType tourType, Country country, City city, String keyword) {
        super(fm);
        this.tourTypes = tourTypes;
        this.tourType = tourType;
        this.country = country;
        this.city = city;
        this.keyword = keyword;
    }

    @Override
    public Fragment getItem(int i) {
        // A new fragment per call: the pager may destroy pages and ask again.
        TourListFragment fragment = new TourListFragment();
        // Page i is filtered by tourTypes.get(i); the other four arguments are identical for every
        // page.
        fragment.setFilter(tourTypes.get(i), tourType, country, city, keyword);
        return fragment;
    }

    @Override
    public int getCount() {
        return tourTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tourTypes.get(position).getName();
    }
}
