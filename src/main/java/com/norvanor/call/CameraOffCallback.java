/*
 * Camera operation callback that only writes a log line for each outcome of switching the local
 * camera off, tagged with the MediaCallManager class, and keeps the manager it was built with.
 */
package com.norvanor.call;

import com.norvanor.log.Logger;
import com.brarovia.bbm.BbmMediaCallService;

public final class CameraOffCallback implements BbmMediaCallService.CameraOperationCallback {
    final MediaCallManager manager;

    public CameraOffCallback(MediaCallManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(int cameraId) {
        Logger.error("Local camera off success", MediaCallManager.class, new Object[0]);
    }

    @Override
    public final void onError() {
        Logger.error("Local camera off fail", MediaCallManager.class, new Object[0]);
    }
}
