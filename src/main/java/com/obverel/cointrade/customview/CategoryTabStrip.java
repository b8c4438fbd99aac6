/*
 * Builds one clickable text tab per ViewPager page in a horizontally scrolling row, and follows
 * the pager as its page-change listener. setViewPager must run first: it rebuilds the tabs from
 * the adapter's count and titles, then paints the current page. Every later change, from a swipe
 * or from a tab click that calls setCurrentItem, comes back through onPageSelected, which
 * recolours the tabs and scrolls the chosen one toward the middle.
 */
package com.obverel.cointrade.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分类标签条：每页一个标签(页标题)，点击切页，当前页高亮并滚到中间
 */
public class CategoryTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private LinearLayout tabsLayout;
    private ViewPager viewPager;

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsLayout = new LinearLayout(context);
        addView(tabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 可多次调用：每次按pager当前的adapter重建标签
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Removing before adding keeps a single registration when setViewPager is called again
        // with the same pager, so onPageSelected does not run twice per change.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        tabsLayout.removeAllViews();
        // Converts 15 dp to pixels: at density 2.0 this is 30 px on each side of the title.
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Paints the starting selection, because no page-change event fires for the page that is
        // already current.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            ((TextView) tabsLayout.getChildAt(i)).setTextColor(i == position ? 0xFF32C6A1 : 0xFF333333);
        }
        View tab = tabsLayout.getChildAt(position);
        // getChildAt returns null for a position with no tab, such as 0 with an empty adapter, and
        // then nothing is scrolled.
        if (tab != null) {
            // Centres the tab: a tab at left 300 and width 100 in a 400-wide strip gives 300 -
            // (400 - 100) / 2 = 150, and HorizontalScrollView clamps the target to its scroll
            // range near either end.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
