/*
 * Shows one review per page. getItem builds a new ReviewFragment holding the review at that
 * position, and the page count equals the list size, so an empty list shows no pages.
 */
package com.obverel.cointrade.mainpage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obverel.cointrade.activity.trip.firstpage.ReviewFragment;
import com.obverel.cointrade.bean.FirstPage_KeHuPingJia;

import java.util.ArrayList;

/**
 * 用户评价-ViewPager
 */
public class ReviewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<FirstPage_KeHuPingJia> reviews;

    public ReviewPagerAdapter(FragmentManager fm, ArrayList<FirstPage_KeHuPingJia> reviews) {
        super(fm);
        this.reviews = reviews;
    }

    @Override
    public Fragment getItem(int position) {
        ReviewFragment fragment = new ReviewFragment();
        fragment.setReview(reviews.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return reviews.size();
    }
}
