/*
 * Lists the kinds of entries a feed can show, from contacts and groups to ad formats.
 */
package com.norvanor.bali.ui.feed;

public enum FeedItemType {
    CONTACT,
    GROUP,
    CHANNEL,
    AD,
    FEATUREDCHANNEL,
    ADMOB_NATIVE_CONTENT,
    ADMOB_NATIVE_APP_INSTALL,
    ADMOB_BANNER,
    FACEBOOK_NATIVE_AD,
    INMOBI_BANNER_AD,
    INMOBI_NATIVE_STREAM,
    INMOBI_NATIVE_STRAND
}
