/*
 * Shows a status hint for a custom-made request with two buttons: back closes the screen, and the
 * action button returns to MainActivity with a tab code and then closes this screen.
 */
package com.obverel.cointrade.activity.custommade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.BaseActivity;
import com.obverel.cointrade.activity.MainActivity;

/**
 * 定制页面状态提示页面
 */
public class CustomMadeHintActivity extends BaseActivity implements View.OnClickListener {
	
	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_custommadehint);
		bindClickListeners();
	}
	
	private void bindClickListeners() {
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		findViewById(R.id.btn_goAction).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_topTitleBack:
				finish();
				break;
			case R.id.btn_goAction:
				Intent intent = new Intent(this, MainActivity.class);
				// CLEAR_TOP closes any activities stacked above an existing MainActivity, so the
				// user returns to that instance instead of piling a new one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				// MainActivity reads showMainFragmentCode; 1003 opens its custom-trip tab.
				intent.putExtra("showMainFragmentCode", 1003);
				startActivity(intent);
				finish();
				break;
		}
	}
}
