// Stand-in for the DANA payment kit's HTTP request record.
package com.alipay.iap.android.webapp.sdk.network.toolbox;

import java.util.Map;

public class HttpRequest {
    public String url;
    public String body;
    public Map<String, String> headers;
}
