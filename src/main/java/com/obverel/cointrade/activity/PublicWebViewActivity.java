/*
 * Opens the URL from the intent in a WebView, with an optional title bar and title, JavaScript,
 * DOM storage and geolocation turned on, and no HTTP cache. The page client keeps http and https
 * navigation inside the view, hands a pay-scheme URL and some app-launch URLs to other apps
 * through intents, and ignores links with any other scheme. The back key walks back through the
 * WebView history before it closes the screen, and onDestroy clears and destroys the view.
 */
package com.obverel.cointrade.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.util.ToastUtils;

/**
 * @description: (使用webView加载网页界面)
 */
public class PublicWebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * May be null or empty; initLayout then only shows a toast and still goes on to load it.
     */
    private String url;
    private WebView webView;
    private boolean firstLoad = true;
    private String title, intoFrom; //界面标题 页面用途描述
    private boolean needTitleBar;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_public_webview);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast("请求链接无效!");
        }

        title = intent.getStringExtra("title");
        intoFrom = intent.getStringExtra("into_from");
        // The title bar shows unless needTitleBar is passed as false.
        needTitleBar = intent.getBooleanExtra("needTitleBar", true);

        initViews();
        initWebView();
    }

    private void initViews() {
        if (!needTitleBar)
            findViewById(R.id.layout_title_web).setVisibility(View.GONE);
        if (!TextUtils.isEmpty(title)) {
            TextView topTitle = (TextView) findViewById(R.id.tv_topTitle);
            topTitle.setText(title);
        }
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        webView = (WebView) this.findViewById(R.id.webView);
    }

    private void initWebView() {
        // Pages are always fetched from the network rather than from the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.requestFocus();//webView获取焦点

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true); //使WebView内部网页适应屏幕大小
        webSettings.setLoadWithOverviewMode(true); //设置WebView是否为概览模式
        webSettings.setJavaScriptEnabled(true); //设置WebView支持javascript

        webSettings.setDomStorageEnabled(true); //使browed支持HMTL5的离线存储
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //设置该浏览器支持JavaScript打开新的窗口

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 网页内所有页面都会走这里请求
                view.loadUrl(url);
                return true;
            }
        });


        String webViewCachePath = this.getCacheDir().getAbsolutePath() + "/webViewCache ";
        webSettings.setDatabaseEnabled(true); //数据库存储API可用
        webSettings.setDatabasePath(webViewCachePath); //设置数据路径
        webSettings.setAppCachePath(webViewCachePath); //设置cache文件的存储路径,WEB应用缓存可用
        webSettings.setGeolocationEnabled(true); //启用Geolocation定位
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书校验失败时不继续加载
            }

            /*
             * 当加载完成一个webView
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //第一个加载的URL结束后设置
                if (firstLoad) {
                    firstLoad = false;
                }
                // webView is set to null in onDestroy, so it is checked before use; image loading
                // is turned on only if it is off.
                if (webView != null) {
                    boolean isLoadImage = webView.getSettings().getLoadsImagesAutomatically();
                    if (!isLoadImage) {
                        webView.getSettings().setLoadsImagesAutomatically(true); //设置应用程序是否应该加载网络图像
                    }
                }
            }

            /*
             * 加载url，这里处理了几种特殊的跳转：微信支付、
             * platformapi/startapp 及 QQ 登录
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The pay URL is handed unchanged to whichever app handles it through ACTION_VIEW;
                // with no such app installed only a toast shows.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showToast("调用失败!");
                    }
                    return true;
                }
                // Both markers are matched anywhere in the URL, not only as its scheme, and the
                // URL goes to openExternalUrl instead of the WebView.
                if (url.contains("platformapi/startapp") || url.contains("wtloginmqq://ptlogin/qlogin?p")) {
                    openExternalUrl(url);
                    return true;
                }
                // Only http and https stay in the WebView; returning true for every other scheme,
                // such as tel or mailto, means those links do nothing.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    webView.loadUrl(url);//调用loadurl方法使其在webview中打开url链接
                    return false;
                }
                return true;
            }
        });
        webView.loadUrl(url);
    }

    /**
     * 打开Intent
     */
    private void openExternalUrl(String url) {
        try {
            // URI_INTENT_SCHEME parses intent-style URLs together with their extras and target; a
            // malformed URL throws, and the catch below shows a toast.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector drops any explicit target named in the URL so
            // the system resolves it; BROWSABLE limits the match to activities that accept links.
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast("调用失败!");
            e.printStackTrace();
        }
    }

    /** 关闭界面按钮 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:
                finish();
                break;
            default:
                break;
        }
    }

    /** 界面返回按钮(使用webView的返回方法，不关闭界面) */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes to the previous page while there is history; on the first page the screen
            // finishes, and the event is still passed on to the base class.
            if (webView.canGoBack()) {
                webView.goBack();// 返回前一个页面
                return true;
            } else {
                finish();//退出当前界面
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared and destroyed after the base onDestroy, then set to null so that the check in
        // onPageFinished sees it is gone.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }
}
