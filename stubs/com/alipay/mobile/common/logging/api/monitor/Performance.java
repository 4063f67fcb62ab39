// Stand-in for the mobile logging kit's performance record (no registry serves it).
package com.alipay.mobile.common.logging.api.monitor;

import java.util.LinkedHashMap;
import java.util.Map;

public class Performance {
    private String subType;
    private final Map<String, String> extParams = new LinkedHashMap<>();

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void addExtParam(String key, String value) {
        extParams.put(key, value);
    }

    @Override
    public String toString() {
        return "Performance{" + subType + ", " + extParams + "}";
    }
}
