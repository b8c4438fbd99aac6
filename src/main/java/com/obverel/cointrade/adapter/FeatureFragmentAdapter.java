/*
 * Pages through a list of Feature objects, one FeatureFragment per index. The page count follows
 * the list size, and getItem builds a fresh fragment and hands it the feature at that index each
 * time the pager asks for one.
 */
package com.obverel.cointrade.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obverel.cointrade.activity.details.fragment.FeatureFragment;
import com.obverel.cointrade.bean.Feature;

import java.util.ArrayList;

public class FeatureFragmentAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Feature> features;

	public FeatureFragmentAdapter(FragmentManager fm, ArrayList<Feature> features) {
		super(fm);
		this.features = features;
	}

	@Override
	public Fragment getItem(int i) {
		FeatureFragment fragment = new FeatureFragment();
		fragment.setFeature(features.get(i));
		return fragment;
	}

	@Override
	public int getCount() {
		return features.size();
	}
}
