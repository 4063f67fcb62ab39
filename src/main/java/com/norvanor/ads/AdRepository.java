/*
 * Builds typed request messages for a native service layer and gives read access to the ads and
 * global settings it keeps in a local object store. Each nested event class wraps one
 * ServiceLayerMessage: the constructor fixes the message type and required fields, and chained
 * setters add optional fields to its JSON payload through BaseEvent.put. The AdRepository
 * constructor registers the element kinds "ad", "global" and "offer" with a MessageKeyer before
 * building the ObjectManager, then opens the global list. fetchAds sends a built event over the
 * manager's connection, and reads go through the "ad" list or the cached global list.
 */
package com.norvanor.ads;

import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.core.ElementFactory;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.chat.core.MessageKeyer;
import com.norvanor.chat.core.ObjectManager;
import com.norvanor.chat.core.StorageConfig;
import com.norvanor.d.a.list.ElementList;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.nativeservice.ServiceException;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRepository {

    /**
     * Built from the connection, keyer and storage config. Its connection also carries outgoing
     * events in fetchAds.
     */
    public final ObjectManager adRequester;
    /**
     * The "global" element list, opened once in the constructor and read by getGlobalSetting.
     */
    protected final ElementList<JsonSetting> globalCache;

    /**
     * Most event constructors are package-private, so code outside this package obtains those
     * events through the static create methods where one exists.
     */
    public abstract static class EventFactory {
        public static final class RequestPostAd extends BaseEvent {

            /**
             * The prefetch flag is always in the payload; connectionType appears only if
             * setConnectionType is called.
             */
            RequestPostAd(boolean prefetch) {
                super("requestPostAd");
                put("prefetch", prefetch);
            }

            public final RequestPostAd setConnectionType(ConnectionType v) {
                put("connectionType", v.toString());
                return this;
            }

            /**
             * Like every enum in this factory, toString returns the label, which equals the
             * constant name except that Unspecified yields an empty string, so an Unspecified
             * value is sent as an empty string.
             */
            public enum ConnectionType {
                Wifi("Wifi"),
                Cellular("Cellular"),
                Other("Other"),
                Unspecified("");

                private final String label;

                private ConnectionType(String label) {
                    this.label = label;
                }

                @Override
                public final String toString() {
                    return label;
                }
            }
        }

        public static final class RequestChatListAd extends BaseEvent {

            /**
             * requestOrdinal is stored as a long, alongside the opportunity id and prefetch flag.
             */
            RequestChatListAd(String opportunityId, boolean prefetch, long requestOrdinal) {
                super("requestChatListAd");
                put("opportunityId", opportunityId);
                put("prefetch", prefetch);
                put("requestOrdinal", requestOrdinal);
            }

            public final RequestChatListAd setConnectionType(ChatConnectionType v) {
                put("connectionType", v.toString());
                return this;
            }

            public enum ChatConnectionType {
                Wifi("Wifi"),
                Cellular("Cellular"),
                Other("Other"),
                Unspecified("");

                private final String label;

                private ChatConnectionType(String label) {
                    this.label = label;
                }

                @Override
                public final String toString() {
                    return label;
                }
            }
        }

        public static final class RequestListRemove extends BaseEvent {

            /**
             * The element list goes through JsonUtils.toJsonCompatible in put, so that helper
             * decides its JSON shape.
             */
            RequestListRemove(List<JSONObject> elements, String type) {
                super("requestListRemove");
                put("elements", elements);
                put("type", type);
            }
        }

        /**
         * Exists because the BlockSponsor constructor is package-private; the context is stored as
         * its label.
         */
        public static BlockSponsor createBlockSponsor(
                BlockSponsor.BlockSponsorContext ctx, String id) {
            return new BlockSponsor(ctx, id);
        }

        public static final class BlockSponsor extends BaseEvent {

            BlockSponsor(BlockSponsorContext ctx, String id) {
                super("blockSponsor");

                put("context", ctx.toString());
                put("id", id);
            }

            public enum BlockSponsorContext {
                Banner("Banner"),
                Interstitial("Interstitial"),
                Unspecified("");

                private final String label;

                private BlockSponsorContext(String label) {
                    this.label = label;
                }

                @Override
                public final String toString() {
                    return label;
                }
            }
        }

        /**
         * For example, createTrackAd(Viewed, Banner, "a1") produces a "trackAd" message with
         * payload {"action":"Viewed","context":"Banner","id":"a1"}.
         */
        public static TrackAd createTrackAd(TrackAd.AdAction action,
                                                          TrackAd.AdContext ctx, String id) {
            return new TrackAd(action, ctx, id);
        }

        public static final class TrackAd extends BaseEvent {

            TrackAd(AdAction action, AdContext ctx, String id) {
                super("trackAd");

                put("action", action.toString());
                put("context", ctx.toString());
                put("id", id);
            }

            /**
             * The actions AdActionRecorder dispatches on; their labels become the "action" payload
             * value.
             */
            public enum AdAction {
                Rendered("Rendered"),
                Viewed("Viewed"),
                Opened("Opened"),
                Browsed("Browsed"),
                LoadedAndRemovable("LoadedAndRemovable"),
                Inserted("Inserted"),
                Unspecified("");

                private final String label;

                private AdAction(String label) {
                    this.label = label;
                }

                @Override
                public final String toString() {
                    return label;
                }
            }

            public enum AdContext {
                Banner("Banner"),
                Interstitial("Interstitial"),
                Unspecified("");

                private final String label;

                private AdContext(String label) {
                    this.label = label;
                }

                @Override
                public final String toString() {
                    return label;
                }
            }
        }

        public static final class TrackAdOpportunityComplete extends BaseEvent {

            TrackAdOpportunityComplete(String opportunityId) {
                super("trackAdOpportunityComplete");
                put("opportunityId", opportunityId);
            }
        }

        public static final class TrackClientAdRequest extends BaseEvent {

            TrackClientAdRequest(String adProvider, String opportunityId, boolean prefetch, String publisherId, long requestOrdinal) {
                super("trackClientAdRequest");
                put("adProvider", adProvider);
                // batchSize is fixed at 1 as a long for every client ad request.
                put("batchSize", 1L);
                put("opportunityId", opportunityId);
                put("prefetch", prefetch);
                put("publisherId", publisherId);
                put("requestOrdinal", requestOrdinal);
            }
        }

        public static final class TrackClientAd extends BaseEvent {

            /**
             * Every field is required here; the only action with a non-empty label is Inserted.
             */
            TrackClientAd(TrackClientAction action, String adProvider, String impressionId, String opportunityId, String publisherId, long requestOrdinal) {
                super("trackClientAd");
                put("action", action.toString());
                put("adProvider", adProvider);
                put("impressionId", impressionId);
                put("opportunityId", opportunityId);
                put("publisherId", publisherId);
                put("requestOrdinal", requestOrdinal);
            }

            public enum TrackClientAction {
                Inserted("Inserted"),
                Unspecified("");

                private final String label;

                private TrackClientAction(String label) {
                    this.label = label;
                }

                @Override
                public final String toString() {
                    return label;
                }
            }
        }

        public final static class TrackClientAdResponse extends BaseEvent {

            /**
             * The result is required; the error and impression fields are optional and are added
             * through the chained setters below.
             */
            TrackClientAdResponse(String adProvider, String opportunityId, String publisherId, long requestOrdinal, TrackClientAdResponse.ResponseResult result) {
                super("trackClientAdResponse");
                put("adProvider", adProvider);
                put("opportunityId", opportunityId);
                put("publisherId", publisherId);
                put("requestOrdinal", requestOrdinal);
                put("result", result.toString());
            }

            /**
             * Each setter returns this for chaining. Calling one twice replaces the earlier value,
             * because JSONObject.put overwrites an existing key.
             */
            public final TrackClientAdResponse setErrorCode(String v) {
                put("errorCode", v);
                return this;
            }

            public final TrackClientAdResponse setErrorType(TrackClientAdResponse.ErrorType v) {
                put("errorType", v.toString());
                return this;
            }

            public final TrackClientAdResponse setErrorDescription(String v) {
                put("errorDescription", v);
                return this;
            }

            public final TrackClientAdResponse setImpressionId(String v) {
                put("impressionId", v);
                return this;
            }

            public enum ResponseResult {
                Success("Success"),
                AdRequestError("AdRequestError"),
                ImageError("ImageError"),
                SponsorImageError("SponsorImageError"),
                Unspecified("");

                private final String label;

                private ResponseResult(String label) {
                    this.label = label;
                }

                @Override
                public final String toString() {
                    return label;
                }
            }

            public enum ErrorType {
                ServerError("ServerError"),
                Timeout("Timeout"),
                WriteError("WriteError"),
                OutOfMemoryError("OutOfMemoryError"),
                UnknownError("UnknownError"),
                NoConnection("NoConnection"),
                Unspecified("");

                private final String label;

                private ErrorType(String label) {
                    this.label = label;
                }

                @Override
                public final String toString() {
                    return label;
                }
            }
        }

        public static final class DeviceProperties extends BaseEvent {

            DeviceProperties() {
                super("deviceProperties");
            }

            public final DeviceProperties setAdvertisingId(String v) {
                // The payload key is "androidAdvertisingId", not the setter's name.
                put("androidAdvertisingId", v);
                return this;
            }

            public enum AdvertisingIdStatus {
                Unavailable("Unavailable"),
                LimitAdTracking("LimitAdTracking"),
                AllowAdTracking("AllowAdTracking"),
                Unspecified("");

                private final String label;

                private AdvertisingIdStatus(String label) {
                    this.label = label;
                }

                @Override
                public final String toString() {
                    return label;
                }
            }
        }

        /**
         * Static factories for the list change and remove events, whose constructors are
         * package-private.
         */
        public static RequestListChange createRequestListChange(List<JSONObject> elements, String type) {
            return new RequestListChange(elements, type);
        }

        public static RequestListRemove createRequestListRemove(List<JSONObject> elements, String type) {
            return new RequestListRemove(elements, type);
        }

        public static HideAd createHideAd(HideAd.HideAdContext ctx, String id) {
            return new HideAd(ctx, id);
        }

        public static final class HideAd extends BaseEvent {

            HideAd(HideAdContext ctx, String id) {
                super("hideAd");

                put("context", ctx.toString());
                put("id", id);
            }

            public enum HideAdContext {
                Banner("Banner"),
                Interstitial("Interstitial"),
                Unspecified("");

                private final String label;

                private HideAdContext(String label) {
                    this.label = label;
                }

                @Override
                public final String toString() {
                    return label;
                }
            }
        }

        public static final class ClearExpiredAds extends BaseEvent {

            /**
             * Public constructor with no payload fields, so the message carries only its type and
             * an empty object.
             */
            public ClearExpiredAds() {
                super("clearExpiredAds");
            }
        }

        public static final class RequestListChange extends BaseEvent {

            RequestListChange(List<JSONObject> elements, String type) {
                super("requestListChange");

                put("elements", elements);
                put("type", type);
            }
        }
    }

    public static class BaseEvent {
        /**
         * The message sent by fetchAds: a type name plus a JSON payload that put fills in.
         */
        ServiceLayerMessage request;

        BaseEvent(String requestType) {
            // Starts with an empty JSONObject payload, so the message holds only the fields put
            // adds.
            request = new ServiceLayerMessage(requestType, new JSONObject());
        }

        /**
         * Converts the value with JsonUtils.toJsonCompatible before storing it. Any JSONException,
         * such as the one JSONObject.put raises for a non-finite double, is rethrown as
         * ServiceException.
         */
        final void put(String k, Object v) throws ServiceException {
            try {
                request.payload.put(k, JsonUtils.toJsonCompatible(v));
            } catch (JSONException e) {
                throw new ServiceException(e);
            }
        }
    }

    public AdRepository(ServiceLayerConnection conn,
                        StorageConfig storageConfig) {
        // All three element kinds are registered on this keyer before it is handed to the
        // ObjectManager below.
        MessageKeyer keyer = new MessageKeyer();

        List<String> adKeys = new ArrayList<>();
        adKeys.add("id");
        // Ads are keyed by their "id" field.
        ElementFactory adsList = new ElementFactory("ad", adKeys);

        // Ads are cached and persisted, unlike globals, which are cached only.
        adsList.cacheable = true;
        adsList.persistent = true;
        // An ad without a callToAction value defaults to "NO_BUTTON".
        adsList.putDefault("callToAction", "NO_BUTTON");
        keyer.register(adsList);

        List<String> globalKeys = new ArrayList<>();
        globalKeys.add("name");
        // Globals are keyed by "name", which is the key getGlobalSetting looks up.
        ElementFactory storedGlobals = new ElementFactory("global", globalKeys);
        storedGlobals.cacheable = true;
        storedGlobals.persistent = false;
        keyer.register(storedGlobals);
        List<String> offerKeys = new ArrayList<>();
        offerKeys.add("id");
        // Offers are keyed by "id" and stored like ads, cached and persistent.
        ElementFactory offers = new ElementFactory("offer", offerKeys);
        offers.cacheable = true;
        offers.persistent = true;
        keyer.register(offers);

        this.adRequester = new ObjectManager(conn, keyer, storageConfig);

        // The list is unwrapped with get() in the constructor, so globalCache is set before any
        // call to getGlobalSetting.
        globalCache = adRequester.createList(new EntityKey("global"), JsonSetting.class).get();
    }

    public final void fetchAds(BaseEvent event) {
        // Sends the event's message over the manager's connection and returns at once; any reply
        // arrives through the object store rather than here.
        adRequester.connection.sendMessage(event.request);
    }

    public final Promotion getAd(String id) throws ObservableException {
        EntityKey listKey = new EntityKey("ad");
        // Looks up one ad by id in the "ad" list, deserialised as a Promotion.
        return adRequester.get(listKey, id, Promotion.class);
    }

    public final ObservableList<Promotion> observeAds(PromotionFilter filter) {
        EntityKey listKey = new EntityKey("ad");
        // Returns an observable view of the "ad" list, restricted by the given filter.
        return adRequester.observeFiltered(listKey, Promotion.class, filter);
    }

    public final JsonSetting getGlobalSetting(String name) throws ObservableException {
        // Uses getOrCreateItem, so an unknown name creates an entry instead of failing the lookup.
        return globalCache.getOrCreateItem(name).getValue();
    }
}
