/*
 * Logs in with a phone number and an SMS code in two requests through one shared sender.
 * requestSmsCode posts the number to sendSmsPath; a 200 reply sets isCodeSent and starts a
 * 60-second countdown that locks the phone field and the code button. submitLogin then posts the
 * number, the code and a generated sign to loginPath. Both replies arrive in onSuccess, which
 * tells them apart by URL; after login it fills the Consumer, stores it in AppApplication and the
 * database, and either opens MainActivity or returns a result, depending on the requestCode extra.
 */
package com.obverel.cointrade.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.Consumer;
import com.obverel.cointrade.customview.dialog.LoadingDialog;
import com.obverel.cointrade.database.ConsumerDao;
import com.obverel.cointrade.httprequest.MultipartHttpSender;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

//登录
public class LoginActivity extends BaseActivity implements View.OnClickListener, MultipartHttpSender.RequestCallback {

    /**
     * Shown while a request runs and dismissed in both onSuccess and onFailure.
     */
    private LoadingDialog loadingDialog;
    private EditText phoneInput, codeInput;
    private TextView errorHint;

    private String phone;
    private String verifyCode;

    private Button getCodeButton, loginButton;
    private CodeCountDownTimer countDownTimer;
    /**
     * Countdown length in milliseconds; with the 1000 ms tick the button label counts down in
     * whole seconds.
     */
    private int countdownMillis = 60 * 1000;//验证码获取倒计时

    /**
     * Once set it stays true for the life of this screen, so one successful send is enough for any
     * number of login attempts.
     */
    private boolean isCodeSent;//验证码是否已成功发送
    private boolean isCountingDown;//是否正在倒计时

    /**
     * Both paths are also matched with url.contains in onSuccess to decide which request a reply
     * belongs to.
     */
    private final String sendSmsPath = "Publics/sendSms";
    private String loginPath = "/Publics/login";
    /**
     * Created in submitLogin and completed in onSuccess from the login reply.
     */
    private Consumer consumer;

    private OkHttpSender requester;
    private Intent resultIntent;

    /**
     * Holds -200 when the starter passed no requestCode extra; onSuccess then opens MainActivity
     * instead of returning a result.
     */
    private int requestCode;

    public LoginActivity() {
        // The activity is passed in as the callback, so replies reach onSuccess and onFailure
        // below.
        requester = new OkHttpSender(this);
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        initViews();
        this.resultIntent = getIntent();
        this.requestCode = resultIntent.getIntExtra("requestCode", -200);
        // Registered in the app-wide list; onDestroy calls finishActivitiesByName with this class
        // name.
        AppApplication.activities.add(this);

        this.loadingDialog = new LoadingDialog(this, false);
    }

    private void initViews() {
        findViewById(R.id.btn_lookAgreement).setOnClickListener(this);

        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        this.errorHint = (TextView) findViewById(R.id.tv_errorHint);
        this.codeInput = (EditText) findViewById(R.id.et_validateCode);

        this.codeInput = (EditText) findViewById(R.id.et_validateCode);

        this.phoneInput = (EditText) findViewById(R.id.et_phone);

        this.getCodeButton = (Button) findViewById(R.id.btn_getVerifyCode);
        getCodeButton.setOnClickListener(this);

        this.loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:
                this.finish();
                break;
            case R.id.btn_getVerifyCode:
                // While the countdown runs, another tap only shows a reminder, so a second SMS is
                // not requested.
                if (isCountingDown) {
                    ToastUtils.showToast("请留意短信提醒...");
                    return;
                } else {
                    requestSmsCode();
                }
                break;
            case R.id.btn_lookAgreement:
                startActivity(new Intent(LoginActivity.this, AgreementActivity.class));
                break;
            case R.id.btn_login:
                // checkInput also stores the trimmed phone and verifyCode that submitLogin sends.
                if (!checkInput()) {
                    return;
                }
                submitLogin();
                break;
        }
    }

    private boolean checkInput() {
        if (TextUtils.isEmpty(phoneInput.getText())) {
            ToastUtils.showToast("你还没有输入手机号码");
            return false;
        }
        phone = phoneInput.getText().toString().trim();
        if (!AppUtils.isValidPhone(phone)) {
            ToastUtils.showToast("你输入的号码格式不正确!");
            return false;
        }
        // Login is refused until a send request has succeeded on this screen.
        if (!isCodeSent) {
            ToastUtils.showToast("请先获取验证码!");
            return false;
        }
        if (TextUtils.isEmpty(codeInput.getText())) {
            ToastUtils.showToast("验证码不能为空!");
            return false;
        }
        verifyCode = codeInput.getText().toString().trim();
        return true;
    }

    /**
     * true locks the phone field and button and starts a fresh timer; false re-enables both and
     * relabels the button for a retry.
     */
    private void setCountingDown(boolean isCountingDown) {
        if (isCountingDown) {
            getCodeButton.setEnabled(false);
            // Any running timer is cancelled first, so two timers never write the button text at
            // once.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            phoneInput.setEnabled(false);
            countDownTimer = new CodeCountDownTimer(countdownMillis, 1000L);
            countDownTimer.start();
            this.isCountingDown = true;
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            phoneInput.setEnabled(true);
            getCodeButton.setEnabled(true);
            getCodeButton.setText("重获验证码");
            this.isCountingDown = false;
        }
    }

    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the time runs out, the phone field and the code button are unlocked.
            setCountingDown(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 45,300 ms left shows "45秒后重获".
            getCodeButton.setText(millisUntilFinished / 1000L + "秒后重获");
        }
    }


    private void submitLogin() {
        loadingDialog.setMessage("请稍后...");
        loadingDialog.show();

        ArrayMap<String, Object> params = new ArrayMap<>(9);
        // Starts a fresh Consumer holding only the login type and phone; the rest is filled from
        // the reply in parseConsumer.
        consumer = new Consumer();
        consumer.setLoginType(2);
        consumer.setPhone(phone);
        params.put("login_type", 2);
        params.put("phone",phone);
        // The sign comes from AppUtils.generateSign using the phone and the "login" action; the
        // SMS request uses "sendsms" instead.
        params.put("sign", AppUtils.generateSign(phone,"login"));

        params.put("device", 2);
        params.put("code", this.verifyCode);
        // Reads the token of the current AppApplication.consumer, so that object must already
        // exist.
        params.put("token",AppApplication.consumer.getToken());

        params.put("channelName",AppUtils.getChannel());

        requester.postAsync(loginPath,params);
    }

    private void requestSmsCode() {
        if (TextUtils.isEmpty(phoneInput.getText())) {
            ToastUtils.showToast("请输入手机号码!");
            return;
        }
        phone = phoneInput.getText().toString();
        if (!AppUtils.isValidPhone(phone)) {
            ToastUtils.showToast("手机号码格式有误!");
            return;
        }
        loadingDialog.setMessage("获取短信验证码...");
        loadingDialog.show();

        ArrayMap<String, Object> params = new ArrayMap<>(4);
        params.put("token",AppApplication.consumer.getToken());
        params.put("type","login");
        params.put("device",2);
        params.put("phone",phone);
        // Same signing call as login but with the "sendsms" action string.
        params.put("sign",AppUtils.generateSign(phone,"sendsms"));

        requester.postAsync(sendSmsPath,params);
    }

    /**
     * Copies fields from the reply's "data" object into the given consumer.
     */
    private void parseConsumer(Consumer consumer, String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONObject data = json.getJSONObject("data");
            // id, username and token are required; if one is missing the JSONException is logged
            // and the consumer keeps whatever was set before the failure.
            consumer.setId(data.getInt("id"));
            consumer.setNickName(data.getString("username"));
            consumer.setToken(data.getString("token"));
            // The optional fields share one try block, so the first missing one skips the rest:
            // with no "age", password, invite_code and openid are not set even when present.
            try{
                consumer.setUserPhoto(data.getString("avatar"));
                consumer.setSex(data.getInt("sex"));
                consumer.setAge(data.getInt("age"));
                consumer.setPassword(data.getString("password"));
                consumer.setInviteCode(data.getString("invite_code"));
                consumer.setOpenid(data.getString("openid"));
            }catch (Exception e){
                //这些字段有可能没有
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveConsumer(Consumer consumer) {
        new ConsumerDao(this).saveConsumer(consumer);
    }

    @Override
    public void onSuccess(String tag, String url, String response) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Any code but 200 shows the server's message and leaves the screen as it is, with no
        // countdown and no login.
        int code = ResponseHandler.handleResponseCode(this, response);
        if (code != 200) {
            ToastUtils.showToast(ResponseHandler.parseErrorMessage(response));
            return;
        }
        if (url.contains(sendSmsPath)) {
            ToastUtils.showToast("获取短信验证码成功,请留意短信提醒.");
            this.isCodeSent = true;
            // The countdown starts only after the server confirms the send, not on the tap.
            setCountingDown(true);
        } else if (url.contains(loginPath)) {
            ToastUtils.showToast("登录成功");
            parseConsumer(consumer, response);
            AppApplication.consumer = consumer;
            saveConsumer(AppApplication.consumer);

            this.resultIntent = new Intent();
            // -200 means no requestCode was passed: MainActivity is opened with CLEAR_TOP and
            // SINGLE_TOP, so an existing instance is reused and the activities above it are
            // cleared.
            if (this.requestCode == -200) {
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.setClass(this, MainActivity.class);
                startActivity(resultIntent);
            } else {
                // Otherwise the received requestCode is sent back as the result code to the
                // starting activity.
                this.setResult(this.requestCode, resultIntent);
            }
            finish();
        }
    }

    @Override
    public void onFailure(String tag, String url, RequestFailureCode code) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // A failed request only dismisses the dialog and reports the error; the send and countdown
        // state are unchanged.
        AppUtils.showRequestError(code);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppApplication.finishActivitiesByName(getLocalClassName());
        // Cancelling the timer stops onTick and onFinish from touching views after destroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
