package com.norvanor.ui.activities;

/**
 * The posts of a channel the user owns, for the channel the Intent names under "bbm_channel_uri";
 * the screen itself is ChannelActivityBase's. AddChannelPostActivity reports a posted post with
 * the result code postAddedResult.
 */
public class ViewOwnedChannelActivity extends ChannelActivityBase {
    public static final int postAddedResult = 2;
}
