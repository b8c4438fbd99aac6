/*
 * Sends form POSTs and plain GETs with OkHttp on the shared executor, and delivers results through
 * MultipartHttpSender.RequestCallback on the thread that built the sender. postAsync builds the
 * form body on the caller's thread, adding a channelName field, and then doPost runs the call;
 * getAsync queues doGet with the URL unchanged. Each worker fills an OkRequestResult and posts it
 * to resultHandler, which calls onSuccess or onFailure. The synchronized workers run one request
 * at a time per sender.
 */
package com.obverel.cointrade.httprequest;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.LogUtils;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;

public class OkHttpSender {
    private OkHttpClient httpClient;
    private MultipartHttpSender.RequestCallback callback;

    private final int resultWhat = 222222;
    private boolean canceled;
    /**
     * Connecting gives up after 5 s and reading after 8 s; a timeout surfaces as an exception and
     * is reported as NETWORK_CONNECT_FAILURE.
     */
    private final int connectTimeout = 1000 * 5;
    private final int readTimeout = 1000 * 8;
    private String logTag = "jk";
    private Handler progressHandler = null;

    public OkHttpSender(MultipartHttpSender.RequestCallback callback) {
        this.callback = callback;
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public String postAsync(final String url, ArrayMap<String, Object> params) {
        final String requestId = generateRequestId();
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            // This writes channelName into the caller's own map, so the caller sees the extra
            // entry afterwards. A null params map sends an empty form without channelName.
            params.put("channelName", AppUtils.getChannel());
            for (String k : params.keySet()) {
                LogUtils.logEmpty(logTag, "请求的参数----------" + k + "=" + params.get(k));
                // Each value must be non-null, because toString() is called on it.
                formBuilder.add(k, params.get(k).toString());
            }
        }
        // The path gets the API base URL prefix here, while getAsync uses its url unchanged.
        final String realUrl = AppUtils.apiBaseUrl + url;
        final RequestBody formBody = formBuilder.build();
        AppApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                doPost(requestId, realUrl, formBody);
            }
        });
        return requestId;
    }

    /**
     * url must be a full address, because no base URL is added.
     */
    public String getAsync(final String url) {
        final String requestId = generateRequestId();
        AppApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                doGet(requestId, url);
            }
        });
        return requestId;
    }

    private synchronized void doPost(String requestId, final String url, RequestBody requestBody) {
        boolean connected = AppUtils.isNetworkAvailable();
        OkRequestResult rr = new OkRequestResult();
        rr.requestId = requestId;
        rr.url = url;
        if (connected) {
            try {
                Request request = new Request.Builder().url(url).post(requestBody).build();
                Response response = httpClient.newCall(request).execute();
                // Only status 200 counts as success here, while doGet accepts any 2xx; for
                // example, a 201 reply is a failure in doPost but a success in doGet.
                if (response.code() == 200) {
                    String result = response.body().string();
                    rr.success = true;
                    rr.response = result.trim();
                } else {
                    // On a non-200 reply the response's summary string, not its body, is kept for
                    // the failure log, and the code is SERVICE_CONNECT_FAILURE.
                    String result = response.toString();
                    rr.failureCode = RequestFailureCode.SERVICE_CONNECT_FAILURE;
                    rr.success = false;
                    rr.response = result.trim();
                }
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
                rr.success = false;
                rr.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
            }
        } else {
            rr.success = false;
            rr.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
        }
        // A result message is posted in every case, so each request id gets one message.
        if (resultHandler != null) {
            Message msg = resultHandler.obtainMessage();
            msg.what = resultWhat;
            msg.obj = rr;
            resultHandler.sendMessage(msg);
        }
    }

    private synchronized void doGet(String requestId, final String url) {
        boolean connected = AppUtils.isNetworkAvailable();
        OkRequestResult rr = new OkRequestResult();
        rr.requestId = requestId;
        rr.url = url;
        if (connected) {
            try {
                Request request = new Request.Builder().url(url).build();
                Response response = httpClient.newCall(request).execute();
                // isSuccessful accepts status codes 200 through 299.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    rr.success = true;
                    rr.response = result.trim();
                } else {
                    String result = response.toString();
                    rr.failureCode = RequestFailureCode.SERVICE_CONNECT_FAILURE;
                    rr.success = false;
                    rr.response = result.trim();
                }
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
                rr.success = false;
                rr.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
            }
        } else {
            rr.success = false;
            rr.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
        }
        if (resultHandler != null) {
            Message msg = resultHandler.obtainMessage();
            msg.what = resultWhat;
            msg.obj = rr;
            resultHandler.sendMessage(msg);
        }
    }


    /**
     * Bound to the Looper of the constructing thread, so callbacks run there; failures are dropped
     * while canceled is true.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback == null) {
                return;
            }
            if (msg.what == resultWhat) {
                OkRequestResult rr = (OkRequestResult) msg.obj;
                if (rr.success) {
                    LogUtils.logEmpty(logTag, rr.url + "服务器返回=" + rr.response);
                    callback.onSuccess(rr.requestId, rr.url, rr.response.trim());
                } else {
                    if (!canceled) {
                        LogUtils.logEmpty(logTag, rr.url + "请求失败=" + rr.response);
                        callback.onFailure(rr.requestId, rr.url, rr.failureCode);
                    }
                }
            }
        }
    };

    /**
     * Five random digits, such as 30582, returned to the caller before the request runs.
     */
    public String generateRequestId() {
        String requestId = "";
        Random r = new Random();
        for (int i = 0; i < 5; i++) {
            requestId += r.nextInt(10);
        }
        return requestId.trim();
    }

    /**
     * Per-request outcome passed from the worker thread to resultHandler; response holds the body
     * on success or the response summary on an HTTP error.
     */
    class OkRequestResult {
        String requestId;
        String url;
        boolean success;
        RequestFailureCode failureCode;
        String response;
    }
}
