// Stand-in for the mobile logging kit's behaviour record (no registry serves it).
package com.alipay.mobile.common.logging.api.behavor;

import java.util.LinkedHashMap;
import java.util.Map;

public class Behavor {
    private String seedID;
    private final Map<String, String> extParams = new LinkedHashMap<>();

    public void setSeedID(String seedID) {
        this.seedID = seedID;
    }

    public void addExtParam(String key, String value) {
        extParams.put(key, value);
    }

    @Override
    public String toString() {
        return "Behavor{" + seedID + ", " + extParams + "}";
    }
}
