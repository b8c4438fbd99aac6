/*
 * Shows the deposit due on one order and the bank account to send it to, and lets the user copy
 * the bank name, account name or account number to the clipboard. initLayout reads the order
 * number, wires the buttons and retry views, then loadDepositInfo posts the request. onSuccess
 * fills the text views and keeps the three values that can be copied. On any failure the layout
 * container switches to a network or data error view, and its retry button calls loadDepositInfo
 * again.
 */
package com.obverel.cointrade.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.customview.EasyLayerFrameLayout;
import com.obverel.cointrade.httprequest.MultipartHttpSender;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.ToastUtils;

import org.json.JSONObject;

/**
 * @Description: (支付定金界面)
 */
public class PayMoneyActivity extends BaseActivity implements View.OnClickListener, MultipartHttpSender.RequestCallback {

    private OkHttpSender httpClient = new OkHttpSender(this);
    private EasyLayerFrameLayout layoutContainer;
    private ClipboardManager clipboardManager;

    /**
     * Null until a reply has been handled by onSuccess; the copy buttons put whatever these hold
     * at that moment on the clipboard.
     */
    private String bankName;
    private String accountName;
    private String accountNumber;

    private String depositPath = "User/deposit";
    /**
     * Read once from the order_sn extra; if it is empty or missing, loadDepositInfo shows the data
     * error view and sends nothing.
     */
    private String orderSn;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_paymoney);
        orderSn = this.getIntent().getStringExtra("order_sn");
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        bindViews();
        loadDepositInfo();
    }

    private void bindViews() {
        this.findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        this.findViewById(R.id.btn_copy_khh).setOnClickListener(this);
        this.findViewById(R.id.btn_copy_name).setOnClickListener(this);
        this.findViewById(R.id.btn_copy_code).setOnClickListener(this);

        layoutContainer = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
        // Both retry views call loadDepositInfo, so a retry goes through the empty-order check and
        // the loading view again.
        layoutContainer.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDepositInfo();
            }
        });
        layoutContainer.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDepositInfo();
            }
        });
    }

    /**
     * 拉取定金信息(action=User/deposit)
     */
    private void loadDepositInfo() {
        if (TextUtils.isEmpty(orderSn)) {
            layoutContainer.showGetDataError();
            return;
        }
        layoutContainer.showLoading();
        ArrayMap<String, Object> dataParams = new ArrayMap<>(5);
        dataParams.put("token", AppApplication.consumer.getToken());
        dataParams.put("device", 2);
        dataParams.put("order_sn", orderSn);

        httpClient.postAsync(depositPath, dataParams);
    }

    /**
     * onClick implements
     */
    @Override
    public void onClick(View v) {
        ClipData clipData = null;
        switch (v.getId()) {
            case R.id.btn_topTitleBack:
                finish();
                break;

            case R.id.btn_copy_khh:
                // The toast shows before the clip is set, and the text copied is the value from
                // the last reply handled.
                ToastUtils.showToast("复制成功！");
                clipData = ClipData.newPlainText("Label", bankName);
                clipboardManager.setPrimaryClip(clipData);
                break;

            case R.id.btn_copy_name:
                ToastUtils.showToast("复制成功！");
                clipData = ClipData.newPlainText("Label", accountName);
                clipboardManager.setPrimaryClip(clipData);
                break;

            case R.id.btn_copy_code:
                ToastUtils.showToast("复制成功！");
                clipData = ClipData.newPlainText("Label", accountNumber);
                clipboardManager.setPrimaryClip(clipData);
                break;
        }
    }

    /**
     * 处理定金请求响应信息
     */
    @Override
    public void onSuccess(String requestId, String requestUrl, String responseBody) {
        int responseCode = ResponseHandler.handleResponseCode(this, responseBody);
        // On an error code the server's message is shown as a toast, and the data error view
        // replaces the content.
        if (responseCode != 200) {
            ToastUtils.showToast(ResponseHandler.parseErrorMessage(responseBody));
            layoutContainer.showGetDataError();
            return;
        }
        if (requestUrl.contains(depositPath)) { //处理定金信息
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                // A missing key or a data value that is not an object throws and is caught below,
                // which shows the data error view; fields set before the throw keep their new
                // values.
                JSONObject json = jsonObject.getJSONObject("data");

                String money = json.getString("deposit"); //待支付定金
                // Each field is written only when it is non-empty, so an empty value leaves the
                // layout's text unchanged.
                if (!TextUtils.isEmpty(money))
                    ((TextView) findViewById(R.id.tv_money)).setText("￥" + money + "元");

                bankName = json.getString("bank"); //开户行
                if (!TextUtils.isEmpty(bankName))
                    ((TextView) findViewById(R.id.tv_bankName)).setText(bankName);

                accountName = json.getString("account_name"); //开户名
                if (!TextUtils.isEmpty(accountName))
                    ((TextView) findViewById(R.id.tv_name)).setText(accountName);

                accountNumber = json.getString("account"); //银行卡号
                if (!TextUtils.isEmpty(accountNumber))
                    ((TextView) findViewById(R.id.tv_bankCode)).setText(accountNumber);

                String text = json.getString("refund_content"); //转账注意事项
                if (!TextUtils.isEmpty(text))
                    ((TextView) findViewById(R.id.tv_backHint)).setText(Html.fromHtml(AppUtils.trimTrailingBreak(text)));

                layoutContainer.showContent();
            } catch (Exception e) {
                e.printStackTrace();
                layoutContainer.showGetDataError();
            }
        }
    }

    @Override
    public void onFailure(String requestId, String requestUrl, RequestFailureCode failureCode) {
        // Every failure is first reported through AppUtils; only a connection failure gets the
        // network error view, and all other codes get the data error view.
        AppUtils.showRequestError(failureCode);
        switch (failureCode) {
            case NETWORK_CONNECT_FAILURE: // no network
                layoutContainer.showNetworkError();
                break;

            default:
                layoutContainer.showGetDataError();
                break;
        }
    }

}
