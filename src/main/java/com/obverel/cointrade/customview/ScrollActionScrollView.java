/*
 * Forwards every scroll-position change of a ScrollView to one optional listener, after the view
 * has updated its own scroll state.
 */
package com.obverel.cointrade.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时通知监听者的ScrollView
 */
public class ScrollActionScrollView extends ScrollView {
    private ScrollViewListener listener;

    public interface ScrollViewListener {
        void onScrolled(ScrollActionScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public ScrollActionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        // Replaces any earlier listener; null stops the callbacks.
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) {
            listener.onScrolled(this, x, y, oldx, oldy);
        }
    }
}
