/*
 * Shows the logo layout. initLayout also stores the app's label resource id and passes a fixed
 * title to the private setTitle(String) overload.
 */
package com.obverel.cointrade.activity;

import android.os.Bundle;

import com.obverel.cointrade.R;

public class WXTestActivity extends BaseActivity {

    private int labelRes;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logo);
        labelRes = getApplicationInfo().labelRes;
        setTitle("测试");
    }

    private void setTitle(String activityName) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
