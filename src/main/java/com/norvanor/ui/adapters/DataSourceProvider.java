/*
 * Exposes a MutableValue holding a VoicePlayer, for other code to read.
 */
package com.norvanor.ui.adapters;

import com.norvanor.async.MutableValue;
import com.norvanor.util.VoicePlayer;

public interface DataSourceProvider {
    MutableValue<VoicePlayer> getDataSource();
}
