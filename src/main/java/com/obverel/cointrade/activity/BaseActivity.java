/*
 * Abstract base for plain activities. onCreate first colors the status bar and then calls the
 * subclass's initLayout, so the layout is built after that styling. onResume and onPause report
 * page visits to MobclickAgent while trackingEnabled is true.
 */
package com.obverel.cointrade.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obverel.cointrade.util.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {

    /**
     * Nothing in this class assigns this private field, so page reporting stays on for every
     * subclass.
     */
    private boolean trackingEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this);
        initLayout(savedInstanceState);
    }

    public abstract void initLayout(Bundle savedInstanceState);

    @Override
    protected void onResume() {
        super.onResume();
        if (trackingEnabled) {
            // 友盟的页面打点
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (trackingEnabled) {
            // 友盟的页面打点
            MobclickAgent.onPause(this);
        }
    }

}
