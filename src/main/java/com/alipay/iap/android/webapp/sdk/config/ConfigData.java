/*
 * Serializable data model for the web-app SDK config: a version number, the global Config settings
 * and a map of SubAppConfig entries keyed by string. ConfigManager reads these fields directly,
 * RemoteRefreshCallback accepts a result only when its version is above zero, and ConfigUtil
 * caches and merges instances and records their version. The boxed Boolean fields tell an unset
 * value (null) apart from false, and ConfigManager's getters turn null into false.
 */
package com.alipay.iap.android.webapp.sdk.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class ConfigData implements Serializable {
    /**
     * RemoteRefreshCallback drops any result whose version is 0 or below.
     */
    public int version;
    public Config config;
    public Map<String, SubAppConfig> apps;

    @Override
    public String toString() {
        return "ConfigData{" +
                "version='" + version + '\'' +
                ", config=" + config +
                ", apps=" + apps +
                '}';
    }

    public static class Config implements Serializable {
        /**
         * Domain patterns for both lists are checked through Util.isDomainMatch by
         * ConfigManager.isNotInWhiteList and isInBlackList.
         */
        public ArrayList<String> whiteList;
        public ArrayList<String> blackList;
        /**
         * Maps an action to either a URL or a sub-app id; ConfigManager.getDeepLinkUrl returns
         * values that have a URI scheme and getDeepLinkApp returns those that do not.
         */
        public Map<String, String> deepLink;
        public String superGwURL;
        public Boolean skipSubappVerification;
        public String userAgentSuffix;
        public Boolean ignoresSSLError;
        public Boolean ignoresHTTPErrors;
        public ArrayList<String> sharedPackages;

        @Override
        public String toString() {
            return "Config{" +
                    "whiteList=" + whiteList +
                    ", blackList=" + blackList +
                    ", deepLink=" + deepLink +
                    ", superGwURL='" + superGwURL + '\'' +
                    ", skipSubappVerification='" + skipSubappVerification + '\'' +
                    ", userAgentSuffix='" + userAgentSuffix + '\'' +
                    ", ignoresSSLError='" + ignoresSSLError + '\'' +
                    ", sharedPackages=" + sharedPackages +
                    '}';
        }
    }

    public static class SubAppConfig implements Serializable {
        /**
         * Values that type is compared against; only APP_TYPE_RESOURCE is tested here,
         * case-insensitively, by isResource.
         */
        public static final String APP_TYPE_NORMAL = "normal";
        public static final String APP_TYPE_RESOURCE = "resource";
        public static final String APP_TYPE_SPA = "spa";

        public static final String UPDATE_POLICY_BLOCK_WAIT = "blockAndWait";
        public static final String UPDATE_POLICY_LOAD_PREVIOUS = "loadPrevious";
        public static final String UPDATE_POLICY_LOAD_REMOTE = "loadRemote";
        public String remoteURLPrefix;
        public String version;
        public String downloadURL;
        public String updatePolicy;
        public Boolean shouldLoadRemote;
        public String extendInfo;
        public String type;
        public String index;
        public MinAppVersion minAppVersion;

        @Override
        public String toString() {
            return "SubAppConfig{" +
                    "remoteURLPrefix='" + remoteURLPrefix + '\'' +
                    ", version='" + version + '\'' +
                    ", downloadURL='" + downloadURL + '\'' +
                    ", updatePolicy='" + updatePolicy + '\'' +
                    ", shouldLoadRemote=" + shouldLoadRemote +
                    ", extendInfo='" + extendInfo + '\'' +
                    ", type='" + type + '\'' +
                    ", index='" + index + '\'' +
                    ", minAppVersion='" + minAppVersion + '\'' +
                    '}';
        }

        public boolean isResource() {
            // Calling equalsIgnoreCase on the constant returns false for a null type instead of
            // throwing, and "Resource" or "RESOURCE" also match.
            return APP_TYPE_RESOURCE.equalsIgnoreCase(type);
        }

        /**
         * Minimum host app version, held as a string with only an Android field.
         */
        public static class MinAppVersion implements Serializable {
            public String android;

            @Override
            public String toString() {
                return "MinVersion{" +
                        "android='" + android + '\'' +
                        '}';
            }
        }
    }
}
