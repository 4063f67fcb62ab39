/*
 * Wraps fastjson for both directions: parsing JSON into a type given by a TypeReference, and
 * serializing any object to a JSON string.
 */
package com.alipay.iap.android.webapp.sdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.iap.android.webapp.sdk.exception.RpcException;

public class JsonUtil {

  /**
   * Any parse exception is logged and rethrown as RpcException with code "013". Callers therefore
   * see one error type for malformed JSON.
   */
  public static <T> T parseJson(String json, TypeReference<T> type) {
    T parsed = null;
    try {
      parsed = JSON.parseObject(json, type);
    } catch (Exception e) {
      DanaLog.e("JsonUtil", e);
      throw new RpcException("013");
    }
    return parsed;
  }

  public static String toJson(Object object) {
    return JSON.toJSONString(object);
  }
}
