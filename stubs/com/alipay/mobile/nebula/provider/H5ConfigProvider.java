// Stand-in for the H5 container's configuration provider (no registry serves it).
package com.alipay.mobile.nebula.provider;

public interface H5ConfigProvider {
    String getConfig(String key);
}
