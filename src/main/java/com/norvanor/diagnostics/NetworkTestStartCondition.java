/*
 * Each call to test() decides whether to launch a connectivity check, and launches it when every
 * gate passes. The gates run in this order: a known service state that is not CONNECTED, no check
 * already running, a device network connection, completed setup, a known self user, the
 * remote-config enable flag, the user's registration id inside a configured range, and enough
 * whole minutes since the last check. When all pass, it stores the start time and runs a
 * ConnectivityCheck whose listener is the shared NetworkTestManager. It then marks that manager as
 * running.
 */
package com.norvanor.diagnostics;

import com.norvanor.Alaskaki;
import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.UserProfile;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayer.ConnectionMode;
import com.norvanor.nativeservice.ServiceLayer.ConnectionSnapshot;
import com.norvanor.util.NetworkUtils;
import com.norvanor.util.TriState;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class NetworkTestStartCondition implements Condition {
    final NetworkTestManager manager;

    public NetworkTestStartCondition(NetworkTestManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean test() throws ObservableException {
        ConnectionSnapshot connectionSnapshot = Alaskaki.getServiceStatus();
        if (connectionSnapshot == null) {
            Logger.warn("NetworkTestManager: 'Alaska.getPlatformConnectionStatus()' returned null. Network test not started", new Object[0]);
            return true;
        } else if (connectionSnapshot.state == null) {
            Logger.warn("NetworkTestManager: platformConnectionStatus.status is null. Network test not started", new Object[0]);
            return true;
        } else if (connectionSnapshot.state == ConnectionMode.CONNECTED) {
            Logger.info("NetworkTestManager: Platform is connected. Network test not started");
            return true;
        } else {
            if (this.manager.testRunning) {
                Logger.info("NetworkTestManager: A network test is already running. New network test not started");
            } else if (!NetworkUtils.isNetworkConnected(Alaskaki.getInstance().getApplicationContext())) {
                Logger.info("NetworkTestManager: Phone has no network connection. Network test not started");
            } else if (Alaskaki.getDataModel().isSetupSuccess()) {
                RemoteConfig remoteConfig = RemoteConfig.getInstance();
                boolean networkTestEnabled = remoteConfig.getBoolean("enable_connectivity_check");
                // All three config values are read before the self-user check, so they are fetched
                // even on the path that returns false. Integer.parseInt throws
                // NumberFormatException for a non-numeric interval string, and this method does
                // not catch it.
                int timeInterval = Integer.parseInt(remoteConfig.getString("connectivity_check_interval"));
                long[][] regIdRanges = NetworkTestManager.parseRegIdRanges(remoteConfig.getString("connectivity_check_regid_range"));
                UserProfile userProfile = Alaskaki.getDataModel().getSelfUser();
                if (userProfile.getExists() != TriState.YES) {
                    Logger.info("NetworkTestManager: Waiting for user data to become available");
                    return false;
                }
                long regId = userProfile.regId;
                if (networkTestEnabled) {
                    boolean isRegIdInRanges = false;
                    // A null or empty range list, or a negative regId, leaves isRegIdInRanges
                    // false. Each range is inclusive at both ends. With ranges
                    // [[100,199],[500,500]], regId 500 matches the second range, while 200 matches
                    // neither.
                    if (!(regIdRanges == null || regIdRanges.length <= 0 || regId < 0)) {
                        for (long[] range : regIdRanges) {
                            if (range.length == 2) {
                                long rangeStart = range[0];
                                long rangeEnd = range[1];
                                if (regId >= rangeStart && regId <= rangeEnd) {
                                    isRegIdInRanges = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isRegIdInRanges) {
                        long now = System.currentTimeMillis();
                        long lastTestTime = Alaskaki.getSetupConfig().getLastNetworkTestTime();
                        // Negative times or intervals never allow a new test
                        boolean timesValid = now >= 0 && lastTestTime >= 0 && timeInterval >= 0;
                        // The elapsed time is cut down to whole minutes. With timeInterval 60, a
                        // last test 59 min 50 s ago gives 59 and no test starts, while one 61
                        // minutes ago starts a test.
                        int minutes = timesValid ? (int) TimeUnit.MILLISECONDS.toMinutes(now - lastTestTime) : 0;
                        boolean intervalElapsed = false;
                        if (timesValid && minutes >= timeInterval) {
                            intervalElapsed = true;
                        }
                        if (intervalElapsed) {
                            Logger.debug("NetworkTestManager: startNewTest: timeInterval=%d", Integer.valueOf(timeInterval));
                            for (long[] range : regIdRanges) {
                                Logger.debug("NetworkTestManager: regIdRanges=%s", Arrays.toString(range));
                            }
                            int regNum = connectionSnapshot.revision;
                            Logger.info("NetworkTestManager: Network test starting");
                            // The time is stored before the check runs, so the interval counts
                            // from the start of this check even if its result is later dropped by
                            // onResult.
                            Alaskaki.getSetupConfig().setLastNetworkTestTime(System.currentTimeMillis());
                            ConnectivityCheck task = new ConnectivityCheck(regNum);
                            task.listener = this.manager;
                            task.execute(new Void[0]);
                            // Set after execute. Until the manager clears it in onResult, the
                            // running gate above stops every new start.
                            this.manager.testRunning = true;
                        } else {
                            Logger.info("NetworkTestManager: The time interval specified on firebase has not been satisfied. Network test not started");
                        }
                    } else {
                        Logger.info("NetworkTestManager: Current user's registration id is not in range. Network test not started");
                    }
                } else {
                    Logger.info("NetworkTestManager: Network test is disabled on firebase. Network test not started");
                }
            } else {
                Logger.info("NetworkTestManager: BBM setup is not complete. Network test not started");
            }
            return true;
        }
    }
}
