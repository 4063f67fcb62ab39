/*
 * Bridges app message consumers to a native core service. Outgoing ServiceLayerMessages are turned
 * into UTF-8 and sent to the core for each MessageType. Incoming payloads arrive on a core
 * callback, are queued, decoded on a separate decoder thread and handed to the matching broker's
 * consumers through the main-thread task executor. getBbmCore lazily starts the platform, identity
 * services, core service and media call service. start, stop and the serviceStopped callback drive
 * the serviceStarted, serviceStopping, restartScheduled and fatal flags, retrying restarts with a
 * growing backoff, while connection, identity and auth state are exposed as observable or computed
 * values.
 */
package com.norvanor.nativeservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.bbm.ap.Platform;
import com.bbm.ap.PlatformIds;
import com.garrobex.ids.IDS;
import com.garrobex.ids.INotificationCallback;
import com.garrobex.ids.UserAuthState;
import com.crashlytics.android.Crashlytics;
import com.norvanor.Alaskaki;
import com.norvanor.ErrorKind;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.call.MediaCallManager;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.NetworkUtils;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.StreamUtils;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.UiUtils;
import com.norvanor.util.Utf8Decoder;
import com.norvanor.util.crypto.SecureKeyStore;
import com.google.common.base.Optional;
import com.brarovia.bbm.BbmCoreService;
import com.brarovia.bbm.BbmCoreService.Callbacks;
import com.brarovia.bbm.BbmCoreService.MessageType;
import com.brarovia.bbm.BbmMediaCallService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.EnumMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the ServiceLayer interface that uses the BbmCoreService class available in Android directly.
 */
public final class NativeServiceLayer implements ServiceLayer {

    /**
     * The backoff interval when restarting the service is the number of milliseconds to wait before restarting the service.
     */
    private static long restartBackoffMs = 10 * 10;
    /**
     * Static, so the platform start sequence runs at most once per process however many instances
     * exist. getBbmCore sets it after Platform.start and the identity setup; a requested stop
     * clears it after shutting the platform down. isAvailable reports it directly.
     */
    private static boolean platformStarted;
    /**
     * Static result of the media call service's start call; the requested-stop path calls stop on
     * that service only while this is true, then clears it.
     */
    private static boolean mediaCallStarted;
    /**
     * Source of the bundled config, certificate and avatar files that setUpFiles copies into the
     * home directory.
     */
    private final AssetManager assetManager;

    /**
     * The constructor registers one broker for each MessageType in brokers. It keeps the consumers
     * for that channel and sends outgoing messages to the core tagged with its type, while
     * JsonDecoder hands incoming messages of the same type to its consumers.
     */
    private final class MessageBroker implements ServiceLayerConnection {

        final ConsumerRegistry consumers = new ConsumerRegistry();

        final MessageType type;

        public MessageBroker(MessageType type) {
            this.type = type;
        }

        @Override
        public void addConsumer(final ConsumerListener consumer) {
            Logger.verbose("addMessageConsumer:" + consumer.toString());
            consumers.addConsumer(consumer);
        }

        @Override
        public void removeConsumer(final ConsumerListener consumer) {
            Logger.verbose("removeMessageConsumer:" + consumer.toString());
            consumers.removeConsumer(consumer);
        }

        @Override
        public ConnectionState getState() {
            // Every broker reports the same shared service state, not a per-channel one.
            return serviceStateValue.get();
        }

        @Override
        public void sendMessage(final ServiceLayerMessage message) {
            final String messageText = message.toString();
            Logger.logDirection(false, Logger.summarize(message.toJson()));

            try {
                Logger.verbose("Message to service. type: %s", type);
                // getBbmCore may lazily create and start the platform, the core and the media call
                // service on the first send, so the first call can do far more than send bytes.
                getBbmCore().msgToService(type, messageText.getBytes("UTF-8"));
                Logger.verbose("Message to service. type: %s complete", type);
            } catch (final UnsupportedEncodingException e) {
                // we don't expect UTF-8 encoding to not be supported by the platform. If it ever wasn't supported then
                // we wouldn't be running at all
                Logger.info(e, "Apparently UTF-8 isn't supported on this platform. This should never happen.");
            }
        }
    }

    /**
     * Pairs one raw payload from the core with the channel it arrived on, so the callback only
     * enqueues and all decoding happens later on the decoder thread.
     */
    private static final class QueuedMessage {

        final MessageType type;

        final byte[] payload;

        public QueuedMessage(final MessageType type, final byte[] payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    /**
     * Runs on its own thread, created by start. It blocks on incomingQueue, turns each payload
     * into a ServiceLayerMessage and posts delivery to the main-thread executor, so consumers see
     * messages in arrival order on that thread. A payload is either a plain JSON object or one
     * chunk of a stream-prefixed protocol; chunks are buffered per MessageType in protocolDecoders
     * until a chunk flagged as last arrives.
     */
    private final class JsonDecoder implements Runnable {

        @Override
        public void run() {
            // One decoder is created for each thread run and reused for every non-stream payload.
            final Utf8Decoder utf8Decoder = new Utf8Decoder();

            // stop also ends the loop by interrupting take; checking serviceStopping alone would
            // leave the thread blocked on an empty queue.
            while(!serviceStopping) {
                try {
                    final QueuedMessage queued = incomingQueue.take();
                    ServiceLayerMessage decoded;
                    // A stream chunk carries an id, a last flag and a base64 value. The parser for
                    // this channel collects chunks until the last one, so they can be joined into
                    // a single message.
                    if (StreamPrefixParser.isStreamPrefixed(queued.payload)) {
                        // If a channel has no parser, the chunk is dropped, because decoded stays
                        // null.
                        StreamPrefixParser p = protocolDecoders.get(queued.type);
                        if (null != p) {
                            byte[] bytes = queued.payload;

                            // position counts the chunks received for the current stream, and
                            // chunk n uses states[n-1]. The list grows only when needed, so
                            // ParseState objects from earlier streams are reused. For example, the
                            // third chunk makes position 3 and fills states[2].
                            p.position++;
                            while (p.states.size() < p.position) {
                                p.states.add(new StreamPrefixParser.ParseState());
                            }
                            StreamPrefixParser.ParseState st = p.states.get(p.position - 1);
                            st.buffer = bytes;
                            // The scan looks for a quote and branches on the first letter of the
                            // key after it: i for the id, s for a key skipped by a fixed count, l
                            // for the last flag and v for the value. Any other byte just advances
                            // the index.
                            int index = 0;
                            while (index < bytes.length) {
                                if (bytes[index] == '"') {
                                    if (++index < bytes.length) {
                                        switch(bytes[index]) {
                                            case 'i':
                                                // id":"token"
                                                st.start = StreamPrefixParser.afterNextQuote(bytes, index + 3);
                                                // start is the offset afterNextQuote returns past
                                                // the quote that opens the id value. end is one less
                                                // than the offset returned past the next quote. The
                                                // half-open span from start to end is the token,
                                                // which the id comparison and the message id both
                                                // use.
                                                index = StreamPrefixParser.afterNextQuote(bytes, st.start);
                                                st.end = index - 1;
                                                break;
                                            case 's':
                                                // This key is skipped by a fixed 8 bytes without
                                                // being parsed.
                                                index += 8;
                                                break;
                                            case 'l':
                                                index += 5; // skip last" spaces : spaces
                                                for (index = StreamPrefixParser.skipSpaces(bytes, index); bytes[index] == ':' && index < bytes.length; ++index) ;
                                                index = StreamPrefixParser.skipSpaces(bytes, index);
                                                // Only the first letter of the literal is checked: t
                                                // sets done and skips the four letters of true, and
                                                // f clears it and skips the five letters of false.
                                                if (bytes[index] == 't') {
                                                    st.done = true;
                                                    index += 4;
                                                } else if (bytes[index] == 'f') {
                                                    st.done = false;
                                                    index += 5;
                                                }
                                                break;
                                            case 'v':
                                                // value":value
                                                st.depth = StreamPrefixParser.afterNextQuote(bytes, index + 6);
                                                // depth and count are reused here as the start
                                                // offset and end offset of the base64 value, found
                                                // the same way as the id span. Base64.decode later
                                                // gets depth as the offset and count minus depth as
                                                // the length.
                                                index = StreamPrefixParser.afterNextQuote(bytes, st.depth);
                                                st.count = index - 1;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    ++index;
                                }
                            }
                            // The stream counts as complete only when the latest chunk carried a
                            // true last flag; an earlier flag is overwritten by each new chunk.
                            p.finished = st.done;

                            StreamPrefixParser.ParseState first = p.states.get(0);
                            // check that id token matches in the case of not one
                            if (p.position > 1) {
                                // The id bytes of this chunk are compared with those of the first
                                // chunk, first by length and then byte by byte.
                                int l = st.end - st.start;
                                boolean equal = false;
                                if (first.end - first.start == l) {
                                    equal = true;
                                    for(int j = 0; j < l; ++j) {
                                        if (st.buffer[st.start+j] != first.buffer[first.start+j]) {
                                            equal = false;
                                            break;
                                        }
                                    }
                                }
                                // A different id means a new stream has begun. The current chunk
                                // moves into slot 0 and the old first state takes its slot. Every
                                // state after slot 0 is reset and position drops to 1, so the
                                // earlier partial stream is dropped.
                                if (!equal) {
                                    p.states.set(0, st);
                                    p.states.set(p.position - 1, first);
                                    for(int j = 1; j < p.position; ++j) {
                                        p.states.get(j).reset();
                                    }
                                    p.position = 1;
                                }
                            }

                            // Each chunk's value is base64-decoded on its own, then the results
                            // are joined in chunk order. For example, chunks that decode to 3 and
                            // 2 bytes give a 5-byte array, with the second copied at offset 3. A
                            // single chunk is used as it is, without copying.
                            if (p.finished) {
                                byte[][] ba = new byte[p.position][];
                                int length = 0;
                                for(int i = 0; i < p.position; ++i) {
                                    StreamPrefixParser.ParseState x = p.states.get(i);
                                    ba[i] = Base64.decode(x.buffer, x.depth, x.count - x.depth, Base64.DEFAULT);
                                    length += ba[i].length;
                                }
                                final byte[] finalValue;
                                if (ba.length == 1) {
                                    finalValue = ba[0];
                                } else {
                                    finalValue = new byte[length];
                                    int offset = 0;
                                    for (final byte[] chunk : ba) {
                                        final int sz = chunk.length;
                                        System.arraycopy(chunk, 0, finalValue, offset, sz);
                                        offset += sz;
                                    }
                                }
                                String id;
                                if (p.position == 0) {
                                    id = "";
                                } else {
                                    // The message id comes from the first chunk's id span and is
                                    // built with the platform default charset.
                                    StreamPrefixParser.ParseState x = p.states.get(0);
                                    id = new String(x.buffer, x.start, x.end - x.start);
                                }

                                // Resetting the parser before delivery lets the next chunk on this
                                // channel start a new stream.
                                p.reset();

                                Logger.logDirection(true, "Stream Assembled");
                                decoded = new ServiceLayerMessage(id, finalValue);
                            } else {
                                // An unfinished stream produces no message yet; its chunks stay
                                // buffered in states until the last one arrives.
                                decoded = null;
                            }
                        } else {
                            decoded = null;
                        }
                    } else {
                        // A non-stream payload is decoded as UTF-8 text and parsed as one JSON
                        // object. If parsing fails, the text is logged and the message is dropped.
                        final String payload = utf8Decoder.decode(queued.payload);

                        // Parse the JSON representation
                        final JSONObject jsonObject;

                        try {
                            jsonObject = new JSONObject(payload);
                            Logger.logDirection(true, Logger.summarize(jsonObject));
                            decoded = new ServiceLayerMessage(jsonObject);
                        } catch (final JSONException e) {
                            Logger.error("Invalid JSON message returned from bbmcore: %1$s", payload);
                            decoded = null;
                        }
                    }

                    // Send the messages to listeners on the UI thread
                    if (null != decoded) {
                        final ServiceLayerMessage toDeliver = decoded;
                        // Delivery runs on the main-thread executor, never on the decoder thread.
                        // The captured queued picks the broker by the channel the payload arrived
                        // on.
                        taskQueue.post(new Runnable() {

                            @Override
                            public void run() {
                                final MessageBroker broker = brokers.get(queued.type);

                                if(broker == null) {
                                    Logger.warn("Unknown broker type for message type: %s, message discarded.", queued.type);
                                }
                                else {
                                    broker.consumers.dispatchMessage(toDeliver);
                                }
                            }
                        });
                    }
                } catch (final InterruptedException e) {
                    // Interruption is how stop ends this thread.
                    Logger.info("JSON Decoder interrupted");
                    return;
                }
            }

            // The log is reached only when the loop sees serviceStopping set between messages, not
            // when an interrupt returns early.
            if(serviceStopping)
                Logger.info("ignore protocolMessages because serviceLayer is stopping");
        }

    }

    /**
     * Main-thread executor created in the constructor. Core callbacks post their state changes and
     * message deliveries here, and the delayed restarts are scheduled on it too.
     */
    private final TaskExecutor taskQueue;

    private final Context context;
    private final File homeDirectory;
    /**
     * getBbmCore fills each holder lazily and nothing in this class empties them, so the platform,
     * core service and media call service are fetched or created once per instance.
     */
    private Optional<BbmCoreService> coreService = Optional.absent();
    private Optional<Platform> platformHolder = Optional.absent();
    private Optional<PlatformIds> platformIdsHolder = Optional.absent();
    private Optional<BbmMediaCallService> mediaCallHolder = Optional.absent();
    private static long lastStartTime = -1;
    /**
     * These three flags gate start and stop. start does nothing while any of them or the fatal
     * flag is set, and stop acts only when serviceStarted is true. Once set, serviceStopping is
     * never cleared by this class.
     */
    private boolean serviceStarted;
    private boolean serviceStopping;
    private boolean restartScheduled;
    /**
     * Set when the core reports a fatal stop, or any stop after an earlier fatal one. While it is
     * true, start refuses to run; refresh clears it before starting again, and getReadyState
     * exposes it.
     */
    private ObservableValue<Boolean> fatalErrorFlag = new ObservableValue<Boolean>(false);

    /**
     * Multiplies the shared backoff by ten and caps it at 300000 ms. From the initial 100 ms the
     * delays are 1000, 10000 and 100000 ms, then 300000 ms for every later attempt. A start that
     * reaches the core sets it back to 100.
     */
    private static long nextRestartBackoff() {
        restartBackoffMs *= 10;
        if (restartBackoffMs > 300000) {
            // 5 minutes is the max
            restartBackoffMs = 300000;
        }

        Logger.info("Service layer restart backoff now %d ms", restartBackoffMs);

        return restartBackoffMs;
    }

    /**
     * Posted with a delay after an unsolicited stop or a failed start. restartScheduled must be
     * cleared first, because start refuses to run while a restart is pending.
     */
    private final Runnable restartTask = new Runnable() {
        @Override
        public void run() {
            //we are no longer waiting to execute restartTask
            restartScheduled = false;
            Logger.info("Restarting NativeServiceLayer");
            start();
        }
    };

    /**
     * False until the first serviceReady. Any later serviceReady treats the core as restarted and
     * closes every broker's consumers so they can resynchronise.
     */
    private boolean coreReady = false;

    private final EnumMap<MessageType, MessageBroker> brokers = new EnumMap<MessageType, MessageBroker>(MessageType.class);
    /**
     * One stream-chunk parser for each MessageType; after construction, only the decoder thread
     * reads or changes them.
     */
    private final EnumMap<MessageType, StreamPrefixParser> protocolDecoders =
            new EnumMap<MessageType, StreamPrefixParser>(MessageType.class);

    /**
     * All brokers share this state through getState. It moves through CONNECTING, CONNECTED,
     * DISCONNECTED and FAILED as start and the core callbacks run.
     */
    private final ObservableValue<ConnectionState> serviceStateValue =
            new ObservableValue<ConnectionState>(ConnectionState.DISCONNECTED);

    /**
     * Default-capacity hand-off between msgFromService and the decoder thread, so the callback
     * only stores the payload and returns.
     */
    private final LinkedBlockingQueue<QueuedMessage> incomingQueue =
            new LinkedBlockingQueue<QueuedMessage>();

    /**
     * Receives the core's lifecycle and message events. serviceStopped and serviceReady post their
     * state changes to taskQueue, while msgFromService only enqueues.
     */
    private final Callbacks coreCallbacks = new Callbacks() {
        @Override
        public void serviceStopped(final boolean fatal, final String errorMsg) {

            // The previous value decides the branch below, so a non-fatal stop after a fatal one
            // is also treated as fatal and schedules no restart.
            Boolean oldFatalError = fatalErrorFlag.get();
            String errorType = "Core reporting fatal error: "+ fatal + " value of fatal error in core  " + oldFatalError + " errorMsg=" + errorMsg;
            Logger.error(errorType);

            // Both cases are reported as exceptions; the exception type tells fatal stops apart
            // from non-fatal ones.
            if(fatal) {
                Crashlytics.logException(new Exception(errorType));
            }
            else {
                Crashlytics.logException(new IllegalStateException(errorType));
            }

            if (!fatal && !oldFatalError) {
                Logger.info("BbmCoreService serviceStopped received.");
                taskQueue.post(new Runnable() {

                    @Override
                    public void run() {
                        // Both the restart path and the requested-stop path first mark the service
                        // as not started and disconnected.
                        serviceStarted = false;
                        serviceStateValue.setValue(ConnectionState.DISCONNECTED);
                        Logger.info("Service layer status: disconnected");

                        // When stop has not been called, the stop is unsolicited and a restart is
                        // scheduled with backoff. During a requested stop, the platform and the
                        // media call service are stopped and the process is killed.
                        if(!serviceStopping) {
                            long nextRestartBackoffValue = nextRestartBackoff();
                            Logger.info(null, "Unsolicited shutdown of bbmcore attempting to restart in %d ms", nextRestartBackoffValue);

                            restartScheduled = true;
                            // restartTask calls start again after the delay, for example 1000 ms
                            // after the first unsolicited stop that follows a successful start.
                            taskQueue.postDelayed(restartTask, nextRestartBackoffValue);
                        }
                        else {
                            // The platform and identity services are stopped only if this process
                            // started them; the static flag is cleared afterwards so isAvailable
                            // turns false.
                            if (platformStarted) {
                                Logger.info("Stopping Platform");
                                Platform.stop();
                                Platform.setPlatformDelegate(null);
                                PlatformIds.stop();
                                Logger.info("StopPlatform returned.");
                                platformStarted = false;
                            }

                            if (mediaCallStarted && mediaCallHolder.isPresent()) {
                                Logger.info("Stopping MediaCallService");
                                if (mediaCallHolder.get().stop()) {
                                    Logger.info("MediaCallService stopped successfully.");
                                } else {
                                    Logger.info("Fatal error stopping MediaCallService");
                                }
                                mediaCallStarted = false;
                            }

                            Logger.info("NativeServiceLayer Stopped");
                            // Ends the whole process once the requested stop has shut down the
                            // platform and the media call service.
                            Process.killProcess(Process.myPid());
                        }
                    }
                });
            } else {
                // A fatal stop only raises the flag. No restart is scheduled, and start stays
                // blocked until refresh clears the flag.
                fatalErrorFlag.setValue(true);
                Logger.warn("Stopping the service as fatal error exists");
            }
        }

        @Override
        public void msgFromService(final MessageType type, final byte[] payload) {
            Logger.info("BBMCore incoming msgFromService received type: %s", type);
            try {
                // Only enqueues the raw bytes, leaving the UTF-8, JSON and stream work to the
                // decoder thread.
                incomingQueue.put(new QueuedMessage(type, payload));
            } catch (final InterruptedException e) {
                // This shouldn't happen, if it ever does we should only lose a single message
                Logger.info(e, "Thread interrupted. This shouldn't happen");
            }
        }

        @Override
        public void serviceReady() {
            Logger.info("BBMCore service ready received");
            taskQueue.post(new Runnable() {
                @Override
                public void run() {
                    serviceStateValue.setValue(ConnectionState.CONNECTED);
                    Logger.info("Service layer status: connected");

                    if(coreReady) {
                        Logger.info("Resynch with bbmcore");
                        for (MessageBroker broker : brokers.values()) {
                            Logger.verbose("fireResync");
                            broker.consumers.closeConsumers();
                        }
                    }
                    coreReady = true;

                    Alaskaki.getInstance();
                    Alaskaki.onServiceSettingsLoaded();
                }
            });
        }
    };

    private Optional<Thread> decoderThreadHolder = Optional.absent();

    /**
     * Every identity change the platform reports, whether error state, PIN, token or account
     * properties, just recomputes identityProvider.
     */
    private final PlatformIds.IDSDelegate idsDelegate = new PlatformIds.IDSDelegate() {
        @Override
        public void onIdsErrorStateChange() {
            refreshIdentity();
        }

        @Override
        public void pinUpdated(PlatformIds.PinState pinState) {
            refreshIdentity();
        }

        @Override
        public void bbmTokenUpdated(PlatformIds.BbmTokenState bbmTokenState) {
            refreshIdentity();
        }

        @Override
        public void bbidPropertiesUpdated(PlatformIds.BbidPropertiesState bbidPropertiesState) {
            refreshIdentity();
        }

        private void refreshIdentity() {
            identityProvider.refresh();
        }
    };

    /**
     * Reads the current auth state from IDS on each recompute; idsCallback triggers the recompute
     * when IDS reports a change.
     */
    private final ComputedValue<UserAuthState.AuthState> authStateProvider = new ComputedValue<UserAuthState.AuthState>() {

        @Override
        protected UserAuthState.AuthState compute() throws ObservableException {
            final UserAuthState.AuthState authState = IDS.getCurrentAuthState();

            Logger.info("BBID reports authentication state " + authState.toString());

            return authState;
        }

    };

    /**
     * Builds the credentials by precedence. Without the identity platform it returns empty
     * credentials, and an IDS error gives error-only credentials. Otherwise it returns the account
     * properties and token, leaving the PIN state null when the user PIN setting is enabled.
     */
    private final ComputedValue<BbidCredentials> identityProvider = new ComputedValue<ServiceLayer.BbidCredentials>() {

        @Override
        protected BbidCredentials compute() throws ObservableException {
            if (!platformIdsHolder.isPresent()) {
                // When there is no platform we can't provide any credentials
                return new BbidCredentials();
            }
            // Check IDS error state
            final ErrorKind errorState = ErrorKind.fromCode(PlatformIds.getPlatformIdsErrorState().ids_error);

            if (ErrorKind.NoError != errorState) {
                return new BbidCredentials(errorState);
            }

            // See if we should use the PIN
            Alaskaki.getDataModel();
            final boolean upinEnabled = BbmdsModel.isUpinEnabled();

            if (upinEnabled) {
                return new BbidCredentials(
                        PlatformIds.getBbidPropertiesState(),
                        PlatformIds.getBbmTokenState(),
                        null);
            } else {
                return new BbidCredentials(
                        PlatformIds.getBbidPropertiesState(),
                        PlatformIds.getBbmTokenState(),
                        PlatformIds.getPinState());
            }
        }
    };

    /**
     * Counts consecutive non-zero connection statuses; a zero status resets it, and
     * connectionStateProvider treats two or more as disconnected.
     */
    private final ObservableValue<Integer> disconnectCount = new ObservableValue<Integer>(0);
    /**
     * Latest status pushed by the platform delegate, starting from a default-constructed status.
     */
    private final ObservableValue<Platform.ConnectionStatus> connectionStatusValue = new ObservableValue<Platform.ConnectionStatus>(new Platform.ConnectionStatus());

    /**
     * Records each status, updates the disconnect streak and a tracked counter, then recomputes
     * connectionStateProvider. A status of zero counts as connected and any other value as a
     * disconnect; the counters are skipped when there is no event tracker.
     */
    private final Platform.PlatformDelegate platformDelegate = new Platform.PlatformDelegate() {
        public void connectionStatusChanged(Platform.ConnectionStatus status) {
            Logger.debug("ServiceLayer - connection state changed");
            connectionStatusValue.setValue(status);

            EventTracker eventTracker = Alaskaki.getEventTracker();
            if (status.status == 0) {
                disconnectCount.setValue(0);
                if (eventTracker != null) {
                    eventTracker.incrementPreference(Alaskaki.getInstance(), "mixpanel_platform_connected_count");
                }
            } else {
                disconnectCount.setValue(disconnectCount.get() + 1);
                if (eventTracker != null) {
                    eventTracker.incrementPreference(Alaskaki.getInstance(), "mixpanel_platform_disconnected_count");
                }
            }
            connectionStateProvider.refresh();
        }
    };

    /**
     * Debounces disconnects: one non-zero status still reports CONNECTED, and only the second in a
     * row reports DISCONNECTED, or UNKNOWN when the status is 1. For example, statuses 0, 3, 3
     * give CONNECTED, CONNECTED, DISCONNECTED. Before the platform exists it returns a default
     * snapshot.
     */
    private final ComputedValue<ConnectionSnapshot> connectionStateProvider =
            new ComputedValue<ConnectionSnapshot>() {

        @Override
        protected ConnectionSnapshot compute() throws ObservableException {
            if (!platformHolder.isPresent()) {
                return new ConnectionSnapshot();
            }
            final Platform.ConnectionStatus connectionStatus = connectionStatusValue.get();
            Logger.info("ServiceLayer - notified connection %s, reason %s - received %s", connectionStatus.status, connectionStatus.reason, disconnectCount.get());
            if (disconnectCount.get() >= 2) {
                ConnectionMode mode = ConnectionMode.DISCONNECTED;
                if (connectionStatus.status == 1) {
                    mode = ConnectionMode.UNKNOWN;
                }
                Logger.debug("ServiceLayer is disconnected");
                return new ConnectionSnapshot(mode, connectionStatus.status, connectionStatus.reason);
            }
            Logger.debug("ServiceLayer is connected");
            return new ConnectionSnapshot(ConnectionMode.CONNECTED, connectionStatus.status, connectionStatus.reason);
        }
    };

    /**
     * Any IDS notification, whatever its type, id or code, triggers a recompute of the auth state.
     */
    private final INotificationCallback idsCallback= new INotificationCallback()
    {
        @Override
        public void call(int type, String id, int code) {
            Logger.info("IDS reports that the auth state has changed");
            authStateProvider.refresh();
        }
    };

    /**
     * Registers a broker and a stream parser for each of the three channels before any message can
     * arrive, seeds two preferences, then prepares files. The platform and core are not touched
     * here; they start on the first getBbmCore call.
     */
    public NativeServiceLayer(final Context context, final File homeDirectory, AssetManager assetManager) {
        this.authStateProvider.eager = false;
        this.context = context;
        this.taskQueue = HandlerExecutor.createMainThreadExecutor();
        this.homeDirectory = homeDirectory;
        this.assetManager = assetManager;

        registerBroker(new MessageBroker(MessageType.Core));
        registerBroker(new MessageBroker(MessageType.Groups));
        registerBroker(new MessageBroker(MessageType.Ads));

        protocolDecoders.put(MessageType.Core, new StreamPrefixParser());
        protocolDecoders.put(MessageType.Groups, new StreamPrefixParser());
        protocolDecoders.put(MessageType.Ads, new StreamPrefixParser());

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Alaskaki.getInstance());
        // If either key is missing, both are rewritten, so an install with only one key also gets
        // new_install set to true and the version reset to 0.
        if (!sp.contains("new_install") ||
                !sp.contains("whats_new_version")) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("new_install", true);
            edit.putInt("whats_new_version", 0);
            edit.apply();
        }

        setUpFiles();
    }

    /**
     * Creates the BbmCoreService if needed and starts IDS, Transport, and MediaCallService.
     *
     * @return non null bbmCoreService.
     */
    public BbmCoreService getBbmCore() {
        // Lazily sets up the platform, the core service and the media call service, in that order.
        // Sending a message or calling start or stop can therefore trigger this setup. The
        // platform is started at most once per process, because platformStarted is static, and
        // never while stopping.
        final String logDirPath = resolvePath("logs");
        // A key store is created on every call, though keys are read only while the platform or
        // core service is being created.
        final SecureKeyStore keyStore = new SecureKeyStore(context);

        // The instances are fetched once per object, and the start sequence also checks the static
        // flag, so a second object reuses a platform already started in this process.
        if (!platformHolder.isPresent()) {
            Logger.info("Getting instance of Platform");
            platformHolder = Optional.of(Platform.getInstance());
            platformIdsHolder = Optional.of(PlatformIds.getInstance());
            Logger.info("Got instance of Platform");
            if (!platformStarted && !serviceStopping) {
                final String transportConfigPath = resolvePath("transport/transport.cfg");
                final String tlsCertPath = resolvePath("certs/ca.pem");
                final String pfrmKey = keyStore.getKey("pfrm_key_1");

                Logger.info("Starting platform. Config path: %s, Log dir: %s, Tls file: %s",
                    transportConfigPath, logDirPath, tlsCertPath);

                Platform.start(context, transportConfigPath, logDirPath, tlsCertPath, pfrmKey);
                Logger.info("StartPlatform returned.");

                Logger.info("Starting BBID now...");

                // Initialize BBID appropriately whether we're running on a managed or unmanaged device.
                final boolean isManagedDevice = UiUtils.hasProfileOwner(context);
                if (isManagedDevice) {
                    Logger.info("Initializing BBID from managed device.");
                }
                PlatformIds.start(idsDelegate, "production", isManagedDevice);

                Logger.info("StartBBID returned.");

                Logger.info("Adding platform connection monitor");
                Platform.setPlatformDelegate(platformDelegate);
                Logger.info("Add platform connection monitor returned");

                // Registers idsCallback, so IDS auth changes refresh authStateProvider.
                IDS.ids_register_notifier(null, "ids_client_test", 0,0,null, idsCallback);

                // Set only after the platform, identity services, delegate and notifier have all
                // been set up.
                platformStarted = true;
                NetworkUtils.updateNetworkState(context, false);
            }
            // cause the identity to be initialized now that the core is running
            identityProvider.refresh();
        }

        // The core service is created once per instance, with a database key from the key store.
        if(!coreService.isPresent()) {
            Logger.info("Creating new BbmCoreService now. Home dir: %s", homeDirectory.getAbsolutePath());
            BbmCoreService.Options opts = new BbmCoreService.Options();
            // Migrate the old sql key to the sql cipher key
            if (keyStore.prefs.contains("sql_key") && !keyStore.prefs.contains("sql_cipher_key")) {
                if (null != keyStore.prefs.getString("sql_key", null)) {
                    keyStore.storeKey("sql_cipher_key", keyStore.decryptWithAppGuid(keyStore.prefs.getString("sql_key", null)));
                }
                keyStore.prefs.edit().remove("sql_key").commit();
            }
            // This must come after the migration, so that a migrated key is the one passed to the
            // core.
            opts.setDatabaseKey(keyStore.getKey("sql_cipher_key"));
            coreService = Optional.of(new BbmCoreService(context, coreCallbacks, homeDirectory.getAbsolutePath(), opts));
            Logger.info("Creating BbmCoreService returned.");

            final String appVersion = Alaskaki.getInstance().getVersionName();
            Logger.info("Setting BbmCore app version as %s", appVersion);
            coreService.get().setAppVersion(appVersion);
            Logger.info("BbmCore setAppVersion returned.");
        }

        // The holder is filled whether or not start succeeds, so this method does not retry a
        // failed media call start; the result is kept in the static mediaCallStarted.
        if(!mediaCallHolder.isPresent()) {
            // Start MediaCallService
            Logger.info("Starting MediaCallService...");
            mediaCallHolder = Optional.of(BbmMediaCallService.getInstance());
            mediaCallStarted = mediaCallHolder.get().start(MediaCallManager.getInstance(Alaskaki.getInstance().getApplicationContext()), logDirPath, context.getApplicationContext());
            if (mediaCallStarted) {
                Logger.info("MediaCallService started successfully.");
            } else {
                Logger.info("Fatal error starting MediaCallService");
            }
        }

        return coreService.get();
    }

    /**
     * Keyed by the broker's own type, so registering two brokers of one type keeps only the later
     * one.
     */
    private void registerBroker(final MessageBroker broker) {
        this.brokers.put(broker.type, broker);
    }

    @Override
    public void reset() {
        // Drop the BBID identity
        Logger.info("Clearing identity");
        PlatformIds.clearIdentity();
    }

    /**
     * A pending config reset deletes the four config files first, so the copy step below restores
     * them from assets. Certificates and avatars are copied only when missing or older than the
     * threshold in copyAssetIfMissing.
     */
    private void setUpFiles(){
        if (Alaskaki.getSetupConfig().isConfigResetPending()) {
            // delete the config files so they are copied again from the assets
            deleteFile("bbmcore/bbmcore.cfg");
            deleteFile("bbgroups/bbgroups.cfg");
            deleteFile("bbmcore/bbmads.cfg");
            deleteFile("transport/transport.cfg");
            Alaskaki.getSetupConfig().clearConfigResetPending();
        }
        // Copy config and certificate files from assets if they're missing
        Logger.info("Setting up files for bbmcore...");
        createDirectory("bbgroups");
        createDirectory("bbmcore");
        createDirectory("logs");
        createDirectory("certs");

        copyAssetIfMissing("bbmcore/bbmcore.cfg");
        copyAssetIfMissing("bbgroups/bbgroups.cfg");
        copyAssetIfMissing("bbmcore/bbmads.cfg");
        copyAssetIfMissing("transport/transport.cfg");
        copyAssetIfMissing("certs/ca.pem");
        copyAssetIfMissing("certs/adImage.pem");
        createDirectory("default_avatars");

        try {
            // Copies each bundled avatar file; if assetManager.list fails, an error is logged and
            // the avatars folder is left as it is.
            for (final String avatarFile : assetManager.list("default_avatars")) {
                copyAssetIfMissing("default_avatars" + File.separator + avatarFile);
            }
        } catch (final IOException e) {
            Logger.error("Error while reading default_avatars folder");
        }

    }

    /**
     * Resolves a path relative to the home directory.
     * @param relativePath
     */
    private String resolvePath(final String relativePath) {
        // For example, a home path h and the relative path logs give h/logs on a system whose
        // separator is a slash.
        return homeDirectory.getPath() + File.separator + relativePath;
    }

    private void createDirectory(String relativePath) {
        Logger.info("Create %s", relativePath);
        new File(homeDirectory.getPath() + File.separator + relativePath).mkdirs();
    }

    /**
     * A file is copied again when it is missing or when its modification time is earlier than the
     * fixed threshold below. A missing asset is only logged, and the input stream is closed either
     * way.
     */
    private void copyAssetIfMissing(final String relativePath) {
        File file = new File(homeDirectory.getPath() + File.separator + relativePath);

        long maxFileModificationTime = 1508420810480L;

        if (file.exists() && (file.lastModified() >= maxFileModificationTime)) {
            Logger.info("%1$s is already up-to-date, skipping...", file.getName());
        } else {
            // If file doesn't exist or is outdated, copy from asset
            InputStream input = null;
            try {
                input = assetManager.open(relativePath);
                copyStream(input, file);
            }
            catch (IOException e) {
                Logger.info("Tried to copy non existing file %s", relativePath);
            }
            finally {
                StreamUtils.closeQuietly(input);
            }
        }

    }

    /**
     * Returns true only when the file existed and was deleted; a missing file gives false.
     */
    private boolean deleteFile(final String relativePath) {
        boolean result = false;
        File file = new File(homeDirectory.getPath() + File.separator + relativePath);

        if (file.exists()) {
            result = file.delete();
        }
        return result;
    }

    /**
     * Copies in 10240-byte blocks. On an I/O error the partial destination is closed and deleted,
     * so the next copyAssetIfMissing finds it missing and copies it again.
     */
    private static void copyStream(final InputStream input, final File filesystemLocation) {
        // Ensure that the parent of the destination file exists
        Logger.info("copying %1$s from assetManager...", filesystemLocation.getName());
        filesystemLocation.getParentFile().mkdirs();

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(filesystemLocation);

            final byte[] buffer = new byte[10240];
            int read;
            while (-1 != (read = input.read(buffer))) {
                output.write(buffer, 0, read);
            }
        } catch (final IOException e) {
            Logger.error(e, "Error while copying %1$s", filesystemLocation.getName());
            StreamUtils.closeQuietly(output);
            filesystemLocation.delete();
        } finally {
            StreamUtils.closeQuietly(output);
        }
    }

    @Override
    public void initialize() {
        // Refreshes identity properties only after getBbmCore has fetched the PlatformIds
        // instance; before that it does nothing.
        if (platformIdsHolder.isPresent()) {
            platformIdsHolder.get();
            PlatformIds.refreshProperties();
        }
    }

    @Override
    public Value<Boolean> getReadyState() {
        // True means the core reported a fatal stop.
        return fatalErrorFlag;
    }

    @Override
    public void refresh() {
        // The fatal flag must be cleared first, since start refuses to run while it is set.
        fatalErrorFlag.setValue(false);
        start();
    }

    @Override
    public void start() {
        Logger.info("NativeServiceLayer start");
        // The checks run in this order and each one only logs: already started, stopping, restart
        // pending, fatal error.
        if(serviceStarted) {
            Logger.info(new StringBuilder()
                            .append("NativeServiceLayer.start() already started. decoderThread is ")
                            .append(decoderThreadHolder.isPresent() ? "alive: " + decoderThreadHolder.get().isAlive() : "Not present")
                            .toString()
            );
        } else if(serviceStopping) {
            Logger.info("NativeServiceLayer cannot start the service while waiting for it to stop.");
        } else if (restartScheduled) {
            Logger.info("NativeServiceLayer already has a restart scheduled waiting for the restart");
        } else if (fatalErrorFlag.get()) {
            Logger.info("NativeServiceLayer has fatal error, cannot start");
        } else {
            // CONNECTING is published before getBbmCore, which may start the platform and create
            // the core during this call.
            serviceStateValue.setValue(ConnectionState.CONNECTING);
            Logger.info("Service layer status: connecting");
            if(!getBbmCore().startService()) {
                // If we can't start the service check if it's already started by trying to send a message.
                if(getBbmCore().msgToService(MessageType.Core, new byte[0])) {
                    // if we can send a message to bbmcore it was because we managed to connect to it
                    Logger.info("Service layer status: already running, update status");
                    serviceStarted = true;
                    // Either way, a start that reaches the core resets the backoff to 100 ms, so
                    // the next failure waits 1000 ms.
                    restartBackoffMs = 100;
                } else {
                    serviceStateValue.setValue(ConnectionState.FAILED);
                    Logger.info("Service layer status: failed");
                    // Schedule restart of bbmcore to try again
                    long nextRestartBackoffValue = nextRestartBackoff();
                    Logger.info(null, "Unable to start BbmCoreService. Attempting restart in %d ms.", nextRestartBackoffValue);

                    restartScheduled = true;
                    taskQueue.postDelayed(restartTask, nextRestartBackoffValue);
                }
            } else {
                serviceStarted = true;
                restartBackoffMs = 100;

                final EventTracker eventTracker = Alaskaki.getEventTracker();
                if (eventTracker != null) {
                    eventTracker.incrementPreferenceDelayed(context, "mixpanel_number_of_service_starts");
                }
            }

            // The decoder thread is created only while none is held. stop clears the holder, so a
            // thread exists for each successful start sequence.
            if(!decoderThreadHolder.isPresent()) {
                Logger.info("JSON decoding thread started.");
                decoderThreadHolder = Optional.of(new Thread(new JsonDecoder()));
                decoderThreadHolder.get().setName("JSON decoder");
                decoderThreadHolder.get().start();
            }

            Logger.info("Done starting NativeServiceLayer");
        }
    }

    @Override
    public void stop() {
        Logger.info("NativeServiceLayer stop");

        // Does nothing unless start marked the service started, so a stop before a successful
        // start leaves the decoder thread and any pending restart alone.
        if(!serviceStarted) {
            Logger.info("NativeServiceLayer is not started.");
        } else {
            // We should shut-down the incoming message decoder before stopping the service to make sure
            // we don't dispatch messages from after bbmcore stops to listeners
            Logger.info("Stopping NativeServiceLayer");
            // serviceStopping makes a later non-fatal serviceStopped take the shutdown path
            // instead of scheduling a restart, and it blocks start from now on.
            serviceStopping = true;
            if (restartScheduled){
                // if a restart is pending cancel it & allow client to stop service layer
                restartScheduled = false;
                Logger.info("A scheduled NativeServiceLayer restart is now cancelled.");
                // The restart task runs at once; start then only logs, because serviceStopping is
                // already set.
                taskQueue.execute(restartTask);
            }
            Logger.info("Interrupting JSON decoder thread");
            // Interrupting ends the decoder thread's blocking take, and emptying the holder lets a
            // later start create a new thread.
            decoderThreadHolder.get().interrupt();
            decoderThreadHolder = Optional.absent();
            Logger.info("Stopping BbmCore service");
            // When the core then reports a non-fatal serviceStopped, the requested-stop path runs
            // because serviceStopping is set.
            getBbmCore().stopService();
            Logger.info("BbmCore StopService returned");
        }
    }

    @Override
    public ServiceLayerConnection getConnection() {
        // The primary connection is the Ads channel, the secondary is Groups and the tertiary is
        // Core.
        return this.brokers.get(MessageType.Ads);
    }

    @Override
    public ServiceLayerConnection getSecondaryConnection() {
        return this.brokers.get(MessageType.Groups);
    }

    @Override
    public ServiceLayerConnection getTertiaryConnection() {
        return this.brokers.get(MessageType.Core);
    }

    @Override
    public boolean isAvailable() {
        // Reflects the process-wide platform flag, not whether this instance's core service is
        // running.
        return platformStarted;
    }

    @Override
    public Value<BbidCredentials> getBbidCredentials() {
        return identityProvider;
    }

    @Override
    public AuthState getAuthState() {
        AuthState authState;
        // Maps the IDS state: AUTHENTICATED becomes AUTHORIZED, NO_USER_ACC becomes
        // NO_USER_ACCOUNT, and every other state becomes NOT_AUTHORIZED.
        switch (authStateProvider.get()) {
            case AUTHENTICATED:
                authState = ServiceLayer.AuthState.AUTHORIZED;
                break;
            case NO_USER_ACC:
                authState = ServiceLayer.AuthState.NO_USER_ACCOUNT;
                break;
            default:
                authState = ServiceLayer.AuthState.NOT_AUTHORIZED;
        }

        return authState;
    }

    @Override
    public Value<ConnectionSnapshot> getConnectionStatus() {
        return connectionStateProvider;
    }
}
