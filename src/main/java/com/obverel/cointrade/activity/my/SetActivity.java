/*
 * Settings screen offering the about page, a version check, the app version, the service phone and
 * logout. Logout takes several steps. A click on btn_quitLogin either sends a user with id 0 to
 * LoginActivity or asks for confirmation. The confirm button calls requestLogout, and onSuccess
 * then clears the saved user and restarts at the login screen. loadingDialog is shown before the
 * request and dismissed in both callbacks.
 */
package com.obverel.cointrade.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.BaseActivity;
import com.obverel.cointrade.activity.LoginActivity;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.Consumer;
import com.obverel.cointrade.customview.dialog.ConfirmDialog;
import com.obverel.cointrade.customview.dialog.LoadingDialog;
import com.obverel.cointrade.database.ConsumerDao;
import com.obverel.cointrade.httprequest.MultipartHttpSender;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.ToastUtils;
import com.obverel.cointrade.util.VersionUpdater;

public class SetActivity extends BaseActivity implements View.OnClickListener, MultipartHttpSender.RequestCallback {

    /**
     * Every click branch and onSuccess reuse this field, and each use assigns a new Intent before
     * starting it.
     */
    private Intent intent;
    private LoadingDialog loadingDialog;

    private String logoutUrl = "Publics/logout";

    private OkHttpSender httpRequest = new OkHttpSender(this);

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        findViewById(R.id.layout_aboutWuJiang).setOnClickListener(this);
        findViewById(R.id.layout_version).setOnClickListener(this);
        findViewById(R.id.btn_quitLogin).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_version)).setText("V" + AppUtils.getVersionName());
        // If configMessage is not loaded, the phone field keeps the text the layout gives it.
        if (AppApplication.configMessage != null) {
            ((TextView) findViewById(R.id.tv_serverCode)).setText(AppApplication.configMessage.getServicePhone());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_topTitleBack:
                this.finish();
                break;
            case R.id.layout_aboutWuJiang:
                intent = new Intent(this, AboutMeActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_version:
                new VersionUpdater(this).checkVersion(1);
                break;
            // An id of 0 counts as no user logged in. In that case the button opens LoginActivity
            // with requestCode 20 instead of logging out.
            case R.id.btn_quitLogin:
                //退出登录
                if (AppApplication.consumer.getId() == 0) {
                    //未登录
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    intent.putExtra("requestCode", 20);
                    startActivity(intent);
                } else {
                    // Only the right button calls requestLogout, after dismissing the dialog, so
                    // closing the dialog any other way sends no request.
                    final ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setTitle("温馨提示");
                    dialog.setMessage("确定退出账户?");
                    dialog.setRightTextColor(R.color.green_32c6a1);
                    dialog.setRightText("确定");
                    dialog.setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            requestLogout();
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    /**
     * 请求退出登录
     */
    private void requestLogout() {
        // Created on the first logout attempt and reused for later ones, so repeated attempts do
        // not build new dialogs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, false);
            loadingDialog.setMessage("请稍等...");
        }
        loadingDialog.show();
        ArrayMap<String, Object> params = new ArrayMap<>(4);
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        httpRequest.postAsync(logoutUrl, params);
    }

    @Override
    public void onSuccess(String requestId, String url, String result) {
        // Dismissed before the result code is checked, so the dialog also closes on error replies.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        int resultCode = ResponseHandler.handleResponseCode(this, result);
        if (resultCode != 200) {
            ToastUtils.showToast(ResponseHandler.parseErrorMessage(result));
            return;
        }
        if (url.contains(logoutUrl)) {
            //退出成功
            AppApplication.consumer = new Consumer();
            // The in-memory user is replaced by a new Consumer, and the stored users are cleared
            // through ConsumerDao, the same store AppApplication.initConsumer loads from at
            // startup.
            new ConsumerDao(this).clearConsumers();
            intent = new Intent();
            // NEW_TASK with CLEAR_TASK removes every activity in the task, so pressing back on the
            // login screen cannot return to a logged-in screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public void onFailure(String requestId, String url, RequestFailureCode failureCode) {
        // A failure only closes the dialog and reports the error. The user stays logged in and can
        // try again.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        AppUtils.showRequestError(failureCode);
    }
}
