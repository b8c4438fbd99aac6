/*
 * Splash screen that asks for storage and network permissions at start, through PermissionHelper.
 * Once all permissions are held, onGranted schedules a two-second delayed jump to GuideActivity on
 * first launch or to MainActivity otherwise, and meanwhile checks external storage. Any denial
 * shows a toast and ends the process. Results from both the system dialog and the settings screen
 * are forwarded to the helper, which calls onGranted or onDenied.
 */
package com.obverel.cointrade.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.obverel.cointrade.R;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.LogUtils;
import com.obverel.cointrade.util.PermissionHelper;
import com.obverel.cointrade.util.ToastUtils;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

//启动页面
public class LogoActivity extends BaseActivity implements PermissionHelper.PermissionCallback {

    private PermissionHelper permissionHelper;
    private final int permissionRequestCode = 20;
    /**
     * The same array is used for the request and for the all-granted check in onGranted.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logo);

        LogUtils.logEmpty("test","渠道="+AppUtils.getChannel()+"--包名="+getPackageName()+"--版本="+AppUtils.getVersionName());

        permissionHelper = new PermissionHelper(this, this);
        permissionHelper.requestPermissionsWithSettings(permissionRequestCode, null, permissions);
    }


    /**
     * With storage mounted, creates the image cache folder and any missing parents; otherwise
     * shows a toast and closes the splash.
     */
    public void ensureStorageDir() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // 保存文件夹
            String path = AppApplication.imageCachePath;
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else {
            ToastUtils.showToast("SD卡读取异常！");
            // Finishing leads to onDestroy, which removes the navigation already posted by
            // navigateToNext.
            finish();
        }
    }

    private Handler handler = new Handler();

    private void navigateToNext() {
        SharedPreferences sp = getSharedPreferences("wj", MODE_PRIVATE);
        // 0 is the default when the key was never written; GuideActivity stores 1 the first time
        // it opens.
        final int isFirstInto = sp.getInt("isFirstInto", 0);
        // The splash stays for 2000 ms before leaving; the choice of next screen is fixed by the
        // value read above.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                if (isFirstInto == 0) {//为0时是第一次进入,进入到引导页面
                    intent.setClass(LogoActivity.this, GuideActivity.class);
                } else {
                    intent.setClass(LogoActivity.this, MainActivity.class);
                }
                startActivity(intent);
                finish();
                // Replaces the default transition with the zoom animations as the splash closes.
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        }, 2000L);
        // Runs at once, before the two-second delay ends, so a storage failure can close the
        // splash first.
        ensureStorageDir();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] requestResults) {
        super.onRequestPermissionsResult(requestCode, permissions, requestResults);
        // The helper turns the raw grant results into onGranted or onDenied calls.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, requestResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the helper handle the return from the settings screen it may have opened.
        permissionHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onGranted(int requestCode, List<String> grantedPermissions) {
        // Navigation starts only when the app now holds all of its permissions, so a partial grant
        // does nothing here.
        if(EasyPermissions.hasPermissions(this, permissions)){
            navigateToNext();
        }
    }

    @Override
    public void onDenied(int requestCode, List<String> deniedPermissions) {
        ToastUtils.showToast("必要权限被禁止，导致无法正常使用");
        finish();
        // Finishing alone would leave the process running, so it is ended explicitly.
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removing pending callbacks keeps the delayed navigation from running if the splash
            // is closed within the two seconds.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
