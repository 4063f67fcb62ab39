package com.norvanor

import com.norvanor.nativeservice.ServiceLayer
import com.norvanor.setup.SetupManager

/**
 * What the setup flow reads from the application: its setup manager, whether a data connection
 * failed, whether setup is complete and the service layer's authorization state.
 */
interface BbmContext {
    val setupState: SetupManager

    val isConnected: Boolean

    val isSetupComplete: Boolean

    val settingsState: ServiceLayer.AuthState
}
