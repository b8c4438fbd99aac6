/*
 * Asks the server for the latest version and, if it is newer than the installed one, offers an
 * update, downloads the package and hands it to the system installer. checkVersion posts through
 * an OkHttpSender that calls back into this object. onSuccess parses the reply and opens a confirm
 * dialog whose button starts download, and a finished download calls install. The mode from the
 * latest checkVersion decides whether no-update and error outcomes reach the user.
 */
package com.obverel.cointrade.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.obverel.cointrade.R;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.customview.dialog.ConfirmDialog;
import com.obverel.cointrade.customview.dialog.ProgressDialog;
import com.obverel.cointrade.httprequest.MultipartHttpSender;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;

import java.io.File;

import org.json.JSONObject;

/**
 * 版本更新: 检测新版本, 下载并交给系统安装
 */
public class VersionUpdater implements MultipartHttpSender.RequestCallback {

    private Activity activity;
    /**
     * 1: 已是最新版本或请求失败时也提示; 0: 不提示
     */
    private int mode;
    private String versionPath = "Publics/checkVersion";
    /**
     * Built with this as the callback, so replies arrive in onSuccess and onFailure.
     */
    private OkHttpSender httpSender = new OkHttpSender(this);

    public VersionUpdater(Activity activity) {
        this.activity = activity;
    }

    public void checkVersion(int mode) {
        // Kept in a field because the reply comes later; a second checkVersion before the first
        // reply overwrites it for both replies.
        this.mode = mode;
        ArrayMap<String, Object> params = new ArrayMap<>(2);
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        httpSender.postAsync(versionPath, params);
    }

    @Override
    public void onSuccess(String requestId, String url, String response) {
        try {
            JSONObject json = new JSONObject(response);
            // Any code other than 200 stops here, and the server message is shown only in mode 1.
            if (json.getInt("code") != 200) {
                if (mode == 1)
                    ToastUtils.showToast(json.getString("msg"));
                return;
            }
            JSONObject data = json.getJSONObject("data");
            // Only a strictly greater versionCode counts as newer; an equal one leads to the
            // up-to-date message in mode 1.
            if (data.getInt("versionCode") > AppUtils.getVersionCode()) {
                showUpdateDialog(data.getString("versionName"), data.getString("downloadUrl"));
            } else if (mode == 1) {
                ToastUtils.showToast("当前已是最新版本");
            }
        } catch (Exception e) {
            // A reply that is not valid JSON or lacks a field is only logged, so the user sees
            // nothing even in mode 1.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String requestId, String url, RequestFailureCode failureCode) {
        if (mode == 1)
            AppUtils.showRequestError(failureCode);
    }

    private void showUpdateDialog(String versionName, final String downloadUrl) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle("发现新版本");
        dialog.setMessage("是否更新到V" + versionName + "？");
        dialog.setRightTextColor(R.color.green_32c6a1);
        dialog.setRightText("立即更新");
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                download(downloadUrl);
            }
        });
        dialog.show();
    }

    private void download(String downloadUrl) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitleAndButton("正在下载新版本...", "取消", true);
        // The package is written to update.apk in the app cache directory, and onComplete later
        // reports the path that install opens.
        final FileDownloader downloader = new FileDownloader(downloadUrl,
                new File(activity.getCacheDir(), "update.apk").getPath());
        // Cancelling stops the download and releases the downloader's handler before closing the
        // dialog.
        progressDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloader.stop();
                downloader.releaseHandler();
                progressDialog.dismiss();
            }
        });
        downloader.setListener(new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onError(String errorMsg) {
                progressDialog.dismiss();
                ToastUtils.showToast(errorMsg);
            }

            @Override
            public void onComplete(String filePath) {
                progressDialog.dismiss();
                install(new File(filePath));
            }
        });
        progressDialog.show();
        // The downloader is handed to AppApplication.executor to run; progress, error and
        // completion come back through the listener set above.
        AppApplication.executor.execute(downloader);
    }

    /**
     * 交给系统安装
     */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileProvider gives the installer a content URI. Its authority is the package name plus
        // .fileprovider and must match a declared provider, or getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK starts it in its
        // own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
