/*
 * Shows a route's page inside a WebView, with a collect toggle and a service-chat button around
 * it. initLayout needs both the "url" extra and a serialized route under "xianLu", and it finishes
 * at once if either is missing; only then are the views and the WebView set up. Collect state
 * lives on that route object: collectRoute picks the endpoint from it, and onSuccess updates it
 * and the button after the server confirms. Link handling in the WebView client sends payment and
 * app-launch links to other apps and keeps http and https pages in the view.
 */
package com.obverel.cointrade.activity.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.BaseActivity;
import com.obverel.cointrade.activity.PublicWebViewActivity;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.XianLuList;
import com.obverel.cointrade.customview.dialog.LoadingDialog;
import com.obverel.cointrade.httprequest.MultipartHttpSender;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.ToastUtils;

/**
 * 线路详情（Webview）
 */
public class XianLuDetails_WebViewActivity extends BaseActivity implements View.OnClickListener, MultipartHttpSender.RequestCallback {

    private String pageUrl;
    /**
     * Set to false once the first page has finished loading.
     */
    private boolean firstLoad = true;

    private WebView webView;

    private LoadingDialog loadingDialog;

    /**
     * Route passed in by the caller. Its id is sent with collect requests, and its collect status
     * drives the button.
     */
    private XianLuList xianLu;

    private ImageView collectIcon;
    private TextView collectText;

    //请求URL
    private String collectUrl = "User/dealCollect";
    /**
     * Both paths are matched with url.contains in onSuccess, so neither may contain the other.
     */
    private String cancelCollectUrl = "User/cancelCollect";

    private OkHttpSender httpRequest = new OkHttpSender(this);

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_xianludetails_webview);
        Intent intent = getIntent();
        pageUrl = intent.getStringExtra("url");
        xianLu = (XianLuList) intent.getSerializableExtra("xianLu");
        // Returns right after finish(), so nothing below runs with a missing URL or route.
        if (TextUtils.isEmpty(pageUrl) || xianLu == null) {
            ToastUtils.showToast("请求失败!");
            finish();
            return;
        }
        initViews();
        initWebView();
    }

    private void initViews() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        collectText = (TextView) findViewById(R.id.tv_collect);

        findViewById(R.id.layout_collect).setOnClickListener(this);
        findViewById(R.id.btn_callSever).setOnClickListener(this);

        // The initial button state comes from the status the caller passed in, since this screen
        // never loads route details itself.
        if (xianLu.getCollectStatus() == 1) {
            updateCollectState(true);
        } else {
            updateCollectState(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:
                finish();
                break;
            case R.id.layout_collect:
                // A consumer id of 0 counts as logged out and opens the login dialog.
                if (AppApplication.consumer.getId() == 0) {
                    AppUtils.showLoginDialog(this, "", 200);
                } else {
                    collectRoute();
                }
                break;
            case R.id.btn_callSever:
                Intent intent = new Intent(this, PublicWebViewActivity.class);
                // Unlike the native details screen, this passes the loaded page URL as enterurl.
                intent.putExtra("url", AppUtils.serviceChatUrl + "&enterurl=" + pageUrl + "&pagereferrer=" + AppApplication.consumer.getPhone());
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends cancel when the route is marked collected (status 1) and collect otherwise; the status
     * flips only in onSuccess.
     */
    private void collectRoute() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, false);
            loadingDialog.setMessage("请稍后...");
        }
        loadingDialog.show();
        ArrayMap<String, Object> params = new ArrayMap<String, Object>(4);
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        params.put("route_id", xianLu.getId());
        if (xianLu.getCollectStatus() == 1) {
            httpRequest.postAsync(cancelCollectUrl, params);
        } else {
            httpRequest.postAsync(collectUrl, params);
        }
    }

    @Override
    public void onSuccess(String requestId, String url, String resultStr) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // A non-200 code only shows the server's message; the button and the stored status stay as
        // they were.
        if (ResponseHandler.handleResponseCode(this, resultStr) != 200) {
            //异常返回码
            ToastUtils.showToast(ResponseHandler.parseErrorMessage(resultStr));
            return;
        }
        if (url.contains(collectUrl)) {
            ToastUtils.showToast("收藏成功");
            xianLu.setCollectStatus(1);
            updateCollectState(true);
        } else if (url.contains(cancelCollectUrl)) {
            ToastUtils.showToast("取消成功");
            xianLu.setCollectStatus(0);
            updateCollectState(false);
        }
    }

    /**
     * Failures only dismiss the dialog and report the error, leaving the collect state untouched.
     */
    @Override
    public void onFailure(String requestId, String url, RequestFailureCode requestFailureCode) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        AppUtils.showRequestError(requestFailureCode);
    }

    private void initWebView() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webView.requestFocus();
        //设置可以支持显示更多的屏幕像素密度
        WebSettings webSettings = webView.getSettings();
        // A wide viewport with overview mode lays the page out at its full width and zooms out to
        // fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        //扩大比例的缩放
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setJavaScriptEnabled(true);
        //开启DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //允许加载混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, this lets an HTTPS page load HTTP resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //防止webview重出现定向先服务器请求
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }
        });

        //设置缓存路径
        String cacheDirPath = getCacheDir().getAbsolutePath() + "/webViewCache ";
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(cacheDirPath);
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setGeolocationEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                //证书有误时不继续加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (firstLoad) {
                    firstLoad = false;
                }
                // Turns automatic image loading back on after a page finishes, in case it was off.
                if (webView != null && !webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Payment-scheme links go to whichever app handles them. If none is installed, the
                // toast is shown and the WebView still does not try to load the link.
                if (url.startsWith("weixin://wap/pay?")) { //支付请求
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) { //未安装支付应用
                        ToastUtils.showToast("调用失败!");
                    }
                    return true;
                } else if (url.contains("platformapi/startapp") || url.contains("wtloginmqq://ptlogin/qlogin?p")) {
                    openExternalUrl(url);
                    return true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    webView.loadUrl(url);
                    return false;
                }
                return true;
            }
        });
        webView.requestFocus();
        webView.loadUrl(pageUrl);
    }

    private void openExternalUrl(String url) {
        try {
            // Parses the URL as an intent URI, marks it browsable, and clears the component and
            // selector, so it resolves through ordinary intent matching rather than naming a
            // target class. Any parse or start failure shows the toast.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast("调用失败!");
            e.printStackTrace();
        }
    }

    private void updateCollectState(boolean isCollected) {
        if (isCollected) {
            collectIcon.setImageResource(R.drawable.icon_xianludetails_collected);
            collectText.setText("已收藏");
            collectText.setTextColor(getResources().getColor(R.color.blue_0498ff));
        } else {
            collectIcon.setImageResource(R.drawable.icon_xianludetails_uncollect);
            collectText.setText("收藏");
            collectText.setTextColor(getResources().getColor(R.color.black_999999));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; on the first page it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the history and cache, destroys the WebView and drops the reference. The null
        // check covers the early finish in initLayout, where the field was never set.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();

            webView = null;
        }
    }
}
