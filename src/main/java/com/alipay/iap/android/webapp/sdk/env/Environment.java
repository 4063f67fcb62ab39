/*
 * Keeps a server base URL prefix in a static field and turns relative paths into absolute URLs
 * against it. getUrl and addPrefixIfNeeded both read the prefix set by setBaseUrlPrefix, and the
 * latter rewrites the "url" parameter of an H5Bundle in place.
 */
package com.alipay.iap.android.webapp.sdk.env;

import android.net.Uri;
import android.text.TextUtils;

import com.alipay.iap.android.webapp.sdk.util.DanaLog;
import com.alipay.mobile.h5container.api.H5Bundle;

/**
 * 配置客户端环境.<br/>
 */
public class Environment {
    private static final String TAG = "Environment";

    public static String baseUrlPrefix;

    public static void setBaseUrlPrefix(String baseUrlPrefix) {

        if (TextUtils.isEmpty(baseUrlPrefix) || baseUrlPrefix.equalsIgnoreCase("/")) {
            throw new RuntimeException("prefix can is illegal");
        }
        Environment.baseUrlPrefix = baseUrlPrefix.endsWith("/") ? baseUrlPrefix.substring(0, baseUrlPrefix.length() - 1) : baseUrlPrefix;
    }

    /**
     * 将相对路径拼接到 baseUrlPrefix 之后, 以 http 开头的地址原样返回.
     *
     * @param url, url path eg: /crossBroker/iframeA.html
     */
    public static String getUrl(String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            if (url.startsWith("/")) {
                url = baseUrlPrefix + url;
            } else {
            	url = baseUrlPrefix + "/" + url;
            }
        }
        return url;
    }

    /**
     * 获取 base url, 即 server 的地址
     */
    public static String getBaseUrlPrefix() {
        return baseUrlPrefix;
    }

    public static void addPrefixIfNeeded(H5Bundle bundle) {
        if (null != bundle && bundle.getParams() != null) {
            String baseUrl = bundle.getParams().getString("url");
            if (!TextUtils.isEmpty(baseUrl)) {
                try {
                    Uri uri = Uri.parse(baseUrl);
                    // Only values without a scheme are rewritten here; a value that fails to parse
                    // is rewritten in the catch block.
                    if (TextUtils.isEmpty(uri.getScheme())) {
                        bundle.getParams().putString("url", Environment.getUrl(baseUrl));
                    }
                } catch (Exception anyE) {
                    DanaLog.d(TAG, "e=" + anyE.getMessage());
                    bundle.getParams().putString("url", Environment.getUrl(baseUrl));
                }
            }
        }
    }
}
