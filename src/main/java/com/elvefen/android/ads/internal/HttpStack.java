package com.elvefen.android.ads.internal;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Single-call transport contract; extra headers travel separately from the request's own data.
 */
public interface HttpStack {
    /**
     * 执行一个HTTP连接
     *
     * @param request       请求信息
     * @param additionalHeaders 请求头部，和请求信息一起添加到HTTP请求
     * @return HTTP的响应
     * @throws IOException                 IO异常
     * @throws RequestException 请求失败
     */
    public HttpResponse execute(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, RequestException;
}
