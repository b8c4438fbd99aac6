/*
 * Shows the current user's nickname, read from the shared AppApplication.consumer, with a back
 * button that finishes the activity.
 */
package com.obverel.cointrade.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.BaseActivity;
import com.obverel.cointrade.application.AppApplication;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mymessage);
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // The nickname is set only once here, so a change to AppApplication.consumer while this
        // screen is open does not show until the screen is reopened.
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_nickName)).setText(AppApplication.consumer.getNickName());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_topTitleBack:
                this.finish();
                break;
        }
    }
}
