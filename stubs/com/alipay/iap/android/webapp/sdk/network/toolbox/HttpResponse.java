// Stand-in for the DANA payment kit's HTTP response record.
package com.alipay.iap.android.webapp.sdk.network.toolbox;

import java.util.Map;

public class HttpResponse {
    public int statusCode;
    public byte[] data;
    public Map<String, String> headers;
}
