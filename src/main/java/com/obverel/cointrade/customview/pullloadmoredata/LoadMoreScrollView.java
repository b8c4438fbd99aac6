package com.obverel.cointrade.customview.pullloadmoredata;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ToastUtils;

/**
 * 自定义滚动视图
 */
public class LoadMoreScrollView extends ScrollView {
	/**
	 * 列表页下拉加载更多相关
	 */
	private Context context;
	public LoadMoreFooter footer;
	/**
	 * the listener redirect the load more event
	 */
	private OnLoadMoreListener loadMoreListener;
	private RetryClickListener retryListener;
	/**
	 * is loading
	 */
	private boolean loading = false;
	/**
	 * the switcher for the pull load property
	 */
	private boolean footerAttached = false;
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

	public LoadMoreScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initFooter();
	}

	public LoadMoreScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initFooter();
	}

	private void initFooter() {
		footer = new LoadMoreFooter(context);
	}

	/**
	 * set the load more listener
	 * all the load calls are redirected to this listener
	 * @param listViewLoadMoreListener the listener redirect the load more event
	 */
	public void setListViewLoadMoreListener(OnLoadMoreListener listViewLoadMoreListener) {
		this.loadMoreListener = listViewLoadMoreListener;
		this.retryListener = new RetryClickListener();
		hasMore = true;
	}

	/**
	 * show retry message hint
	 */
	public void setShowLoadMoreFailHintAndTryAgainView(String errorMessage) {
		loading = false;
		// Because this flag is cleared here, a later setNoMoreDateNeedLoad will not show the end
		// text.
		footerAttached = false;
		showLoadFailed(errorMessage);
	}

	/**
	 * set no more data need to load and show footer hint info
	 * @param hintString hint sting
	 */
	public void setNoMoreDateNeedLoad(String hintString) {
		loading = false;
		if (footerAttached) {
			footer.showEnd(hintString);
		}
		hasMore = false;
	}

	/**
	 * Called on every scroll change that lands exactly on the bottom. It does nothing unless
	 * hasMore is true.
	 */
	private void loadMore() {
		if (!hasMore) {
			return;
		}
		if (footer.getView().getVisibility() != View.VISIBLE) {
			footer.getView().setVisibility(View.VISIBLE);
		}
		showLoadingFooter();
		// Without a network the listener is not called. After one second the handler shows the
		// failed footer, and tapping it retries.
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

	private class RetryClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			loadMore();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Needs the scroll view to have a child. That child's measured height is the content
		// height.
		int measuredHeight = this.getChildAt(0).getMeasuredHeight();//包裹内容的高度
		// The bottom is reached when offset plus viewport height equals the content height.
		// Example: content 2000, view 800 and t=1200 trigger a load. Only an exact match counts.
		if (t + this.getHeight() == measuredHeight) {
			//加载更多
			loadMore();
		}
	}

	public interface OnLoadMoreListener {
		/** override this method to handle the load more event */
		void onLoadMore();
	}
}
