/*
 * Inspects JSON API replies for session codes. handleResponseCode returns the "code" field, or 0
 * when the body is not JSON or has no code. For 401, 406 and 408 it clears the token, replaces the
 * global consumer and wipes the stored consumer and cached JSON. It then shows a login dialog with
 * request code 200, which needs context to be an Activity.
 */
package com.obverel.cointrade.util;

import android.content.Context;

import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.Consumer;
import com.obverel.cointrade.database.ConsumerDao;
import com.obverel.cointrade.database.JsonMessageDao;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler {
    public static int handleResponseCode(Context context, String result) {
        int code = 0;
        try {
            JSONObject json = new JSONObject(result);
            code = json.getInt("code");
            if (code == 401 || code == 406) {
                AppApplication.consumer.setToken("");
                AppApplication.consumer = new Consumer();
                new ConsumerDao(context).clearConsumers();
                new JsonMessageDao(context).clearJson();
                AppUtils.showLoginDialog(context, "是否立即前往登录？", 200);
            } else if (code == 408) {
                AppApplication.consumer.setToken("");
                AppApplication.consumer = new Consumer();
                new ConsumerDao(context).clearConsumers();
                new JsonMessageDao(context).clearJson();
                AppUtils.showLoginDialog(context, "登陆状态异常.是否立即前往登录？", 200);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * On 401 only the token is cleared and the default message is kept. Otherwise the server's
     * "msg" is returned; a missing field or an unparseable body leaves the default.
     */
    public static String parseErrorMessage(String result) {
        String errorMsg = "请求失败,请重试！";
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("code") == 401)
                AppApplication.consumer.setToken("");
            else
                errorMsg = json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorMsg;
    }
}
