/*
 * Shows short toasts through one reused Toast, so a new message replaces the text of the current
 * one instead of queueing another; null or empty messages are ignored.
 */
package com.obverel.cointrade.util;

import android.widget.Toast;

import com.obverel.cointrade.application.AppApplication;

public class ToastUtils {
    private static Toast toast;

    public static void showToast(String msg) {
        if (msg == null || msg.length() < 1) return;
        if (toast == null) {
            toast = Toast.makeText(AppApplication.appContext, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

}
