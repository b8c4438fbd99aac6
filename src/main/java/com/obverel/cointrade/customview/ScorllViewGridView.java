/*
 * Lets a grid inside a scroll view take the full height of all its rows.
 */
package com.obverel.cointrade.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可放入ScrollView的GridView：测量全部高度，不自己滚动
 */
public class ScorllViewGridView extends GridView {

    public ScorllViewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size that fits in a MeasureSpec makes the grid measure every
        // row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
