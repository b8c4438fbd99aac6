/*
 * Wraps EasyPermissions runtime permission requests and reports the outcome through
 * PermissionCallback. A request stores its code and permission list, then either reports success
 * immediately if everything is already held or asks the system. The Activity must forward
 * onRequestPermissionsResult to this object, and onActivityResult through handleActivityResult for
 * the settings-screen path. Only then do results reach the callbacks here. The context is cast to
 * Activity throughout, so it must be one.
 */
package com.obverel.cointrade.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.obverel.cointrade.R;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionHelper implements EasyPermissions.PermissionCallbacks {

    private Context context;
    private PermissionCallback callback;
    private String appName;
    /**
     * Set by requestPermissionsWithSettings and never cleared. Later plain requestPermissions
     * calls on the same helper therefore also get the settings and ask-again behaviour.
     */
    private boolean showSettingsOnDenied = false;
    /**
     * Copy of the last requested permissions, passed to the callback on an immediate grant and
     * after returning from the settings screen.
     */
    private List<String> pendingPermissions = new ArrayList<>();
    private String[] permissions;
    private int requestCode;

    public PermissionHelper(Context context, PermissionCallback callback) {
        this.context = context;
        this.callback = callback;
        appName = context.getResources().getString(R.string.app_name);
    }

    /**
     * 请求必要权限
     */
    public void requestPermissions(int requestCode, String rationale, String... perms) {
        // Clears the previous request's list first so permissions do not pile up across calls.
        pendingPermissions.clear();
        this.requestCode = requestCode;
        this.permissions = perms;
        for (String pp : perms)
            pendingPermissions.add(pp);
        if (hasPermissions())
            callback.onGranted(requestCode, pendingPermissions);
        else
            showRationale(requestCode, rationale, perms);
    }

    /**
     * 存在被拒绝的权限时弹出打开权限框
     */
    public void requestPermissionsWithSettings(int requestCode, String rationale, String... perms) {
        showSettingsOnDenied = true;
        this.permissions = perms;
        this.requestCode = requestCode;
        pendingPermissions.clear();
        for (String pp : perms)
            pendingPermissions.add(pp);
        if (hasPermissions())
            callback.onGranted(requestCode, pendingPermissions);
        else
            showRationale(requestCode, rationale, perms);
    }

    private void showRationale(int requestCode, String rationale, String... perms) {
        String defualt = "请求必要的权限,拒绝权限可能会无法正常使用" + appName;
        String rational = TextUtils.isEmpty(rationale) ? defualt : rationale;
        EasyPermissions.requestPermissions((Activity) context, rational, requestCode, perms);
    }

    /**
     * 判断权限集合
     */
    private boolean hasPermissions() {
        return EasyPermissions.hasPermissions((Activity) context, permissions);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (callback != null)
            callback.onGranted(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms) {
        // 只要有一个权限被拒绝,就会执行
        if (EasyPermissions.somePermissionPermanentlyDenied((Activity) context, perms) && showSettingsOnDenied) {
            new AppSettingsDialog.Builder((Activity) context)
                    .setTitle("权限已经被您拒绝")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null)
                                callback.onDenied(requestCode, perms);
                        }
                    })
                    .setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限")
                    .build()
                    .show();
        } else if (showSettingsOnDenied)
            EasyPermissions.requestPermissions((Activity) context, "请求必要的权限,拒绝权限可能会无法正常使用" + appName,
                    requestCode, perms.toArray(new String[perms.size()]));
        else if (callback != null)
            callback.onDenied(requestCode, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Activity回调此方法
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the return from the app-settings screen is handled. The stored permissions are
        // checked again, and the outcome is reported with the original request code rather than
        // the settings code.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(context, permissions)) {
                if (callback != null)
                    callback.onGranted(this.requestCode, pendingPermissions);
            } else if (callback != null)
                callback.onDenied(this.requestCode, pendingPermissions);
        }
    }

    /**
     * 权限回调接口
     */
    public interface PermissionCallback {
        void onGranted(int requestCode, List<String> perms);
        void onDenied(int requestCode, List<String> perms);
    }
}
