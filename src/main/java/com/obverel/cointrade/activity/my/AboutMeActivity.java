/*
 * Shows an about screen with a back button that closes the activity, and fills the address, phone
 * and email lines from the shared AppApplication.configMessage, each with a fixed label in front.
 */
package com.obverel.cointrade.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.BaseActivity;
import com.obverel.cointrade.application.AppApplication;

public class AboutMeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_aboutme);
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        // configMessage may not be loaded yet, and then the three lines keep their layout text.
        if (AppApplication.configMessage != null) {
            ((TextView) findViewById(R.id.tv_address)).setText("总部地址：" + AppApplication.configMessage.getAddress());
            ((TextView) findViewById(R.id.tv_phone)).setText("联系电话：" + AppApplication.configMessage.getServicePhone());
            ((TextView) findViewById(R.id.tv_email)).setText("客服邮箱：" + AppApplication.configMessage.getEmail());
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered in initLayout, so it is the only id handled here, and
        // finishing returns to the screen that opened this one, such as SetActivity.
        switch (view.getId()) {
            case R.id.btn_topTitleBack:
                this.finish();
                break;
        }
    }
}
