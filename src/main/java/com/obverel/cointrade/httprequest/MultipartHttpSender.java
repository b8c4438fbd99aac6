/*
 * Sends multipart POST requests to the app's API with Apache HttpClient on the shared background
 * executor, and reports each outcome through RequestCallback on the thread that built the sender.
 * postAsync adds the base URL to the path, returns a five-digit request id at once, and queues
 * doPost. doPost adds string parts and, when given one, a compressed image, runs the request and
 * packs the outcome into a RequestResult. That result goes as a Message to resultHandler, which
 * calls onSuccess or onFailure. Upload progress comes from ProgressMultipartEntity and is turned
 * into percentages of totalLength.
 */
package com.obverel.cointrade.httprequest;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ProxySelector;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class MultipartHttpSender {
    /**
     * Byte length of the current request body; it is reset at the start of each doPost and used by
     * the progress listener as the divisor for percentages.
     */
    public long totalLength;
    private DefaultHttpClient httpClient;
    private RequestCallback callback;

    /**
     * Message code that marks a result message; doPost sets it and resultHandler checks it before
     * casting msg.obj.
     */
    private final int resultWhat = 222222;
    /**
     * While true, resultHandler drops failure callbacks; success callbacks are still delivered.
     */
    private boolean canceled;
    private final int connectTimeout = 1000 * 8;
    private final int socketTimeout = 1000 * 8;
    private String logTag = "jk";

    /**
     * Target for progress messages; onProgress sends them only while this is non-null.
     */
    private Handler progressHandler = null;

    public MultipartHttpSender(RequestCallback callback) {
        this.callback = callback;
        //https域名验证
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);  //协议版本
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");    //字符编码
        // With Expect: 100-continue the client waits for the server's go-ahead before sending the
        // body.
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);    //true 关闭Nagle算法，优化数据实时性（适用于及时性要求高的情形，如文件传输）
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout); //连接超时
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);    //读取超时
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        httpClient = new DefaultHttpClient(httpParams);
        // Routes follow the system ProxySelector, so a proxy configured on the device is used.
        httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, ProxySelector.getDefault()));
        // Zero retries: a failed POST is reported once and not re-sent.
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
    }

    /**
     * Returns the request id before the request runs; the caller matches it against the id later
     * passed to the callback. url is a path appended to AppUtils.apiBaseUrl.
     */
    public String postAsync(final String url, final ArrayMap<String, Object> params) {
        final String requestId = generateRequestId();
        final String realUrl = AppUtils.apiBaseUrl + url;
        AppApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // No image, key, quality, size or headers are passed here, so only string parts
                // are sent.
                doPost(requestId, realUrl, params, null, null, 0, 0, null);
            }
        });
        return requestId;
    }
    /**
     * synchronized makes requests on one sender run one at a time, so totalLength and the progress
     * percentages belong to a single request. Runs on an executor thread; a result is posted to
     * resultHandler whether or not the network was up, and the compressed temp file is deleted
     * afterwards.
     */
    private synchronized void doPost(String requestId, final String url, ArrayMap<String, Object> params, String imagePath, String key, int quality, int size, ArrayMap<String, Object> header) {
        String compressedPath = null;
        // Without a network the request is skipped and reported as NETWORK_CONNECT_FAILURE.
        boolean connected = AppUtils.isNetworkAvailable();
        RequestResult rr = new RequestResult();
        rr.requestId = requestId;
        rr.url = url;
        totalLength = 0;
       if(connected) {
           if (params != null&& params.size()>0&& params!=null) {

               for (String k : params.keySet()) {
                   LogUtils.logEmpty(logTag, "请求的参数----------" + k + "=" + params.get(k));
               }

           }
            BasicHttpContext basicHttpContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(url);
            LogUtils.logEmpty(logTag, "接口请求地址sssss=" + url);
            if (header != null) {
                for (String k : header.keySet()) {
                    LogUtils.logEmpty(logTag, "添加头信息=" + k + "=" + header.get(k));
                    // Header values are sent in their toString() form.
                    httpPost.addHeader(k, header.get(k).toString());
                }
            }
            httpPost.addHeader("charset", "UTF-8");
            ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                @Override
                public void onProgress(long transferredBytes) {
                    // Percentage of the body written so far; for example, 51200 of 204800 bytes
                    // gives 25.
                    int progress = (int) (((float) transferredBytes / (float) totalLength) * 100);
                    if (progressHandler != null) {
                        Message msg = progressHandler.obtainMessage();
                        msg.what = 44;
                        msg.obj = progress;
                        progressHandler.sendMessage(msg);
                    }
                }
            });
            FileInputStream imageStream = null;
            try {
                if (params != null && !params.isEmpty()) {
                    for (String k : params.keySet()) {
                        // A null value is sent as an empty string part and not left out, so the
                        // server still receives the key.
                        if (params.get(k) == null) {
                            entity.addPart(k, new StringBody("", Charset.forName("UTF-8")));
                        } else {
                            entity.addPart(k, new StringBody(params.get(k).toString(), Charset.forName("UTF-8")));
                        }
                    }
                }
                if (imagePath != null && imagePath.length() > 0) {
                    // A missing file is only logged; the request still goes out without an image
                    // part.
                    if (!new File(imagePath).exists()) {
                        LogUtils.logEmpty(logTag, "上传文件不存在");
                    } else {
                        LogUtils.logEmpty(logTag, "上传图片存在地址----------" + imagePath);
                        ImageCompressor compressor = new ImageCompressor();
                        // The upload uses the compressed temp copy, not the original file. If
                        // compression returns null, opening the stream throws and the request ends
                        // as OTHER_ERROR.
                        compressedPath = compressor.compressImage(imagePath, quality, size);
                        imageStream = new FileInputStream(compressedPath);
                        // SizedInputStreamBody reports the stream's size, so the entity can give a
                        // total length for progress.
                        entity.addPart(key, new SizedInputStreamBody(imageStream, "image/pjpeg", "photo.jpg"));
                    }
                }
                // Must be set before execute, because onProgress divides by it while the body is
                // being written.
                totalLength = entity.getContentLength();
                httpPost.setEntity(entity);
                // Any HTTP status counts as success here; the body text is returned whatever the
                // status code.
                HttpResponse response = httpClient.execute(httpPost, basicHttpContext); //发送post类型的http请求
                rr.success = true;
                rr.response = EntityUtils.toString(response.getEntity()).trim();
            } catch (ConnectTimeoutException cte) {  //连接超时
                rr.success = false;
                rr.failureCode = RequestFailureCode.SERVICE_CONNECT_FAILURE;
            } catch (SocketTimeoutException ste) { //请求超时
                rr.success = false;
                rr.failureCode = RequestFailureCode.RESPONSE_TIMEOUT;

            } catch (SocketException se) {
                rr.success = false;
                rr.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
            } catch (Exception e) {
                e.printStackTrace();
                rr.success = false;
                rr.failureCode = RequestFailureCode.OTHER_ERROR;
            } finally {
                // The body closes the file once written. This closes it when the request fails before.
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }else{
           rr.success = false;
           rr.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
       }
        if (resultHandler != null) {
            Message msg = resultHandler.obtainMessage();
            msg.what = resultWhat;
            msg.obj = rr;
            resultHandler.sendMessage(msg);
        }
        // Runs after the result is posted; deleteFile ignores null, which occurs when there was no
        // image or compression failed.
        deleteFile(compressedPath);
    }

    private void deleteFile(String imagePath) {
        if (imagePath == null) {
            return;
        }
        File tempFile = new File(imagePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the sender, so
     * callbacks run on that thread; the sender must be constructed on a thread that has a Looper,
     * such as the main thread.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback == null) {
                return;
            }
            if (msg.what == resultWhat) {
                RequestResult rr = (RequestResult) msg.obj;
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
     * Five random decimal digits, such as 04719; leading zeros are kept, so the id is always five
     * characters long.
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
     * Carries one request's outcome from the worker thread to resultHandler; response is set only
     * on success and failureCode only on failure.
     */
    class RequestResult {
        String requestId;
        String url;
        boolean success;
        RequestFailureCode failureCode;
        String response;
    }

    /**
     * Also used by OkHttpSender; both methods are called on the thread the sender's handler is
     * bound to.
     */
    public interface RequestCallback {
        public void onFailure(String requestId, String url,
                              RequestFailureCode errCode);

        public void onSuccess(String requestId, String url, String response);
    }
}
