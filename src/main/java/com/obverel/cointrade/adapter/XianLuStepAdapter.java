/*
 * Binds XianLuStep items, one per day of a route, to list rows showing the day label, route,
 * description, sleep, food and travel text. Rows are recycled through a ViewHolder kept in the
 * view tag. Every field is rebound on each getView call, so no text carries over from a reused
 * row.
 */
package com.obverel.cointrade.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.bean.XianLuStep;
import com.obverel.cointrade.util.AppUtils;

import java.util.List;

public class XianLuStepAdapter extends BaseAdapter {
	private List<XianLuStep> steps;
	private Context context;

	public XianLuStepAdapter(List<XianLuStep> steps, Context context) {
		this.steps = steps;
		this.context = context;
	}

	@Override
	public int getCount() {
		return steps.size();
	}

	@Override
	public Object getItem(int i) {
		return steps.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A row is inflated only when ListView offers no view to reuse. The looked-up TextViews
		// are then cached in the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context)
					.inflate(R.layout.itemview_xianludetails_xianluitem, null);
			holder.tvNo = (TextView)view.findViewById(R.id.tv_no);
			holder.tvLuxian = (TextView)view.findViewById(R.id.tv_luxian);
			holder.tvAir = (TextView)view.findViewById(R.id.tv_air);
			holder.tvHotel = (TextView)view.findViewById(R.id.tv_hotel);
			holder.tvFood = (TextView)view.findViewById(R.id.tv_food);
			holder.tvTransportation = (TextView)view.findViewById(R.id.tv_transportation);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		XianLuStep step = steps.get(position);
		// The day is shown with a "D" prefix, so a day of 3 shows "D3".
		holder.tvNo.setText("D"+step.getDay());
		holder.tvLuxian.setText(step.getRoute());
		// The description goes through AppUtils.trimTrailingBreak before Html.fromHtml, so HTML
		// tags in it are shown as formatting rather than as literal text.
		holder.tvAir.setText(Html.fromHtml(AppUtils.trimTrailingBreak(step.getDescription())));
		holder.tvHotel.setText(step.getSleep());
		holder.tvFood.setText(step.getFood());
		holder.tvTransportation.setText(step.getTravel());
		return view;
	}

	private class ViewHolder {
		private TextView tvNo;
		private TextView tvLuxian;
		private TextView tvAir;
		private TextView tvHotel;
		private TextView tvFood;
		private TextView tvTransportation;
	}
}
