package com.norvanor.ui.activities;

/**
 * The posts of a channel the user subscribes to, for the channel the Intent names under
 * "bbm_channel_uri"; the screen itself is ChannelActivityBase's.
 */
public class ViewSubscribedChannelActivity extends ChannelActivityBase {
}
