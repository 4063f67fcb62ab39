// Stand-in for the mobile logging kit's performance ids (no registry serves it).
package com.alipay.mobile.common.logging.api.monitor;

public enum PerformanceID {
    MONITORPOINT_PERFORMANCE
}
