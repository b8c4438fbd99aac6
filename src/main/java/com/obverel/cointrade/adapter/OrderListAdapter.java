/*
 * Binds orders to list rows and turns each order's detail status and status into one of four
 * action panels, a state label and colors. Each row's clickable parts call the shared
 * OrderActionListener with an action code and the row position, so the host decides what each
 * action does. Because rows are recycled, getView first hides all panels and restores default
 * colors, then shows and recolors only what the current order needs. describePeople builds the
 * bracketed breakdown of adults, children and babies shown beside the head count.
 */
package com.obverel.cointrade.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.bean.OrderList;
import com.obverel.cointrade.util.TimeUtils;

import java.util.List;

/**
 * One row per order. The row state comes from getDetailStatus() and getStatus(), and the row
 * buttons report codes through the listener.
 */
public class OrderListAdapter extends BaseAdapter {
	private List<OrderList> orders;
	private Context context;
	/**
	 * May be null. Every click handler checks it before calling, so rows still render without a
	 * listener.
	 */
	private OrderActionListener listener;
	/**
	 * Taken once from the context so getView can look up colors on each bind without asking the
	 * context again.
	 */
	private Resources resources;

	public OrderListAdapter(List<OrderList> orders, Context context, OrderActionListener listener) {
		this.orders = orders;
		this.context = context;
		this.listener = listener;
		this.resources = context.getResources();
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int i) {
		return orders.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context)
					.inflate(R.layout.itemview_mainpage_xingcheng_orderlist, null);
			holder.tvNo = (TextView) view.findViewById(R.id.tv_no);
			holder.tvOrderState = (TextView)view.findViewById(R.id.tv_oderState);
			holder.tvTitle = (TextView)view.findViewById(R.id.tv_title);
			holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			holder.tvPeopleNum = (TextView) view.findViewById(R.id.tv_peopleNum);
			holder.tvPeopleHint = (TextView) view.findViewById(R.id.tv_peopleHint);
			holder.layoutUnOrder = (LinearLayout) view.findViewById(R.id.layout_unOrder);
			holder.layoutLookDetails = (LinearLayout) view.findViewById(R.id.layout_lookDetails);
			holder.tvUnOrderUpdateDate = (TextView)view.findViewById(R.id.tv_unOrder_updateDate);
			holder.layoutAwaitOrder = (LinearLayout) view.findViewById(R.id.layout_awaitOrder);
			holder.layoutOverOrder = (LinearLayout) view.findViewById(R.id.layout_overOrder);
			holder.btnPay = (Button) view.findViewById(R.id.btn_pay);
			holder.tvOverOrderUpdateDate = (TextView)view.findViewById(R.id.tv_overOrder_updateDate);
			holder.layoutOrdered = (LinearLayout) view.findViewById(R.id.layout_ordered);
			holder.btnLookDetails = (Button) view.findViewById(R.id.btn_lookDetails);
			holder.tvOrderedUpdateDate = (TextView) view.findViewById(R.id.tv_ordered_updateDate);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		OrderList order = orders.get(position);
		holder.tvNo.setText("订单号："+order.getOrderSn());
		holder.tvTitle.setText(order.getOrigin()+"-"+order.getDestination());
		holder.tvTime.setText("起始日期："+order.getStartDate()+"至"+order.getEndDate());
		// The head count is the sum of the three groups, so adult 2, children 1 and baby 1 show
		// 人数：4人.
		holder.tvPeopleNum.setText("人数："+(order.getAdult()+order.getChildren()+order.getBaby()) +"人");
		holder.tvPeopleHint.setText(describePeople(order));
		// All four panels are hidden and the text colors reset before choosing a state, because a
		// recycled row may still show the panel and grey colors of the order it held before.
		holder.layoutAwaitOrder.setVisibility(View.GONE);
		holder.layoutUnOrder.setVisibility(View.GONE);
		holder.layoutOrdered.setVisibility(View.GONE);
		holder.layoutOverOrder.setVisibility(View.GONE);
		holder.tvTitle.setTextColor(resources.getColor(R.color.black_333333));
		holder.tvTime.setTextColor(resources.getColor(R.color.black_666666));
		holder.tvPeopleNum.setTextColor(resources.getColor(R.color.black_666666));
		holder.tvPeopleHint.setTextColor(resources.getColor(R.color.black_999999));
		// Formatted to the minute once per row and shared by the three status branches that show
		// it. The await branch does not use it.
		String updateDate = TimeUtils.formatTimestamp(order.getUpdateTime(),"yyyy-MM-dd HH:mm");
		// Detail status 1 picks the layout by status, and any other detail status shows the await
		// layout. A status outside 1 to 3 leaves all four layouts hidden and does not set the state
		// text.
		if (order.getDetailStatus() == 1) {
			// Within detail status 1, status 1 shows 待预订 with the pay panel, 2 shows 已预订 with the
			// details button, and 3 shows 已结束 greyed out.
			switch (order.getStatus()) {
				case 1:
					holder.layoutUnOrder.setVisibility(View.VISIBLE);
					holder.tvUnOrderUpdateDate.setText("更新时间："+updateDate);
					holder.tvOrderState.setTextColor(resources.getColor(R.color.red_ff6b42));
					holder.tvOrderState.setText("待预订");
					// The listener captures this call's position, and each bind sets a new one, so
					// a recycled row reports its current position rather than an old one.
					holder.layoutLookDetails.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (listener != null) {
								// action 10: details of an order not yet booked
								listener.onOrderAction(10, position);
							}
						}
					});
					holder.btnPay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (listener != null) {
								// action 11: pay
								listener.onOrderAction(11, position);
							}
						}
					});

					// Pay is enabled only for a positive deposit. Both branches are needed because a
					// recycled button keeps its last enabled state.
					if (order.getDeposit() > 0) {
						holder.btnPay.setEnabled(true);
					}else {
						holder.btnPay.setEnabled(false);
					}
					break;
				case 2:
					holder.layoutOrdered.setVisibility(View.VISIBLE);
					holder.tvOrderedUpdateDate.setText("更新时间："+updateDate);
					holder.tvOrderState.setTextColor(resources.getColor(R.color.blue_0498ff));
					holder.tvOrderState.setText("已预订");
					holder.btnLookDetails.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (listener != null) {
								// action 12: details of a booked order
								listener.onOrderAction(12, position);
							}
						}
					});
					break;
				case 3:
					holder.layoutOverOrder.setVisibility(View.VISIBLE);
					holder.tvOrderState.setTextColor(resources.getColor(R.color.black_cccccc));
					holder.tvOrderState.setText("已结束");
					holder.tvOverOrderUpdateDate.setText("更新时间："+updateDate);
					// A finished order greys the title, time and people texts as well as the
					// label. The reset above undoes this when the row is reused.
					holder.tvTime.setTextColor(resources.getColor(R.color.black_cccccc));
					holder.tvTitle.setTextColor(resources.getColor(R.color.black_cccccc));
					holder.tvPeopleNum.setTextColor(resources.getColor(R.color.black_cccccc));
					holder.tvPeopleHint.setTextColor(resources.getColor(R.color.black_cccccc));
					holder.layoutOverOrder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (listener != null) {
								// action 13: finished order
								listener.onOrderAction(13, position);
							}
						}
					});
					break;
			}
		}else {
			holder.layoutAwaitOrder.setVisibility(View.VISIBLE);
			holder.tvOrderState.setTextColor(resources.getColor(R.color.red_ff6b42));
			holder.tvOrderState.setText("待定制");
		}
		return view;
	}

	/**
	 * Adult 2, children 1 and baby 0 give "( 2成人,1儿童 )". Zero counts are left out, so all zeros
	 * give "(  )".
	 */
	private String describePeople(OrderList order) {
		// The buffer starts with the two characters "( ", so a length above 2 later means an entry
		// was already written and a comma is needed before the next one.
		StringBuffer sb = new StringBuffer();
		sb.append("( ");
		if (order.getAdult() > 0) {
			sb.append(order.getAdult() + "成人");
		}
		if (order.getChildren() > 0) {
			// Children 1 and baby 2 with no adults give "( 1儿童,2婴儿 )". The children entry gets no
			// comma because the length is still 2, and the baby entry does get one.
			if (sb.length()>2) {
				sb.append(",");
			}
			sb.append(order.getChildren() + "儿童");
		}
		if (order.getBaby() > 0) {
			if (sb.length()>2) {
				sb.append(",");
			}
			sb.append(order.getBaby() + "婴儿");
		}
		// The closing bracket is always appended, so the result is never empty.
		sb.append(" )");
		return sb.toString();
	}

	/**
	 * Caches the row's child views so getView looks them up only once, when the row is first
	 * inflated.
	 */
	private class ViewHolder {
		private TextView tvNo;
		private TextView tvOrderState;
		private TextView tvTitle;
		private TextView tvTime;
		private TextView tvPeopleNum;
		private TextView tvPeopleHint;
		private LinearLayout layoutUnOrder;
		private LinearLayout layoutLookDetails;
		private TextView tvUnOrderUpdateDate;
		private Button btnPay;
		private LinearLayout layoutOrdered;
		private Button btnLookDetails;
		private TextView tvOrderedUpdateDate;
		private LinearLayout layoutAwaitOrder;
		private LinearLayout layoutOverOrder;
		private TextView tvOverOrderUpdateDate;
	}
}
