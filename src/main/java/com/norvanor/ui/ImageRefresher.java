/*
 * Stops the loader monitor when onSetup runs, so loader must be assigned before then.
 */
package com.norvanor.ui;

import com.norvanor.async.ObservableMonitor;

public class ImageRefresher extends ToolbarHolder {
    public ObservableMonitor loader;

    @Override
    public final void onSetup() {
        this.loader.stop();
    }
}
