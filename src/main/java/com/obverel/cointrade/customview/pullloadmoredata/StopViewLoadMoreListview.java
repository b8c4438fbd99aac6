package com.obverel.cointrade.customview.pullloadmoredata;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ToastUtils;

/**
 * 加载更多列表，滚动时通过监听回调当前第一个显示的item位置。
 * ListView with load-more paging like LoadMoreListview. It also reports the first visible
 * position to its listener on every scroll.
 */
public class StopViewLoadMoreListview extends ListView implements AbsListView.OnScrollListener {
	/**
	 * 列表页下拉加载更多相关
	 */
	private Context context;
	public LoadMoreFooter footer;
	/**
	 * the listener redirect the load more event
	 */
	private OnStopLoadMoreListener loadMoreListener;
	private RetryClickListener retryListener;
	private ListAdapter adapter;
	private int lastVisiblePosition;
	/**
	 * is loading
	 */
	private boolean loading = false;
	/**
	 * the switcher for the listView pull load property
	 */
	private boolean pullLoadEnabled;
	/**
	 * weather more data need to load
	 */
	private boolean hasMore;

	/**
	 * Message code the handler matches to switch the footer to its failed state.
	 */
	private final int loadMoreMessage = 12323233;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == loadMoreMessage) {
				showLoadFailed(null);
			}

			super.handleMessage(msg);
		}
	};

	public StopViewLoadMoreListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initFooter();
	}

	public StopViewLoadMoreListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initFooter();
	}

	private void initFooter() {
		footer = new LoadMoreFooter(context);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(adapter);
	}

	/**
	 * set the load more listener for the listView
	 * all the load calls are redirected to this listener
	 * @param listViewLoadMoreListener the listener redirect the load more event
	 */
	public void setListViewLoadMoreListener(OnStopLoadMoreListener listViewLoadMoreListener) {
		this.loadMoreListener = listViewLoadMoreListener;
		this.retryListener = new RetryClickListener();
	}

	/**
	 * open the pull load more function
	 * @param enable open the pull load
	 */
	public void setPullLoadEnable(boolean enable) {
		if (enable) {
			if (pullLoadEnabled) {
				return;
			}
			pullLoadEnabled = true;
			setOnScrollListener(this);
			addFooterView(footer.getView());
			if (adapter == null || adapter.getCount() == 0) {
				// With no data, the footer is hidden but kept in the list. It reappears on the
				// next touch scroll once items exist.
				footer.getView().setVisibility(View.GONE);
			}
			hasMore = true;
		} else {
			if (!pullLoadEnabled) {
				return;
			}
			pullLoadEnabled = false;
			setOnScrollListener(null);
			removeFooterView(footer.getView());
		}
	}

	public void setPullLoadTextSize(int size) {
		if (footer != null) {
			footer.setTextSizeAndPadding(size);
		}
	}

	/**
	 * notify load complete
	 */
	public void finishLoading() {
		loading = false;
		footer.showLoadMore();
		if (adapter == null || adapter.getCount() == 0) {
			footer.getView().setVisibility(View.GONE);
		}
	}

	/**
	 * show retry message hint
	 */
	public void setShowLoadMoreFailHintAndTryAgainView(String errorMessage) {
		loading = false;
		showLoadFailed(errorMessage);
	}

	/**
	 * set no more data need to load and show footer hint info
	 * @param hintString hint sting
	 */
	public void setNoMoreDateNeedLoad(String hintString) {
		loading = false;
		if (pullLoadEnabled) {
			footer.showEnd(hintString);
		}
		hasMore = false;
	}

	private void loadMore() {
		// Does nothing after setNoMoreDateNeedLoad until setPullLoadEnable(true) sets hasMore
		// again.
		if (!hasMore) {
			return;
		}
		if (adapter == null || adapter.getCount() == 0) {
			footer.getView().setVisibility(View.GONE);
			return;
		}
		if (footer.getView().getVisibility() != View.VISIBLE) {
			footer.getView().setVisibility(View.VISIBLE);
		}
		showLoadingFooter();
		// Without a network the listener is not called. After a one-second delay the handler shows
		// the failed footer, and tapping it retries.
		if (!AppUtils.isNetworkAvailable()) {
			ToastUtils.showToast("网络异常，加载失败");
			handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    handler.sendEmptyMessage(loadMoreMessage);
                }
            }, 1000);
			return;
		}

		if (loadMoreListener != null) {
			// Set before the callback, so a scroll stop during the request does not start a second
			// load. finishLoading, the failure call or the end call clears it.
			loading = true;
			loadMoreListener.onLoadMore();
		}
	}

	private void showLoadingFooter() {
		footer.showLoading();
	}

	private void showLoadFailed(String errorMessage) {
		footer.showFailed(retryListener, errorMessage);
	}

	private class RetryClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// need to load more
			if (lastVisiblePosition == adapter.getCount() - 1 && !loading) {
				loadMore();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// show the footer again once the user starts scrolling
			if (adapter != null && adapter.getCount() > 0) {
				if (footer.getView().getVisibility() == View.GONE) {
					footer.getView().setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleIndex,
						 int visibleItemCount, int totalItemCount) {
		// Last visible data row, taking the footer as the last visible row. Example: 10 items, no
		// headers, first=6 and 5 visible rows give 9, which equals getCount() - 1.
		lastVisiblePosition = firstVisibleIndex + visibleItemCount - this.getHeaderViewsCount() - 2;
		if (loadMoreListener != null) {
			// Called on every scroll event, with positions that include any header rows.
			loadMoreListener.onScrolled(firstVisibleIndex);
		}
	}

	public interface OnStopLoadMoreListener {
		/** override this method to handle the load more event */
		void onLoadMore();
		/** 用来判断当前滚动是否处于第一个显示的item */
		void onScrolled(int firstVisibleIndex);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (handler != null) {
			// Drops pending failure messages so they cannot update the footer after the view is
			// detached.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
