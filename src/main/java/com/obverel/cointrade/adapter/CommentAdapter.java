/*
 * Binds a list of FirstPage_KeHuPingJia comments to list rows, each showing a picture, the user
 * name joined to a day-level date, a title and the content text. getView inflates a row only when
 * ListView hands it no recycled view. It keeps the looked-up child views in a ViewHolder stored as
 * the view tag and rebinds every field on each call. The list is the same object the caller passed
 * in, so changes to it show after notifyDataSetChanged.
 */
package com.obverel.cointrade.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obverel.cointrade.R;
import com.obverel.cointrade.bean.FirstPage_KeHuPingJia;
import com.obverel.cointrade.util.TimeUtils;

import java.util.List;

public class CommentAdapter extends BaseAdapter{
	private List<FirstPage_KeHuPingJia> comments;
	private Context context;

	/**
	 * The list must not be null, since getCount and getView read it without a check.
	 */
	public CommentAdapter(List<FirstPage_KeHuPingJia> list, Context context) {
		this.comments = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int i) {
		return comments.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A new row is inflated only when no view is recycled. The holder then rides in the view
		// tag, so later calls skip findViewById.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context)
					.inflate(R.layout.itemview_usercomment_comment, null);
			holder.picture = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
			holder.tvUserMessage = (TextView) view.findViewById(R.id.tv_userMessage);
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			holder.tvHint = (TextView) view.findViewById(R.id.tv_hint);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The picture is set from getImageUrl(). An empty one clears it, so a recycled row does not
		// keep the picture of the comment it showed before.
		if(!TextUtils.isEmpty(comments.get(position).getImageUrl())){
			holder.picture.setImageURI(Uri.parse(comments.get(position).getImageUrl()));
		}else {
			holder.picture.setImageURI((Uri) null);
		}

		String date = TimeUtils.formatTimestamp(comments.get(position).getTimestamp(),"yyyy-MM-dd");
		holder.tvUserMessage.setText(comments.get(position).getUserName() + "/" +date);
		holder.tvTitle.setText(comments.get(position).getTitle());
		holder.tvHint.setText(comments.get(position).getContent());
		return view;
	}

	private class ViewHolder {
		private SimpleDraweeView picture;
		private TextView tvUserMessage;
		private TextView tvTitle;
		private TextView tvHint;
	}
}
