/*
 * Fragment-capable counterpart of the plain base activity. onCreate styles the status bar and then
 * defers layout to initLayout. Resume and pause are reported to MobclickAgent while
 * trackingEnabled holds, and subclasses get the support fragment manager through one accessor.
 */
package com.obverel.cointrade.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obverel.cointrade.util.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity {

    private boolean trackingEnabled = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this);
        initLayout(savedInstanceState);
    }

    public abstract void initLayout(Bundle savedInstanceState);

    /**
     * Returns the support-library manager, which handles android.support.v4 fragments, rather than
     * the platform fragment manager.
     */
    public FragmentManager obtainFragmentManager(){
        return getSupportFragmentManager();
    }
    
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
