/*
 * Splits the hot route list into pages of three, creating a new HotPathFragment for each page with
 * its slice. getCount rounds up, so 7 routes give 3 pages. getItem reads the indices position*3
 * through position*3+2 and skips entries that are out of range or null, so with 7 routes the last
 * page holds only index 6.
 */
package com.obverel.cointrade.mainpage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obverel.cointrade.activity.trip.firstpage.HotPathFragment;
import com.obverel.cointrade.bean.FirstPage_HotPath;

import java.util.ArrayList;

/**
 * 热门线路-ViewPager，每页三条
 */
public class HotPathPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<FirstPage_HotPath> hotPaths;

    public HotPathPagerAdapter(FragmentManager fm, ArrayList<FirstPage_HotPath> hotPaths) {
        super(fm);
        this.hotPaths = hotPaths;
    }

    @Override
    public Fragment getItem(int position) {
        int index;
        HotPathFragment fragment = new HotPathFragment();
        ArrayList<FirstPage_HotPath> routeList = new ArrayList<>();
        // Page 2 starts at index 6.
        index = position*3;
        if(hotPaths != null){
            if(index<hotPaths.size() && hotPaths.get(index) != null){
                routeList.add(hotPaths.get(index));
            }
            index++;
            if(index<hotPaths.size() && hotPaths.get(index) != null){
                routeList.add(hotPaths.get(index));
            }
            index++;
            if(index<hotPaths.size() && hotPaths.get(index) != null){
                routeList.add(hotPaths.get(index));
            }
        }

        // The list may hold fewer than three routes, or none if every slot was null.
        fragment.setList(routeList);

        return fragment;
    }

    @Override
    public int getCount() {
        // Integer division plus one extra page for a remainder: 6 routes give 2 pages and 7 give
        // 3.
        int count = hotPaths.size()/3;
        if(hotPaths.size()%3 == 0){
            return count;
        }else{
            return (count+1);
        }
    }
}
