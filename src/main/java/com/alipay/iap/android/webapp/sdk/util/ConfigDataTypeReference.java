/*
 * Captures the generic type ConfigData so fastjson can deserialize JSON into it.
 */
package com.alipay.iap.android.webapp.sdk.util;

import com.alibaba.fastjson.TypeReference;
import com.alipay.iap.android.webapp.sdk.config.ConfigData;

final class ConfigDataTypeReference extends TypeReference<ConfigData> {
}
