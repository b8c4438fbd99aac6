/*
 * Shows a list of image URLs as ViewPager pages. The constructor inflates one page per URL and
 * starts its image load at once, so every page exists for the adapter's whole life and getCount is
 * the number of built views. instantiateItem adds the prebuilt view to the pager and returns that
 * same view as the page key, which is why isViewFromObject compares by identity.
 */
package com.obverel.cointrade.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obverel.cointrade.R;

import java.util.ArrayList;

public class PicturePagerAdapter extends PagerAdapter {
	private ArrayList<String> imageUrls;
	private ArrayList<View> views = new ArrayList<View>();
	private Context context;

	public PicturePagerAdapter(ArrayList<String> datas, Context context) {
		imageUrls = datas;
		this.context = context;
		int num = datas.size();
		View v;
		for (int i = 0; i < num; i++) {
			v = LayoutInflater.from(this.context).inflate(R.layout.itemview_details_picpager, null);
			SimpleDraweeView draweePager = (SimpleDraweeView) v.findViewById(R.id.iv_pic);
			draweePager.setImageURI(Uri.parse(datas.get(i)));
			views.add(v);
		}
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(View container, int position) {
		try {
			((ViewPager) container).addView(views.get(position));
		} catch (Exception e) {
		}
		// The view is returned even if addView threw, so the pager still gets the key for this
		// position.
		return views.get(position);
	}

	@Override
	public void finishUpdate(View view) {
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View view) {
	}
}
