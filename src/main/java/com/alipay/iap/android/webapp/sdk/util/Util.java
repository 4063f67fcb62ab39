/*
 * Static helpers for the H5 web container: URL and domain matching, cookies for
 * Environment.baseUrlPrefix, client key storage through SecurityGuardFacade, and values such as
 * language, nonce and app version. The cookie helpers build on one another. getCookie(url) reads
 * the raw WebView cookie string, and getCookie(url, key), getUserId and getCtokenFromCookie split
 * it on semicolons. removeCookie expires each name it finds across the domain variants from
 * getCookieDomains. Many helpers catch failures and return null, an empty string or a default
 * instead of throwing.
 */
package com.alipay.iap.android.webapp.sdk.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.alipay.iap.android.webapp.sdk.DanaKit;
import com.alipay.iap.android.webapp.sdk.env.Environment;
import com.alipay.iap.android.webapp.sdk.facade.SecurityGuardFacade;
import com.alipay.mobile.nebula.provider.H5ConfigProvider;
import com.alipay.mobile.nebula.util.H5Utils;

import java.net.URL;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

  /**
   * An empty regex matches any URL. A non-empty regex fails on an empty URL and otherwise must
   * match the whole URL, because matches() is used rather than find(). The pattern is compiled on
   * every call.
   */
  public static boolean isUrlMatch(String regex, String url) {
    boolean match = true;
    if (!TextUtils.isEmpty(regex)) {
      if (TextUtils.isEmpty(url)) {
        match = false;
      } else {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(url);
        match = m.matches();
      }
    }
    return match;
  }

  /**
   * An empty URL counts as a match. Otherwise the host must equal the domain or end with "." plus
   * the domain. With domain "example.com", "a.example.com" matches but "myexample.com" does not.
   * An unparseable URL gives a null host and so no match.
   */
  public static boolean isDomainMatch(String domain, String url) {
    // 判断domain是否匹配
    boolean match = true;
    if (!TextUtils.isEmpty(url)) {
      String urlDomain = getDomain(url);
      if (TextUtils.isEmpty(urlDomain)) {
        match = false;
      } else {
        if (urlDomain.equals(domain) || urlDomain.endsWith("." + domain)) {
          match = true;
        } else {
          match = false;
        }

      }
    }
    return match;
  }

  public static String getClientKey(String defaultKey) {
    try {
      return SecurityGuardFacade.getValue("clientKey");
    } catch (Exception e) {
      DanaLog.w("Util", e.getMessage());
      return defaultKey;
    }
  }

  public static void setClientKey(String clientKey) {
    try {
      // A null key removes the stored value. An empty string is stored as a single space instead.
      if (clientKey == null) {
        SecurityGuardFacade.removeValue("clientKey");
      } else {
        if (clientKey.equals("")) {
          clientKey = " ";
        }
        SecurityGuardFacade.putValue("clientKey", clientKey);
      }
    } catch (Exception e) {
      DanaLog.w("Util", e.getMessage());
    }
  }

  public static String getCookie(String url) {
    try {
      CookieManager manager = CookieManager.getInstance();
      return manager.getCookie(url);
    } catch (Exception e) {
      DanaLog.w("Util", e.getMessage());
    }

    return null;
  }

  public static String getDomain(String url) {
    String domain = null;
    try {
      domain = new URL(url).getHost();
    } catch (Exception e) {
    }
    return domain;
  }

  /**
   * Only pieces with exactly one "=" are considered, so values that contain "=" are skipped. The
   * name is compared without regard to case. The result is the whole trimmed "name=value" pair,
   * not just the value.
   */
  public static String getCookie(String url, String key) {
    String cookie = getCookie(url);
    if (!TextUtils.isEmpty(cookie)) {
      String[] cookies = cookie.split(";");
      for (int i = 0; i < cookies.length; i++) {
        String[] keys = cookies[i].split("=");
        if (keys.length == 2 && keys[0].trim().equalsIgnoreCase(key)) {
          return cookies[i].trim();
        }
      }
    }
    return null;
  }

  // returns true if has userId in Cookie
  public static boolean hasUserIdInCookie() {
    String cookie = getCookie(Environment.baseUrlPrefix);
    return !TextUtils.isEmpty(cookie) && cookie.contains("userId");
  }

  // returns userId stored in cookie
  public static String getUserId() {
    // Returns "" when no cookie mentions userId. When several pieces contain "userId", the last
    // one wins.
    String userId = "";
    if (hasUserIdInCookie()) {
      String cookie = getCookie(Environment.baseUrlPrefix);
      String[] cookies = cookie.split(";");
      for (String _cookie : cookies) {
        if (!TextUtils.isEmpty(_cookie) && _cookie.contains("userId")) {
          userId = _cookie.trim().replace("userId=", "");
        }
      }
    }
    return userId;
  }

  /**
   * Returns null when no H5ConfigProvider is registered.
   */
  public static String getConfigure(String key) {
    H5ConfigProvider configProvider = getH5Provider(H5ConfigProvider.class.getName());
    if (configProvider != null) {
      return configProvider.getConfig(key);
    } else {
      return null;
    }
  }

  public static <T> T getH5Provider(String taskId) {
    return H5Utils.getProvider(taskId);
  }

  /**
   * The URL is left unchanged if it already contains the param text. If the URL has a "ctoken="
   * segment, that segment up to the next "&" is replaced by param, whatever param is. For example,
   * "p?a=1&ctoken=old&b=2" with "ctoken=new" becomes "p?a=1&ctoken=new&b=2". Without a later "&",
   * everything after "ctoken=" is dropped. If there is no ctoken segment, param is appended with
   * "&" or "?".
   */
  public static String replaceOrAddParameter(String url, String param) {
   if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param)) {
      if (!url.contains(param)) {
        int start = url.indexOf("ctoken=");
        if (start != -1) {
          StringBuilder newUrl = new StringBuilder();
          newUrl.append(url.substring(0, start)).append(param);
          int end = url.indexOf("&", start);
          if (end != -1) {
            newUrl.append(url.substring(end));
          }
          url = newUrl.toString();
        } else if (url.contains("?")) {
          url += "&" + param;
        } else {
          url += "?" + param;
        }
      }
    }
    return url;
  }

  public static String getCtokenFromCookie() {
    return getCookie(Environment.baseUrlPrefix, "ctoken");
  }

  public static void removeCookie() {
    String baseUrlPrefix = Environment.baseUrlPrefix;
    String cookies = getCookie(baseUrlPrefix);
    if (!TextUtils.isEmpty(cookies)) {
      try {
        CookieManager manager = CookieManager.getInstance();
        String[] cookieArray = cookies.split(";");
        for (String cookie : cookieArray) {
          String[] cookieNameValue = cookie.split("=");
          if (cookieNameValue != null && cookieNameValue.length > 0) {
            for (String domain : getCookieDomains(baseUrlPrefix)) {
              // Each cookie is overwritten with an empty value and an Expires date in the past, so
              // the WebView drops it for every domain variant.
              String cookieValue = cookieNameValue[0] + "=; Expires=Wed, 31 Dec 2015 23:59:59 GMT";
              manager.setCookie(domain, cookieValue);
            }
          }
        }
      } catch (Exception e) {
        DanaLog.e("Util", e);
      }
    }
  }

  /**
   * For host "m.example.com" the set is {"m.example.com", ".m.example.com", ".example.com"}. A
   * host with a single dot yields only the first two entries. The HashSet removes any duplicates.
   */
  private static HashSet<String> getCookieDomains(String env) {
    HashSet<String> result = new HashSet<>();
    Uri uri = Uri.parse(env);

    String hostPart = uri.getHost();
    if (!TextUtils.isEmpty(hostPart)) {
      result.add(hostPart);
      String domain = "." + hostPart;
      result.add(domain);
      if (hostPart.indexOf(".") != hostPart.lastIndexOf(".")) {
        domain = hostPart.substring(hostPart.indexOf('.'));
        result.add(domain);
      }
    }

    return result;
  }

  public static String getLanguage() {
    // A default locale such as "in_ID" ends with "ID" and maps to "id_ID". Every other locale
    // falls back to "en_US".
    String language = Locale.getDefault().toString();
    if (language.endsWith("ID")) {
      return "id_ID";
    } else {
      return "en_US";
    }
  }

  /**
   * Returns "path?query", the path alone when there is no query, or the query alone when the path
   * is empty. The result is null only if parsing throws.
   */
  public static String getEncodedParam(String url) {
    String result = null;

    try {
      Uri uri = Uri.parse(url);
      String path = getStringNoNull(uri.getPath());
      String query = getStringNoNull(uri.getQuery());
      result = query;
      if (!TextUtils.isEmpty(path)) {
        if (TextUtils.isEmpty(query)) {
          result = path;
        } else {
          result = path + "?" + query;
        }
      }
    } catch (Exception e) {
      // ignore this
    }

    return result;
  }

  /**
   * Each character is drawn independently from 62 letters and digits using SecureRandom. A length
   * of zero or less yields "".
   */
  public static String getNonce(int length) {
    String t = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    int maxPos = t.length();
    Random random = new SecureRandom();
    StringBuilder pwd = new StringBuilder("");
    for (int i = 0; i < length; i++){
      pwd.append(t.charAt(random.nextInt(maxPos)));
    }
    return pwd.toString();
  }

  public static String getStringNoNull(String text) {
    if (text == null) {
      return "";
    } else {
      return text;
    }
  }

  /**
   * Returns null if the package info cannot be read.
   */
  public static String getAppVersion() {
    String versionName = null;
    try {
      PackageManager pm = DanaKit.getInstance().getApplication().getPackageManager();
      PackageInfo pi = pm.getPackageInfo(DanaKit.getInstance().getApplication().getPackageName(), 0);
      versionName = pi.versionName;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return versionName;
  }

}
