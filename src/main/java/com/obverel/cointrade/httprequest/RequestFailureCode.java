/*
 * Reasons a request failed, passed by the senders to RequestCallback.onFailure together with the
 * request id and URL.
 */
package com.obverel.cointrade.httprequest;

public enum RequestFailureCode {
    /**
     * 网络连接失败
     */
    NETWORK_CONNECT_FAILURE,
    /**
     * 服务器连接失败
     */
    SERVICE_CONNECT_FAILURE,
    /**
     * 请求参数错误
     */
    REQUEST_PARAMES_ERROR,
    /**
     * 请求超时
     */
    RESPONSE_TIMEOUT,
    /**
     * 其他错误
     */
    OTHER_ERROR
}
