/*
 * Holds the footer view of a paging list and switches it between load-more, loading, end and
 * failed states. The constructor inflates the layout, looks up the progress bar, text and body,
 * and starts in the load-more state. Each show method sets the progress bar visibility and the
 * text. Only showFailed leaves a click listener on the footer; the other states clear it, so a tap
 * does nothing.
 */
package com.obverel.cointrade.customview.pullloadmoredata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obverel.cointrade.R;

public class LoadMoreFooter {
	/**
	 * 列表页脚部加载更多相关视图
	 */
	private Context context;
	// the main footer view
	private View footerView;
	// progress bar
	private ProgressBar progressBar;
	// the bottom text
	private TextView textView;
	private LinearLayout bodyLayout;

	/**
	 * Default texts are used when a caller passes no hint of its own.
	 */
	private String loadingText = "正在加载中....";
	private String endText = "---到底了---";
	private String loadMoreText = "加载更多";
	private String errorText = "网络异常,点击重试!";

	public LoadMoreFooter(Context context) {
		this.context = context;
		footerView = LayoutInflater.from(context).inflate(R.layout.listview_refreshmorefoot, null);
		progressBar = (ProgressBar) footerView.findViewById(R.id.pr_refreshpree);
		textView = (TextView) footerView.findViewById(R.id.tv_refreshmore);
		bodyLayout = (LinearLayout) footerView.findViewById(R.id.layout_body);
		showLoadMore();
	}

	/**
	 * The same value sets the text size and, halved with integer division, the top and bottom
	 * padding: a size of 15 gives padding 7 on each side.
	 */
	public void setTextSizeAndPadding(int size) {
		textView.setTextSize(size);
		bodyLayout.setPadding(0, size / 2, 0, size / 2);
	}

	public void showLoadMore() {
		progressBar.setVisibility(View.GONE);
		textView.setText(loadMoreText);
		footerView.setOnClickListener(null);
	}

	public View getView() {
		return footerView;
	}
	
	public void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		textView.setText(loadingText);
		footerView.setOnClickListener(null);
	}

	/**
	 * Only null falls back to the default end text, so an empty string shows a blank footer.
	 */
	public void showEnd(String endText) {
		progressBar.setVisibility(View.GONE);
		if (endText == null) {
			textView.setText(this.endText);
		} else {
			textView.setText(endText);
		}
		footerView.setOnClickListener(null);
	}

	public void showFailed(View.OnClickListener onClickListener, String errorHint) {
		progressBar.setVisibility(View.GONE);
		// Both null and empty fall back to the default error text.
		if (errorHint == null || errorHint.length() <= 0) {
			textView.setText(errorText);
		} else {
			textView.setText(errorHint);
		}
		// Tapping the footer runs the given retry listener.
		footerView.setOnClickListener(onClickListener);
	}
}
