/*
 * Lays four full-size layers (loading, no data, network error, data error) over the layout's own
 * children and shows either those children or exactly one layer. The constructor builds the layers
 * through addLayer, and every show method goes through show, which sorts each child into layer or
 * content by identity with the four fields. Retry listeners and the no-data text and image are set
 * on the layers afterward.
 */
package com.obverel.cointrade.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 多状态布局：显示xml里的内容，或加载中/暂无数据/网络错误/获取数据失败其中一层，其余的都GONE
 */
public class EasyLayerFrameLayout extends FrameLayout {
    private View loadingView, noDataView, netWorkErrorView, getDataErrorView;
    private ImageView noDataImage;
    private TextView noDataText;

    public EasyLayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = addLayer("加载中...");
        ((LinearLayout) loadingView).addView(new ProgressBar(context), 0);
        noDataView = addLayer("暂无数据");
        // Read before the image is inserted at index 0; afterwards child 0 would be the ImageView
        // and this cast would fail.
        noDataText = (TextView) ((LinearLayout) noDataView).getChildAt(0);
        noDataImage = new ImageView(context);
        ((LinearLayout) noDataView).addView(noDataImage, 0);
        netWorkErrorView = addLayer("网络连接失败，点击重试");
        getDataErrorView = addLayer("获取数据失败，点击重试");
    }

    private View addLayer(String text) {
        LinearLayout layer = new LinearLayout(getContext());
        layer.setOrientation(LinearLayout.VERTICAL);
        layer.setGravity(Gravity.CENTER);
        layer.setBackgroundColor(0xFFFFFFFF);
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(0xFF999999);
        textView.setGravity(Gravity.CENTER);
        layer.addView(textView);
        // Layers start hidden, so the layout shows its content until a show method is called.
        layer.setVisibility(GONE);
        addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layer;
    }

    public void setNetWorkErrorView(OnClickListener retry) {
        netWorkErrorView.setOnClickListener(retry);
    }

    public void setGetDataErrorView(OnClickListener retry) {
        getDataErrorView.setOnClickListener(retry);
    }

    /**
     * drawableRes为0时不显示图片
     */
    public void setNoDataContent(int drawableRes, String text) {
        noDataImage.setImageResource(drawableRes);
        noDataText.setText(text);
    }

    /**
     * The new view takes the no-data slot, so show treats it as a layer; noDataText and
     * noDataImage still point into the old layer, so setNoDataContent no longer changes what is
     * shown.
     */
    public void setNoDataShowView(View view) {
        removeView(noDataView);
        noDataView = view;
        noDataView.setVisibility(GONE);
        addView(noDataView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    public void showNoData() {
        show(noDataView);
    }

    public void showNetworkError() {
        show(netWorkErrorView);
    }

    public void showGetDataError() {
        show(getDataErrorView);
    }

    /**
     * layer为null时显示内容
     */
    private void show(View layer) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isLayer = child == loadingView || child == noDataView || child == netWorkErrorView || child == getDataErrorView;
            // A layer is visible only if it is the requested one, and any other child only when no
            // layer is requested: show(netWorkErrorView) hides the content and the other three
            // layers, while show(null) makes every content child VISIBLE, even one set GONE
            // elsewhere.
            child.setVisibility((isLayer ? child == layer : layer == null) ? VISIBLE : GONE);
        }
    }
}
