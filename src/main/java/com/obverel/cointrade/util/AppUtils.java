/*
 * Static helpers shared across the app: base URLs for the API, images and a support chat page,
 * phone-number checks, network and package-version queries, toast messages for request failures, a
 * login prompt dialog, request signing and HTML trimming. Methods that take no Context read
 * AppApplication.appContext, so that must be set before they are called.
 */
package com.obverel.cointrade.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.LoginActivity;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.customview.dialog.ConfirmDialog;
import com.obverel.cointrade.httprequest.RequestFailureCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    public static String apiBaseUrl = "http://wapi.backend.example/wapi/";
    public static String imageBaseUrl = "http://sjg.backend.example/";
    public static String serviceChatUrl = "https://chat16.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&s=1";

    /**
     * The whole string must match: 11 digits, starting with 1 followed by 3, 5, 7 or 8. For
     * example 13812345678 passes, while 12812345678 or any 12-digit string fails.
     */
    public static boolean isValidPhone(String mobiles) {
        Pattern p = Pattern.compile("[1][3578]\\d{9}");
        Matcher m = p.matcher(mobiles);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when there is an active network and it reports itself available; no active network
     * gives false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) AppApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr.getActiveNetworkInfo() != null) {
            return connMgr.getActiveNetworkInfo().isAvailable();
        } else {
            return false;
        }
    }

    /**
     * Falls back to 0 if the package lookup throws NameNotFoundException.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = AppApplication.appContext.getPackageManager().
                    getPackageInfo(AppApplication.appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Falls back to "1.0.1" if the package lookup throws NameNotFoundException.
     */
    public static String getVersionName() {
        String versionName = "1.0.1";
        try {
            versionName = AppApplication.appContext.getPackageManager().
                    getPackageInfo(AppApplication.appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static String getChannel() {
        return AppApplication.channelName;
    }

    /**
     * Each known failure code shows its own string resource as a toast; any other code shows
     * nothing.
     */
    public static void showRequestError(RequestFailureCode failureCode) {
        switch (failureCode) {
            case NETWORK_CONNECT_FAILURE:
                ToastUtils.showToast(AppApplication.appContext.getResources().getString(R.string.requestError_NETWORK_CONNECT_FAILURE));
                break;
            case SERVICE_CONNECT_FAILURE:
                ToastUtils.showToast(AppApplication.appContext.getResources().getString(R.string.requestError_SERVICE_CONNECT_FAILURE));
                break;
            case REQUEST_PARAMES_ERROR:
                ToastUtils.showToast(AppApplication.appContext.getResources().getString(R.string.requestError_REQUEST_PARAMES_ERROR));
                break;
            case RESPONSE_TIMEOUT:
                ToastUtils.showToast(AppApplication.appContext.getResources().getString(R.string.requestError_RESPONSE_TIMEOUT));
                break;
            case OTHER_ERROR:
                ToastUtils.showToast(AppApplication.appContext.getResources().getString(R.string.requestError_OTHER_ERROR));
                break;
            default:
                break;
        }
    }

    /**
     * 显示登录提示框
     */
    public static void showLoginDialog(final Context context, String message, final int requestCode) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle("温馨提示");
        // A null or empty message falls back to the default login prompt.
        if (TextUtils.isEmpty(message))
            dialog.setMessage("是否立即前往登录？");
        else
            dialog.setMessage(message);
        dialog.setRightTextColor(R.color.green_32c6a1);
        dialog.setRightText("前往登录");
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                // A positive requestCode launches for a result, which requires context to be an
                // Activity, and also passes the code as an extra. Zero or negative just starts the
                // login screen.
                if (requestCode > 0) {
                    intent.putExtra("requestCode", requestCode);
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else
                    context.startActivity(intent);
            }
        });
        dialog.show();
    }


    /**
     * 生成签名信息
     */
    public static String generateSign(String key, String message) {
        // Two-round signature: hash the key and keep its first 8 characters, append the message,
        // hash again and keep the first 8 characters. A null key or message gives an empty string.
        String sign = "";
        if (key != null && message != null) {
            sign = HashUtils.hash(HashUtils.hash(key).substring(0, 8) + message).substring(0, 8);
        }
        return sign;
    }

    /**
     * Turns paragraph markup into line breaks and strips up to two trailing <br>. For example
     * "<p>a</p><p>b</p>" becomes "a<br>b<br>" and then "a<br>b". Null or empty input returns "".
     * The length check needs more than 4 characters, so a string that is exactly "<br>" is left
     * unchanged.
     */
    public static String trimTrailingBreak(String content) {
        if (TextUtils.isEmpty(content))
            return "";
        content = content.replace("<p>", "").replace("<P>", "").replace("</p>", "<br>").replace("</P>", "<br>");
        if (content.length() > 4 && content.substring(content.length() - 4, content.length()).equals("<br>"))
            content = content.substring(0, content.length() - 4);
        if (content.length() > 4 && content.substring(content.length() - 4, content.length()).equals("<br>"))
            content = content.substring(0, content.length() - 4);
        return content;
    }


}
