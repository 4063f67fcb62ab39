/*
 * Contract for the native service layer: lifecycle calls, three connection getters, and observable
 * values for credentials, connection status and readiness. BbidCredentials gathers account
 * properties, token and PIN from platform getter states into non-null strings plus known flags,
 * and consults the app data model to decide whether it is complete or needs an update.
 * ConnectionSnapshot pairs a connection mode with generation and revision counters and compares by
 * value.
 */
package com.norvanor.nativeservice;

import com.bbm.ap.PlatformIds;
import com.norvanor.Alaskaki;
import com.norvanor.ErrorKind;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.monitor.MonitorFlags;
import com.norvanor.util.StringUtils;

public interface ServiceLayer {

    public enum AuthState {
        AUTHORIZED,
        NOT_AUTHORIZED,
        NO_USER_ACCOUNT,
        PENDING,
        UNKNOWN
    }

    public static final class BbidCredentials {
        public String bbid;
        public String displayName;
        public String ecoId;
        public ErrorKind error;
        public boolean hasError;
        public String lastName;
        public String pin;
        public String token;
        public String tokenSecret;
        public boolean tokenKnown;
        /**
         * Each known flag is true only when the matching platform getter reported GET_SUCCESS;
         * they are private and read only through isComplete, equals, hashCode and toString.
         */
        private boolean pinKnown;
        public String firstName;
        private boolean propertiesKnown;

        /**
         * Every string starts empty rather than null, so equals and hashCode can call methods on
         * them without checks.
         */
        public BbidCredentials() {
            this.pin = "";
            this.bbid = "";
            this.token = "";
            this.tokenSecret = "";
            this.ecoId = "";
            this.displayName = "";
            this.firstName = "";
            this.lastName = "";
            this.propertiesKnown = false;
            this.tokenKnown = false;
            this.pinKnown = false;
            this.hasError = false;
            this.error = ErrorKind.NoError;
        }

        public BbidCredentials(PlatformIds.BbidPropertiesState bbidPropertiesState, PlatformIds.BbmTokenState bbmTokenState, PlatformIds.PinState pinState) {
            boolean known;
            boolean pinSuccess = true;
            this.pin = "";
            this.bbid = "";
            this.token = "";
            this.tokenSecret = "";
            this.ecoId = "";
            this.displayName = "";
            this.firstName = "";
            this.lastName = "";
            this.propertiesKnown = false;
            this.tokenKnown = false;
            this.pinKnown = false;
            this.hasError = false;
            this.error = ErrorKind.NoError;
            // A null state leaves its strings empty and its flag false; null strings inside a
            // state become empty through nullToEmpty.
            if (bbidPropertiesState != null) {
                this.bbid = StringUtils.nullToEmpty(bbidPropertiesState.username);
                this.ecoId = StringUtils.nullToEmpty(bbidPropertiesState.ecoid);
                this.displayName = StringUtils.nullToEmpty(bbidPropertiesState.screenname);
                this.firstName = StringUtils.nullToEmpty(bbidPropertiesState.firstname);
                this.lastName = StringUtils.nullToEmpty(bbidPropertiesState.lastname);
                // Values are copied even when the getter did not succeed; only the flag records
                // whether the fetch succeeded.
                known = bbidPropertiesState.getter_state == PlatformIds.GETTER_STATE.GET_SUCCESS;
                this.propertiesKnown = known;
            } else {
                this.propertiesKnown = false;
            }
            if (bbmTokenState != null) {
                this.token = StringUtils.nullToEmpty(bbmTokenState.value);
                known = bbmTokenState.getter_state == PlatformIds.GETTER_STATE.GET_SUCCESS;
                this.tokenKnown = known;
            } else {
                this.tokenKnown = false;
            }
            if (pinState != null) {
                this.pin = StringUtils.nullToEmpty(pinState.pin);
                if (pinState.getter_state != PlatformIds.GETTER_STATE.GET_SUCCESS) {
                    pinSuccess = false;
                }
                this.pinKnown = pinSuccess;
                return;
            }
            this.pinKnown = false;
        }

        /**
         * Error-only credentials: all fields keep their defaults, hasError is true exactly when
         * errorKind differs from NoError, and error keeps the given kind.
         */
        BbidCredentials(ErrorKind errorKind) {
            boolean failed = false;
            this.pin = "";
            this.bbid = "";
            this.token = "";
            this.tokenSecret = "";
            this.ecoId = "";
            this.displayName = "";
            this.firstName = "";
            this.lastName = "";
            this.propertiesKnown = false;
            this.tokenKnown = false;
            this.pinKnown = false;
            this.hasError = false;
            this.error = ErrorKind.NoError;
            if (ErrorKind.NoError != errorKind) {
                failed = true;
            }
            this.hasError = failed;
            this.error = errorKind;
        }

        @Override
        public final String toString() {
            return "BbidCredentials{pin='" + this.pin + '\'' + ", bbid='" + this.bbid + '\'' + ", token='" + this.token + '\'' + ", tokenSecret='" + this.tokenSecret + '\'' + ", ecoId='" + this.ecoId + '\'' + ", displayName='" + this.displayName + '\'' + ", firstName='" + this.firstName + '\'' + ", lastName='" + this.lastName + '\'' + ", isPropertiesKnown=" + this.propertiesKnown + ", isTokenKnown=" + this.tokenKnown + ", isPinKnown=" + this.pinKnown + ", hasError=" + this.hasError + ", error=" + this.error + '}';
        }

        /**
         * Incomplete whenever the data model disallows UPIN. With UPIN allowed but not enabled,
         * properties, token and pin must all be known; with UPIN enabled the pin is not required.
         * E.g. properties and token known, pin failed: complete only when UPIN is enabled.
         */
        public final boolean isComplete() throws ObservableException {
            if (!Alaskaki.getDataModel().isUpinAllowed()) {
                return false;
            }
            if (!Alaskaki.getDataModel().isUpinEnabled()) {
                return this.propertiesKnown && this.tokenKnown && this.pinKnown;
            } else {
                return this.propertiesKnown && this.tokenKnown;
            }
        }

        public final boolean needsUpdate(BbidCredentials other) {
            // The monitor flag is reset on every call and initialized again only while UPIN is
            // allowed.
            MonitorFlags.MonitorType.SERVICE_LAYER_SHOULD_UPDATE.reset();
            if (Alaskaki.getDataModel().isUpinAllowed()) {
                MonitorFlags.MonitorType.SERVICE_LAYER_SHOULD_UPDATE.initialize();
            }
            // No update is needed only when ecoId, token and pin match the other credentials and
            // this object is complete; any mismatch or incomplete state answers true. Fields such
            // as bbid or the names are not compared.
            if (other.ecoId.equals(this.ecoId) && other.token.equals(this.token) && other.pin.equals(this.pin) && isComplete()) {
                return false;
            }
            return true;
        }

        @Override
        public final boolean equals(Object other) {
            boolean result = true;
            if (this == other) {
                return true;
            }
            if (other == null || getClass() != other.getClass()) {
                return false;
            }
            BbidCredentials bbidCredentials = (BbidCredentials) other;
            // Compares every field, including the private known flags, tokenSecret and error, the
            // same fields hashCode mixes in.
            if (!(this.hasError == bbidCredentials.hasError && this.error == bbidCredentials.error && this.pinKnown == bbidCredentials.pinKnown && this.propertiesKnown == bbidCredentials.propertiesKnown && this.tokenKnown == bbidCredentials.tokenKnown && this.bbid.equals(bbidCredentials.bbid) && this.displayName.equals(bbidCredentials.displayName) && this.ecoId.equals(bbidCredentials.ecoId) && this.firstName.equals(bbidCredentials.firstName) && this.lastName.equals(bbidCredentials.lastName) && this.pin.equals(bbidCredentials.pin) && this.token.equals(bbidCredentials.token) && this.tokenSecret.equals(bbidCredentials.tokenSecret))) {
                result = false;
            }
            return result;
        }

        @Override
        public final int hashCode() {
            int errorBit = 1;
            // A 31-multiplier chain over the strings, then each flag as 0 or 1, then error. E.g.
            // all strings empty (hash 0), properties and token known, pin unknown, no error: 31,
            // then 992, then 30752, then 953312, plus error.hashCode(); overflow wraps silently.
            int stringsHash = ((((((((((((((this.pin.hashCode() * 31) + this.bbid.hashCode()) * 31) + this.token.hashCode()) * 31) + this.tokenSecret.hashCode()) * 31) + this.ecoId.hashCode()) * 31) + this.displayName.hashCode()) * 31) + this.firstName.hashCode()) * 31) + this.lastName.hashCode()) * 31;
            int result = this.propertiesKnown ? 1 : 0;
            result = (stringsHash + result) * 31;
            int flag = this.tokenKnown ? 1 : 0;
            result = (result + flag) * 31;
            flag = this.pinKnown ? 1 : 0;
            result = (result + flag) * 31;
            if (!this.hasError) {
                errorBit = 0;
            }
            return ((result + errorBit) * 31) + this.error.hashCode();
        }
    }

    public static final class ConnectionSnapshot {
        public int generation;
        public int revision;
        public ConnectionMode state;

        /**
         * Defaults to CONNECTED with revision 0; the int default leaves generation at 0 too.
         */
        public ConnectionSnapshot() {
            this.state = ConnectionMode.CONNECTED;
            this.revision = 0;
        }

        public ConnectionSnapshot(ConnectionMode state, int generation, int revision) {
            this.state = state;
            this.generation = generation;
            this.revision = revision;
        }

        @Override
        public final int hashCode() {
            // Generation and revision are added unweighted, so (generation 1, revision 2) and (2,
            // 1) with the same mode collide; equals still tells them apart.
            return (((this.state.hashCode() * 31) + this.generation) + this.revision);
        }

        @Override
        public final boolean equals(Object other) {
            if (this != other) {
                if (other != null && getClass() == other.getClass()) {
                    ConnectionSnapshot connectionSnapshot = (ConnectionSnapshot) other;
                    if (this.state == connectionSnapshot.state && this.generation == connectionSnapshot.generation && this.revision == connectionSnapshot.revision) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Mode held by a ConnectionSnapshot, separate from the ConnectionState that connections
     * report.
     */
    enum ConnectionMode {
        DISCONNECTED,
        CONNECTED,
        UNKNOWN
    }

    /**
     * Callers cannot rely on distinct objects: DefaultServiceLayer returns one shared connection
     * for all three getters, MockServiceLayer a new one per call.
     */
    ServiceLayerConnection getConnection();

    Value<BbidCredentials> getBbidCredentials();

    Value<ConnectionSnapshot> getConnectionStatus();

    AuthState getAuthState();

    ServiceLayerConnection getSecondaryConnection();

    ServiceLayerConnection getTertiaryConnection();

    void initialize();

    boolean isAvailable();

    void reset();

    void start();

    void stop();

    void refresh();

    Value<Boolean> getReadyState();
}
