/*
 * Helpers for the exchange between this app and partner apps: recognising incoming partner URIs,
 * building callback URLs to send back to a partner, composing partner-content chat messages and
 * showing the related dialogs. The token flows run through the primary data store. A
 * ConsumerListener is added, a request goes out through the data model, and the listener reacts to
 * the matching response type and removes itself once the expected field arrives. Outbound URLs are
 * built by appending a fixed path segment and query parameters to a partner-supplied base URL. The
 * only static state is the list of accepted method names and a cached guid used by
 * appendIdentifiers.
 */
package com.norvanor.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.AppInfo;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.BbmdsModel.DefaultModel;
import com.norvanor.chat.RichContent;
import com.norvanor.chat.ApiClient.Requests.TextMessageWithContext;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.store.StoreUtils;
import com.norvanor.store.VirtualGoodsFetcher;
import com.norvanor.util.image.ImageUtil;
import com.j.a.a.a.g;
import com.j.a.a.a.h;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PartnerAppUtils {
    /**
     * Method names accepted as the second segment of a bbm or bbmi api URI. The static block fills
     * it once, and isKnownMethod matches against it case-sensitively.
     */
    private static final List<String> knownMethodNames = new ArrayList<>();
    /**
     * Guid the Dyson library was last initialised with in this process. It stays null until the
     * first DYSON identifier is handled, which makes initialisation run once per process.
     */
    private static String cachedDysonAppGuid = null;

    static {
        knownMethodNames.add("registerWithBbm");
        knownMethodNames.add("openContactPicker");
        knownMethodNames.add("invokePartner");
        knownMethodNames.add("sendMessage");
        knownMethodNames.add("shareToFeed");
        knownMethodNames.add("serverMessage");
        knownMethodNames.add("deviceMessage");
        knownMethodNames.add("contactPickerResponse");
        knownMethodNames.add("share");
        knownMethodNames.add("openConversation");
        knownMethodNames.add("rwv");
    }

    public static boolean isPartnerUri(Uri uri) {
        boolean isPartner = true;
        String scheme = uri.getScheme().toUpperCase(Locale.US);
        boolean isHttp = "HTTP".equals(scheme) || "HTTPS".equals(scheme);
        boolean isBbmScheme = "BBM".equals(scheme);
        boolean isBbmiScheme = "BBMI".equals(scheme);
        boolean isApiScheme = "BBMAPI-1-1".equals(scheme);
        if (uri.getPathSegments().isEmpty() || isHttp) {
            return false;
        }
        if (isApiScheme) {
            return true;
        }
        List<String> segments = new ArrayList(uri.getPathSegments());
        String host = uri.getHost();
        if (!TextUtils.isEmpty(host)) {
            segments.add(0, host);
        }
        // All four must hold: a bbm or bbmi scheme, at least two segments, a first segment equal
        // to api in any case, and a second that is an exact listed method name.
        if (!(isBbmScheme || isBbmiScheme) || segments.size() <= 1 || !isApiSegment(segments.get(0)) || !isKnownMethod(segments.get(1))) {
            isPartner = false;
        }
        return isPartner;
    }

    public static boolean isApiSegment(String uriSegment) {
        return "api".equalsIgnoreCase(uriSegment);
    }

    public static boolean isKnownMethod(String uriSegment) {
        // Exact, case-sensitive lookup by a linear scan; SendMessage would not match.
        return knownMethodNames.indexOf(uriSegment) >= 0;
    }

    /**
     * Builds the register dialog without showing it. Only an app whose trustLevel is YES gets the
     * confirm/cancel pair; any other level, null included, gets a failure dialog with one dismiss
     * button. Confirming starts the token flow: request a partner token, open
     * invokeUrl/registerResponse with bbmId, optional context and the token, then mark the app
     * registered.
     */
    public static AlertDialog.Builder createRegisterDialog(Context context, AppInfo partnerApp, String bbmId, String appContext) {
        boolean tpaIsTrusted = partnerApp.trustLevel != null && partnerApp.trustLevel == TriState.YES;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.BBMAppTheme_darkdialog);
        if (tpaIsTrusted) {
            builder.setTitle(context.getString(R.string.partner_app_register_dialog_title));
            builder.setPositiveButton(R.string.partner_app_register_dialog_button_ok, new OnClickListener() {
                public final void onClick(DialogInterface dialog, int id) {
                    // The Handler binds to the looper of the thread running onClick, so the token
                    // work happens in a later loop pass, after dialog.cancel() below.
                    Handler h = new Handler() {
                        public final void handleMessage(Message msg) {
                            // The map holds the values captured when the dialog was built; any
                            // other message object is ignored.
                            if (msg != null && (msg.obj instanceof Map)) {
                                Map<String, Object> objectMap = (Map) msg.obj;
                                final AppInfo info = (AppInfo) objectMap.get("partnerApp");
                                final String invokeUrl = (String) objectMap.get("invokeUrl");
                                final String bbmId = (String) objectMap.get("bbmId");
                                final String appContext = (String) objectMap.get("appContext");
                                // The consumer is added before the token request at the end of
                                // this block, so the response cannot arrive before anyone listens
                                // for it.
                                Alaskaki.getPrimaryDataStore().addConsumer(new ConsumerListener() {

                                    @Override
                                    public final void onMessage(ServiceLayerMessage msg) {
                                        // Other message types, and token responses without a token
                                        // field, pass through untouched.
                                        if (msg.type.equals("generatePartnerTokenResponse") && msg.payload.has("token")) {
                                            try {
                                                String token = msg.payload.get("token").toString();
                                                Intent intent = new Intent();
                                                intent.setAction("android.intent.action.VIEW");
                                                Builder uriBuilder = Uri.parse(invokeUrl).buildUpon();
                                                uriBuilder.appendPath("registerResponse");
                                                uriBuilder.appendQueryParameter("bbmId", bbmId);
                                                if (!TextUtils.isEmpty(appContext)) {
                                                    uriBuilder.appendQueryParameter("context", appContext);
                                                }
                                                uriBuilder.appendQueryParameter("token", token);
                                                String tpaUri = uriBuilder.build().toString();
                                                intent.setData(Uri.parse(tpaUri));
                                                // The full URI carries the partner token, so only the base URL is logged
                                                Logger.debug("Invoke TPA Uri: " + invokeUrl + " in " + PartnerAppUtils.class.getName());
                                                // If nothing handles the URI, this throws
                                                // ActivityNotFoundException, which is caught below;
                                                // the registration update is then skipped.
                                                context.startActivity(intent);
                                                // Only an app that is still trusted and not yet
                                                // registered is updated, so a repeat registration
                                                // sends no list change.
                                                if (info == null || info.trustLevel != TriState.YES || info.isRegistered) {
                                                    Logger.debug("PartnerApp is null or isRegistered already set true");
                                                } else {
                                                    JSONObject id = new JSONObject();
                                                    List<JSONObject> list = new LinkedList();
                                                    try {
                                                        // A one-element change list that sets isRegistered
                                                        // on the partnerApp entry with this appId.
                                                        list.add(id.put("appId", info.appId).put("isRegistered", true));
                                                        Alaskaki.getDataModel().sendRequest(DefaultModel.requestListChange(list, "partnerApp"));
                                                    } catch (JSONException e) {
                                                        Logger.error(e);
                                                    }
                                                }
                                            } catch (JSONException e2) {
                                                Logger.error(e2);
                                            } catch (ActivityNotFoundException e3) {
                                                Logger.info("Invoke TPA failed in " + PartnerAppUtils.class.getName());
                                                Logger.error(e3);
                                            } finally {
                                                // Runs on success and on both caught failures, so
                                                // this listener handles exactly one token response.
                                                Alaskaki.getPrimaryDataStore().removeConsumer(this);
                                            }
                                        }
                                    }

                                    @Override
                                    public final void onClosed() {
                                    }
                                });
                                // The token is requested for the appId of the AppInfo carried in
                                // the map.
                                Alaskaki.getDataModel().sendRequest(DefaultModel.generatePartnerToken(info.appId));
                            }
                        }
                    };
                    // Packing the values into msg.obj hands them to handleMessage, which reads
                    // them back by the same four keys.
                    Message msg = h.obtainMessage();
                    Map<String, Object> objectMap = new HashMap();
                    objectMap.put("partnerApp", partnerApp);
                    objectMap.put("invokeUrl", partnerApp.invokeUrl);
                    objectMap.put("bbmId", bbmId);
                    objectMap.put("appContext", appContext);
                    msg.obj = objectMap;
                    h.sendMessage(msg);
                    // sendMessage only queues the message, so the dialog closes before
                    // handleMessage runs.
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(R.string.partner_app_register_dialog_button_cancel, new OnClickListener() {
                public final void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            // The partner's display name fills the format placeholder of the message string.
            builder.setMessage(String.format(context.getString(R.string.partner_app_register_dialog_message), new Object[]{partnerApp.displayName}));
        } else {
            // An untrusted or unknown app gets only an informational failure dialog; no token is
            // requested.
            builder.setTitle(context.getString(R.string.partner_app_register_failed_dialog_title));
            builder.setMessage(String.format(context.getString(R.string.partner_app_register_failed_dialog_message), new Object[]{partnerApp.displayName}));
            builder.setNegativeButton(R.string.partner_app_register_failed_dialog_button, new OnClickListener() {
                public final void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        return builder;
    }

    /**
     * limitedAccess picks between the limited-network texts and the limited-access texts. Both
     * variants share the same single dismiss button.
     */
    public static AlertDialog.Builder createAccessDialog(Context context, boolean limitedAccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.BBMAppTheme_darkdialog);
        if (limitedAccess) {
            builder.setTitle(context.getString(R.string.limited_network_connection));
            builder.setMessage(context.getString(R.string.limited_network_connection_info));
        } else {
            builder.setTitle(context.getString(R.string.limited_bbm_access));
            builder.setMessage(context.getString(R.string.channel_network_error));
        }
        builder.setNegativeButton(R.string.partner_app_register_failed_dialog_button, new OnClickListener() {
            public final void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        return builder;
    }

    /**
     * The button calls cancel(), not dismiss(), so the given listener fires for that button and
     * for the back key. Touches outside the dialog are disabled and do not close it.
     */
    public static void showCancelableDialog(Context context, String title, String message, OnCancelListener cancelListener) {
        AlertDialog.Builder builder = createMessageDialogBuilder(context, title, message);
        builder.setOnCancelListener(cancelListener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same as the titled overload with no title; the empty-title check in the builder drops it.
     */
    public static void showMessageDialog(Context context, String message) {
        AlertDialog dialog = createMessageDialogBuilder(context, null, message).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showMessageDialog(Context context, String title, String message) {
        AlertDialog dialog = createMessageDialogBuilder(context, title, message).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static AlertDialog.Builder createMessageDialogBuilder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.BBMAppTheme_darkdialog);
        // A null or empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // cancel() rather than dismiss() lets an OnCancelListener attached by showCancelableDialog
        // also run when this button is pressed.
        builder.setNegativeButton(R.string.partner_app_register_failed_dialog_button, new OnClickListener() {
            public final void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        return builder;
    }

    /**
     * The positive button opens installUrl through OpenInstallUrlListener. The negative button
     * does nothing, so the dialog just closes. The display name fills the title's format
     * placeholder.
     */
    public static void showNotInstalledDialog(Context context, String partnerDisplayName, String installUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.BBMAppTheme_darkdialog);
        builder.setPositiveButton(R.string.partner_app_not_installed_dialog_button_ok, new OpenInstallUrlListener(context, installUrl));
        builder.setNegativeButton(R.string.partner_app_not_installed_dialog_button_cancel, new EmptyClickListener());
        builder.setTitle(String.format(context.getString(R.string.partner_app_not_installed_dialog_title), partnerDisplayName));
        builder.setMessage(R.string.partner_app_not_installed_dialog_message);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Picks the first text that is available: defaultText if non-empty, otherwise the name-based
     * string formatted with displayName, otherwise the generic string. Example: {displayName: Foo}
     * with no defaultText yields the name-based message containing Foo.
     */
    public static String buildNotificationText(Context context, Map<String, String> tapHandlerMap) {
        String displayName = tapHandlerMap.get("displayName");
        String defaultText = tapHandlerMap.get("defaultText");
        return TextUtils.isEmpty(defaultText) ? TextUtils.isEmpty(displayName) ? context.getString(R.string.partner_app_notification_message) : String.format(context.getString(R.string.partner_app_notification_name_message), new Object[]{displayName}) : defaultText;
    }

    /**
     * True when at least one activity can take the intent under MATCH_DEFAULT_ONLY; a missing
     * PackageManager counts as not resolvable.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager != null && packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * optString yields an empty string when the key is absent.
     */
    public static String getUserCustomMessage(RichContent tpaContent) {
        return tpaContent.partnerAppContent.optString("userCustomMessage");
    }

    /**
     * Wraps the partner payload in a PartnerAppContent text message and sends it through model.
     * appId and appMessage are always written, while context and customMessage are written only
     * when non-empty. A JSONException is only logged.
     */
    public static void sendTpaMessage(BbmdsModel model, String appId, String appMessage, String context, String customMessage, String receiver, String sender, String incomingClickable, String outgoingClickable, TextMessageWithContext.Priority messagePriority) {
        JSONObject tpaContent = null;
        try {
            tpaContent = new JSONObject().put("appId", appId).put("appMessage", appMessage);
            if (!TextUtils.isEmpty(context)) {
                tpaContent.put("context", context);
            }
            // The clickable flags are written only as false, and only for the exact string
            // "false"; "FALSE" or null leaves them absent.
            if ("false".equals(incomingClickable)) {
                tpaContent.put("incomingClickable", false);
            }
            if ("false".equals(outgoingClickable)) {
                tpaContent.put("outgoingClickable", false);
            }
            if (!TextUtils.isEmpty(customMessage)) {
                tpaContent.put("userCustomMessage", customMessage);
            }
        } catch (JSONException e) {
            Logger.info(e);
        }
        model.sendRequest(DefaultModel.textMessageWithContext(sender, receiver, TextMessageWithContext.Type.PartnerAppContent).partnerAppContent(tpaContent).priority(messagePriority));
        StringBuilder sb = new StringBuilder("TPA: JSON message tpaContent: ");
        // A null payload is logged as a single space.
        Object contentText = tpaContent != null ? tpaContent.toString() : " ";
        Logger.infoWithClass(sb.append(contentText).toString(), PartnerAppUtils.class);
    }

    /**
     * This and the next two getters read the same partnerAppContent keys that sendTpaMessage
     * writes.
     */
    public static String getAppId(RichContent tpaContent) {
        return tpaContent.partnerAppContent.optString("appId");
    }

    public static String getAppMessage(RichContent tpaContent) {
        return tpaContent.partnerAppContent.optString("appMessage");
    }

    public static String getContext(RichContent tpaContent) {
        return tpaContent.partnerAppContent.optString("context");
    }

    public static String buildDeviceMessageString(String url, String context) {
        return buildDeviceMessageUri(url, context).toString();
    }

    /**
     * Returns the builder, so callers can add more parameters before building.
     */
    public static Builder buildDeviceMessageUri(String url, String context) {
        Builder uriBuilder = Uri.parse(url).buildUpon();
        uriBuilder.appendPath("deviceMessage");
        if (!TextUtils.isEmpty(context)) {
            uriBuilder.appendQueryParameter("context", context);
        }
        return uriBuilder;
    }

    public static String buildContactPickerResponseUrl(String url, String bbmId, String context, String token) {
        Builder uriBuilder = Uri.parse(url).buildUpon();
        uriBuilder.appendPath("contactPickerResponse");
        uriBuilder.appendQueryParameter("bbmId", bbmId);
        if (!TextUtils.isEmpty(context)) {
            uriBuilder.appendQueryParameter("context", context);
        }
        if (!TextUtils.isEmpty(token)) {
            uriBuilder.appendQueryParameter("token", token);
        }
        return uriBuilder.build().toString();
    }

    /**
     * Adds only the invoke path and parameters; unlike buildRegisterUrl, it adds no device or
     * identifier parameters.
     */
    public static String buildInvokePartnerUrl(String url, String sendingBbmId, String receivingBbmId, String token) {
        return appendInvokeParams(Uri.parse(url), sendingBbmId, receivingBbmId, token).build().toString();
    }

    /**
     * True only when the entitlements array exists and one entry equals SINGLE_AUTO_SEND exactly;
     * a missing array gives false.
     */
    public static boolean hasSingleAutoSend(JSONObject appInfoFromInstance) throws JSONException {
        JSONArray entitlements = appInfoFromInstance.optJSONArray("entitlements");
        if (entitlements == null) {
            return false;
        }
        for (int i = 0; i < entitlements.length(); i++) {
            if ("SINGLE_AUTO_SEND".equals(entitlements.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the bundled default icon when the app is missing, not trusted or has no image path, or
     * when the view is destroyed; a null view is left alone. Otherwise Glide loads the local image
     * file, with the default icon as its error image.
     */
    public static void loadPartnerIcon(AppInfo partnerApp, ImageView icon) {
        if (icon != null) {
            if (partnerApp == null || partnerApp.trustLevel != TriState.YES || TextUtils.isEmpty(partnerApp.imagePath) || ImageUtil.isViewDestroyed(icon)) {
                icon.setImageResource(R.drawable.partner_default);
            } else {
                Glide.with(icon.getContext()).load(new File(partnerApp.imagePath)).error(R.drawable.partner_default).into(icon);
            }
        }
    }

    /**
     * Linear search of the fetcher's attachment items for the first one whose id equals
     * rivTargetId. Returns null for a null fetcher or when nothing matches. An item without an id
     * throws JSONException, which ends the whole search with null even if a later item would
     * match.
     */
    public static JSONObject findJsonById(String rivTargetId, VirtualGoodsFetcher attachmentFetcher) {
        if (attachmentFetcher == null) {
            return null;
        }
        try {
            JSONArray bbmdsItems = (JSONArray) attachmentFetcher.getAttachmentItems().get();
            for (int i = 0; i < bbmdsItems.length(); i++) {
                JSONObject item = bbmdsItems.getJSONObject(i);
                if (rivTargetId.equals(item.getString("id"))) {
                    return item;
                }
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return null;
    }

    private static Builder appendInvokeParams(Uri invokeUri, String sendingBbmId, String receivingBbmId, String nonceToken) {
        Builder invokeBuilder = invokeUri.buildUpon();
        invokeBuilder.appendPath("invokePartner").appendQueryParameter("senderBbmId", sendingBbmId).appendQueryParameter("receiverBbmId", receivingBbmId);
        if (!TextUtils.isEmpty(nonceToken)) {
            invokeBuilder.appendQueryParameter("token", nonceToken);
        }
        return invokeBuilder;
    }

    /**
     * The sender is always the local user's regId. Returns null when partnerApp has no url, or
     * when appendIdentifiers returns null.
     */
    public static String buildRegisterUrl(JSONObject partnerApp, Long receiverBbmId, String token) {
        try {
            return appendIdentifiers(partnerApp, appendInvokeParams(Uri.parse(partnerApp.getString("url")), Long.toString(Alaskaki.getDataModel().getSelfUser().regId), Long.toString(receiverBbmId.longValue()), token));
        } catch (JSONException e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Adds device parameters, then one query parameter per identifiers entry, named by that
     * entry's name field. REGID gets the local regId, DYSON gets a fresh Dyson id, and other types
     * are skipped. Returns the built URL string, or null when identifiers is missing or malformed;
     * in that case the builder may already hold device and some identifier parameters.
     */
    public static String appendIdentifiers(JSONObject appInfoFromInstance, Builder uriBuilder) {
        String url = null;
        try {
            StoreUtils.addDeviceParams(uriBuilder);
            JSONArray identifiers = appInfoFromInstance.getJSONArray("identifiers");
            for (int i = 0; i < identifiers.length(); i++) {
                String queryName = identifiers.getJSONObject(i).getString("name");
                String identifierType = identifiers.getJSONObject(i).getString("type");
                if ("REGID".equals(identifierType)) {
                    uriBuilder.appendQueryParameter(queryName, Long.toString(Alaskaki.getDataModel().getSelfUser().regId));
                } else if ("DYSON".equals(identifierType)) {
                    SharedPreferences sp = Alaskaki.getDefaultPreferences();
                    String appGuid = sp.getString("paypal_dyson_lib_app_guid", "");
                    // Initialisation runs when no guid is stored or when this process has not
                    // initialised the library yet. A stored guid is reused, so it stays the same
                    // across launches.
                    if (TextUtils.isEmpty(appGuid) || cachedDysonAppGuid == null) {
                        if (TextUtils.isEmpty(appGuid)) {
                            appGuid = UUID.randomUUID().toString();
                            Editor spe = sp.edit();
                            spe.putString("paypal_dyson_lib_app_guid", appGuid);
                            // apply() writes to disk asynchronously, but the in-memory preferences
                            // see the new guid at once.
                            spe.apply();
                        }
                        Logger.info("Initializing Dyson lib with generated app guid: %s", appGuid);
                        com.j.a.a.a.f_2.a().a(Alaskaki.getInstance(), appGuid, h.UNKNOWN, Alaskaki.getInstance().getVersionName());
                        cachedDysonAppGuid = appGuid;
                    }
                    // Obtain a fresh Dyson id for this request
                    com.j.a.a.a.f_2 dysonLib = com.j.a.a.a.f_2.a();
                    dysonLib.c = null;
                    String dysonId = dysonLib.d = com.j.a.a.a.f_2.b();
                    g.a();
                    dysonLib.b = dysonLib.d();
                    dysonLib.a(dysonLib.b, null);
                    dysonLib.c();
                    // The parameter name comes from the identifier entry, not from a fixed key.
                    uriBuilder.appendQueryParameter(queryName, dysonId);
                }
            }
            // Uri.Builder.toString() builds the URI first, so this is the full URL.
            url = uriBuilder.toString();
        } catch (JSONException e) {
            Logger.error(e);
        }
        return url;
    }

    /**
     * null stays null. Otherwise surrounding whitespace is trimmed first and the rest is cut to at
     * most 2000 chars. Example: 2005 chars ending in five spaces trims to 2000 and is not cut.
     */
    public static String truncateMessage(String message) {
        String truncated;
        if (message == null) {
            truncated = null;
        } else {
            truncated = message.trim();
            if (!TextUtils.isEmpty(truncated) && truncated.length() > 2000) {
                truncated = truncated.substring(0, 2000);
            }
        }
        return truncated;
    }

    /**
     * Stores the token from a generatePartnerTokenResponse in partnerAppToken, or an empty string
     * when the response carries no token. Other message types are ignored.
     */
    public static ConsumerListener createTokenCallback(final ObservableValue<String> partnerAppToken) {
        return new ConsumerListener() {
            @Override
            public final void onMessage(ServiceLayerMessage msg) {
                if (msg.type.equals("generatePartnerTokenResponse")) {
                    if (msg.payload.has("token")) {
                        try {
                            partnerAppToken.setValue(msg.payload.get("token").toString());
                        } catch (JSONException e) {
                            Logger.error(e);
                        } finally {
                            // Runs whether or not reading the token succeeded, once a token field
                            // was present.
                            Alaskaki.getPrimaryDataStore().removeConsumer(this);
                        }
                    } else {
                        partnerAppToken.setValue("");
                    }
                }
            }

            @Override
            public final void onClosed() {
            }
        };
    }

    /**
     * Stores "true" or "false" from the valid field of a checkPartnerTokenResponse, or null when
     * the field is absent, so observers can tell a missing answer from a negative one.
     */
    public static ConsumerListener createTokenCheckCallback(final ObservableValue<String> partnerAppTokenCheck) {
        return new ConsumerListener() {
            @Override
            public final void onMessage(ServiceLayerMessage msg) {
                if (msg.type.equals("checkPartnerTokenResponse")) {
                    if (msg.payload.has("valid")) {
                        try {
                            // getBoolean throws when valid cannot be read as a boolean; the
                            // finally block still removes the consumer.
                            Boolean valid = msg.payload.getBoolean("valid");
                            partnerAppTokenCheck.setValue(valid.toString());
                        } catch (JSONException e) {
                            Logger.error(e);
                        } finally {
                            Alaskaki.getPrimaryDataStore().removeConsumer(this);
                        }
                    } else {
                        partnerAppTokenCheck.setValue(null);
                    }
                }
            }

            @Override
            public final void onClosed() {
            }
        };
    }
}
