/*
 * Makes the status bar translucent on KitKat and above, then paints a black tint behind it through
 * SystemBarTintManager.
 */
package com.obverel.cointrade.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.obverel.cointrade.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class StatusBarUtils {

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Activity activity) {
        // The translucent flag exists only from KitKat on, so older versions skip it and get only
        // the tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setTranslucentFlag(activity, true);
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);//顺便设置一下系统状态栏的颜色
        tintManager.setStatusBarTintColor(activity.getResources().getColor(R.color.black_000000));
    }

    /**
     * 设置状态栏透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentFlag(Activity activity, boolean on) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Sets or clears only the translucent-status bit and leaves the window's other flags as
        // they were. The attributes must be written back for the change to take effect.
        if (on)
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        else
            params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(params);
    }

}
