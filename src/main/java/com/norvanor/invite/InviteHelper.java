/*
 * Starts the app's invites: by PIN, email, SMS, barcode scan, NFC tap, group membership and
 * channel. It also turns scan results into the matching request. Contact invitations, blocks and
 * invite creation go to the data model, while group member invites and group QR scans go to the UI
 * models. Screens open through intents whose extras carry PINs, URIs and group details. Work that
 * needs unresolved data is wrapped in a Condition given to ConditionalMonitor; its test returns
 * false when it cannot act yet and true once it has acted. Replies that arrive later are caught by
 * listeners that remove themselves from their connection once they have handled one.
 */
package com.norvanor.invite;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.ActivityItem;
import com.norvanor.chat.ActivityItem.ActivityType;
import com.norvanor.chat.ApiClient.Requests.AddUserBlockedItem;
import com.norvanor.chat.ApiClient.Requests.ChannelInvitationSend;
import com.norvanor.chat.ApiClient.Requests.ChannelSubscribe;
import com.norvanor.chat.ApiClient.Requests.ContactInvitation;
import com.norvanor.chat.ApiClient.Requests.InviteCreate;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ContactEntry;
import com.norvanor.chat.Invite;
import com.norvanor.chat.Invite.InviteMethod;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Contact;
import com.norvanor.group.GroupInvitationSentEntity;
import com.norvanor.group.GroupService.Requests.GroupMemberInvite;
import com.norvanor.group.GroupService.Requests.GroupQRCodeScannedRequestGroupAccess;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.phone.LocalContact;
import com.norvanor.phone.PhoneNumberInfo;
import com.norvanor.ui.ContactActions.ContactItem;
import com.norvanor.ui.activities.CaptureBarcodeActivity;
import com.norvanor.ui.activities.InviteActivity;
import com.norvanor.ui.activities.ReceivedPendingInviteActivity;
import com.norvanor.ui.activities.SelectContactActivity;
import com.norvanor.ui.activities.SentPendingInviteActivity;
import com.norvanor.ui.activities.TapToInviteActivity;
import com.norvanor.ui.activities.VanityPinResult;
import com.norvanor.ui.activities.ViewProfileActivity;
import com.norvanor.ui.dialogs.BottomSheetDialogs;
import com.norvanor.ui.dialogs.BottomSheetDialogs.BottomSheetItem;
import com.norvanor.ui.dialogs.BottomSheetDialogs.BottomSheetItem.OnItemActionListener;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.ChatLauncher;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.google.common.base.Optional;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the application context used for toasts, resources and the NFC feature check.
 * GroupBarcodeScanCondition reads groupName and groupUri, and both scan paths read contacts.
 */
public final class InviteHelper {
    /**
     * Created lazily by getInstance and shared by all callers after that.
     */
    private static InviteHelper instance = null;

    String groupName;
    String groupUri;
    public final Context context;

    /**
     * Waits for the reply to an email inviteCreate request, then opens an email chooser with the
     * invite link and reports the invite as sent. contact is the local user's profile, whose first
     * alias supplies the PIN code in the link. When emails is empty, the recipient extra is left
     * unset.
     */
    private static final class EmailInviteListener implements ConsumerListener {
        private final UserProfile contact;
        private final Context context;
        private final String[] emails;

        public EmailInviteListener(Context context, String[] emails, UserProfile contact) {
            this.context = context;
            this.emails = emails;
            this.contact = contact;
        }

        @Override
        public final void onClosed() {
        }

        @Override
        public final void onMessage(ServiceLayerMessage message) {
            // Any other message type is ignored and the listener stays registered. The first
            // inviteCreated message is handled, and the finally block removes the listener even
            // when the payload lacks invite or id.
            if (message.type.equals("inviteCreated")) {
                JSONObject payload = message.payload;
                try {
                    String invite = payload.getString("invite");
                    String id = payload.getString("id");
                    String pinCode = ConversationText.firstAliasValue(this.contact).toUpperCase(Locale.US);
                    String subject = String.format(this.context.getResources().getString(R.string.invite_activity_mail_subject), new Object[]{this.contact.displayName});
                    Uri.Builder builder = new Uri.Builder();
                    // With no scheme, the builder's string starts with "//" and replaceFirst
                    // strips it. A PIN code ABCD1234 and token t1 therefore give
                    // host/ABCD1234?invite=t1 with no scheme.
                    builder.scheme(null);
                    builder.authority("www.invite.example");
                    builder.appendPath(pinCode);
                    builder.appendQueryParameter("invite", invite);
                    String link = builder.toString().replaceFirst("//", "");
                    String text = this.context.getResources().getString(R.string.invite_activity_mail_body, new Object[]{link});
                    Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:"));
                    if (this.emails.length > 0) {
                        intent.putExtra("android.intent.extra.EMAIL", this.emails);
                    }
                    intent.putExtra("android.intent.extra.SUBJECT", subject);
                    intent.putExtra("android.intent.extra.TEXT", text);
                    Intent chooser = Intent.createChooser(intent, this.context.getResources().getString(R.string.invite_menu_choose_email_client));
                    // NEW_TASK is needed when the context passed in is not an Activity.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(chooser);
                    // The id from the same payload is reported as sent only after the chooser has
                    // been started. A JSONException skips the chooser and the report alike.
                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.inviteSent(id));
                } catch (JSONException e) {
                    Logger.error(e);
                } finally {
                    Alaskaki.getDataModel().repository.connection.removeConsumer(this);
                }
            }
        }
    }

    /**
     * Run by openProfileOrInvite and sendChannelInvite after they have acted.
     */
    public interface Callback {
        void execute();
    }

    /**
     * Matches a groupQRCodeScannedResponse to its request by cookie, compared ignoring case.
     * GroupIsProtected and InviteExpired each show a centred toast, and any other status shows
     * nothing. A response with another cookie is ignored and leaves the listener registered.
     */
    public static final class GroupQrScanListener implements ConsumerListener {
        private String cookie;

        public GroupQrScanListener(String cookie) {
            this.cookie = cookie;
        }

        @Override
        public final void onClosed() {
        }

        @Override
        public final void onMessage(ServiceLayerMessage msg) {
            String type = msg.type;
            if (type.equals("groupQRCodeScannedResponse")) {
                JSONObject payload = msg.payload;
                String status = payload.optString("status");
                if (payload.optString("cookie").equalsIgnoreCase(this.cookie)) {
                    if ("GroupIsProtected".equalsIgnoreCase(status)) {
                        UiUtils.showToastAtPosition(Alaskaki.getInstance(), Alaskaki.getInstance().getString(R.string.group_barcode_scan_rejected_user_not_protected), 17, 0, 0, 1);
                    } else if ("InviteExpired".equalsIgnoreCase(status)) {
                        UiUtils.showToastAtPosition(Alaskaki.getInstance(), Alaskaki.getInstance().getString(R.string.group_invite_expired), 17, 0, 0, 1);
                    }
                    Alaskaki.getAppModel();
                    // Removed from the same globalCache connection that sendGroupScanRequest added
                    // it to, so it handles one matching response.
                    Alaskaki.getUiModels().globalCache.connection.removeConsumer(this);
                }
            }
        }
    }

    private static final BadgeCounts session = Alaskaki.getAppModel();
    /**
     * Contact invitations observed from the data model. Both scan paths check this list for an
     * item from the scanned user before unblocking that user.
     */
    final ObservableList<ActivityItem> contacts = Alaskaki.getDataModel().getContactInvitations();

    /**
     * True only for 6 to 8 letters, digits, '-' or '_' that are not exactly eight hex digits.
     * "abc_12" passes and "1A2B3C4D" fails as a hex id. A C-prefixed channel id fails on length,
     * since it has nine characters.
     */
    public static boolean isValidCode(String code) {
        boolean valid = false;
        boolean matchesChannelPattern = code.matches("^[-A-Za-z0-9_]{6,8}$");
        if (code.matches("[Cc][0-9A-Fa-f]{8}")) {
            matchesChannelPattern = false;
        }
        if (!code.matches("[0-9A-Fa-f]{8}")) {
            valid = matchesChannelPattern;
        }
        return valid;
    }

    public static boolean isHexId(String code) {
        // The same test handleBarcodeResult applies to the PIN taken from a scan.
        return code.matches("[0-9A-Fa-f]{8}");
    }

    public static boolean isChannelId(String code) {
        // A C or c followed by eight hex digits, nine characters in all: the only form
        // extractScanCode returns.
        return code.matches("[Cc][0-9A-Fa-f]{8}");
    }

    /**
     * 28 characters is the shortest text the scan handlers accept before cutting out the prefix,
     * the PIN and the following eight characters. Shorter text is rejected there too.
     */
    public static boolean isScanPayload(String qrOrBarCodeText) {
        return !TextUtils.isEmpty(qrOrBarCodeText) && qrOrBarCodeText.length() >= 28;
    }

    /**
     * At least eight URL-safe characters (letters, digits, '-' or '_'), optionally followed by '='
     * padding. Null or empty input gives false.
     */
    public static boolean isBase64Token(String candidateToken) {
        return !TextUtils.isEmpty(candidateToken) && candidateToken.matches("[-_a-zA-Z0-9]{8,}[=]*");
    }

    /**
     * The web link that invites to the given PIN: the PIN host and the PIN as the path, the form
     * OpenInBbmActivity's handlePinLink opens (an "ebbmphrase" query may follow).
     */
    public static String getInviteLink(String pin) {
        return "https://pin.bbm.com/" + pin;
    }

    public static void openInvite(Context context) {
        context.startActivity(new Intent(context, InviteActivity.class));
    }

    public static void openInviteWithPin(Context context, String pin) {
        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra("extra_user_pin", pin);
        context.startActivity(intent);
    }

    public static void openInviteWithPinAndName(Activity context, String pin, String displayName) {
        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra("extra_user_pin", pin);
        intent.putExtra("extra_display_name", displayName);
        context.startActivity(intent);
    }

    /**
     * The group_invite, group_uri and group_name keys set here are the ones handleBarcodeResult
     * reads from the intent it is given.
     */
    public static void openGroupInvite(Activity context, String groupUri, String groupName, boolean isProtected) {
        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra("group_invite", true);
        intent.putExtra("group_uri", groupUri);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_is_protected", isProtected);
        context.startActivity(intent);
    }

    public static void openInviteForContact(Context context, Contact contact) {
        // The cast requires context to be an Activity; any other Context throws
        // ClassCastException.
        openInviteWithPinAndName((Activity) context, contact.pin, contact.displayName);
    }

    public static void sendGroupScanRequest(String qrContents) {
        // The scanned text is both the request's payload and its cookie. The listener is keyed on
        // the same text so it can pick out the matching response.
        Alaskaki.getUiModels().sendRequest(new GroupQRCodeScannedRequestGroupAccess(qrContents, qrContents));
        Alaskaki.getUiModels().globalCache.connection.addConsumer(new GroupQrScanListener(qrContents));
    }

    /**
     * Built once from the application context. Later calls with another context return the first
     * instance, and the helper keeps no Activity alive.
     */
    public static InviteHelper getInstance(Context context) {
        if (instance == null) {
            instance = new InviteHelper(context.getApplicationContext());
        }
        return instance;
    }

    private InviteHelper(Context context) {
        this.context = context;
    }

    public static void inviteByEmail(Context context) {
        // An empty address array leaves the chooser's recipient field unset.
        sendEmailInvite(context, new String[0]);
    }

    public static void sendEmailInvite(final Context context, final String[] emails) {
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public final boolean test() throws ObservableException {
                Alaskaki.getAppModel();
                UserProfile self = Alaskaki.getDataModel().getSelfUser();
                // The self profile must be resolved before its alias can supply the PIN code for
                // the link. Until then nothing is registered or sent.
                if (self.shareState == TriState.MAYBE) {
                    return false;
                }
                // The listener is registered before the request goes out, so the inviteCreated
                // reply cannot arrive before anything is listening.
                Alaskaki.getDataModel().repository.connection.addConsumer(new EmailInviteListener(context, emails, self));
                Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.inviteCreate(InviteCreate.Type.Email));
                return true;
            }
        });
    }

    public static boolean canSendSmsInvite(Context context) {
        // Probes with no recipients and the SMS body formatted with an empty PIN. Only whether
        // some app resolves the intent matters here.
        return UiUtils.isIntentResolvable(context, buildSmsIntent(context, null, String.format(context.getResources().getString(R.string.invite_activity_sms_body), new Object[]{""})));
    }

    /**
     * Returns a package-bound SEND intent on KitKat and later when a default SMS app exists and
     * resolves it. Otherwise it falls back to a VIEW intent, and returns null when neither can be
     * resolved.
     */
    public static Intent buildSmsIntent(Context context, List<PhoneNumberInfo> recipients, String textMessage) {
        Intent sendIntent;
        if (UiUtils.isKitKatOrLater()) {
            try {
                // Telephony.Sms is reached through reflection. Any exception here or in the steps
                // below drops to the generic intent after the try block.
                String defaultSmsPackage = (String) Class.forName("android.provider.Telephony$Sms").getMethod("getDefaultSmsPackage", new Class[]{Context.class}).invoke(null, new Object[]{context});
                sendIntent = new Intent("android.intent.action.SEND");
                // With no default SMS package this returns null at once, without trying the
                // generic intent.
                if (TextUtils.isEmpty(defaultSmsPackage)) {
                    return null;
                }
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", textMessage);
                // The first allowed number is preferred and the first excluded one is used
                // otherwise. With neither, the intent carries no sms: address.
                PhoneNumberInfo recipient = PhoneNumberInfo.findFirstAllowed(recipients);
                PhoneNumberInfo multiInfo = PhoneNumberInfo.findFirstExcluded(recipients);
                if (!(recipient == null || TextUtils.isEmpty(recipient.rawNumber))) {
                    sendIntent.setData(Uri.parse("sms:" + recipient.rawNumber));
                } else if (!(multiInfo == null || TextUtils.isEmpty(multiInfo.rawNumber))) {
                    sendIntent.setData(Uri.parse("sms:" + multiInfo.rawNumber));
                }
                sendIntent.setPackage(defaultSmsPackage);
                if (UiUtils.isIntentResolvable(context, sendIntent)) {
                    return sendIntent;
                }
            } catch (Exception e) {
            }
        }
        // Reached before KitKat, after an exception, or when the package-bound intent does not
        // resolve. Unlike the branch above, it only addresses an allowed number.
        sendIntent = new Intent("android.intent.action.VIEW");
        sendIntent.setType("vnd.android-dir/mms-sms");
        PhoneNumberInfo thePhone = PhoneNumberInfo.findFirstAllowed(recipients);
        if (!(thePhone == null || TextUtils.isEmpty(thePhone.rawNumber))) {
            sendIntent.setData(Uri.parse("sms:" + thePhone.rawNumber));
        }
        sendIntent.putExtra("sms_body", textMessage);
        if (UiUtils.isIntentResolvable(context, sendIntent)) {
            return sendIntent;
        }
        Logger.info("No valid sms intents could be created.");
        return null;
    }

    /**
     * Waits until the local PIN is known, then writes it into the SMS body. A null intent from
     * buildSmsIntent opens nothing but still ends the condition with true.
     */
    public final void sendSmsInvite(final Context context, final List<PhoneNumberInfo> recipients) {
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public final boolean test() throws ObservableException {
                Alaskaki.getAppModel();
                String pin = Alaskaki.getDataModel().getLocalPin();
                if (!pin.isEmpty()) {
                    String message = String.format(context.getResources().getString(R.string.invite_activity_sms_body), new Object[]{pin});
                    Intent smsIntent = InviteHelper.buildSmsIntent(context, recipients, message);
                    if (smsIntent != null) {
                        context.startActivity(smsIntent);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public static void showInviteMenu(Context context, List<BottomSheetItem> items) {
        new BottomSheetDialogs();
        BottomSheetDialogs.createBottomSheet(context, items, R.string.invite_menu_title);
    }

    /**
     * Once the contact limit is reached, only the limit dialog appears. Email is always offered.
     * Barcode, PIN and NFC depend on their flags, NFC also needs the hardware feature, and SMS
     * needs a resolvable SMS intent.
     */
    public final void showInviteOptions(final Activity context, boolean includeBarcode, boolean includeInviteByPin, boolean includeTapToInvite, final String[] emails, final List<PhoneNumberInfo> phoneNumbers) {
        if (!isContactLimitReached(context)) {
            List<BottomSheetItem> items = new ArrayList();
            if (includeBarcode) {
                items.add(new BottomSheetItem(R.string.invite_menu_invite_barcode, R.drawable.ic_barcode_grey, new OnItemActionListener() {
                    @Override
                    public final void onAction() {
                        // Scan type 1000 is the request code and also makes startBarcodeScan put
                        // the local user URI in the user_uri extra.
                        InviteHelper.startBarcodeScan(context, 1000, Alaskaki.getDataModel().getLocalUri());
                    }
                }));
            }
            if (includeInviteByPin) {
                items.add(new BottomSheetItem(R.string.invite_menu_invite_pin, R.drawable.ic_invite_by_pin, new OnItemActionListener() {
                    @Override
                    public final void onAction() {
                        InviteHelper.openInvite(context);
                    }
                }));
            }
            items.add(new BottomSheetItem(R.string.invite_menu_invite_email, R.drawable.ic_invite_email, new OnItemActionListener() {
                @Override
                public final void onAction() {
                    // A null array means no preset recipients, which inviteByEmail passes on as an
                    // empty one.
                    if (emails == null) {
                        InviteHelper.inviteByEmail(context);
                    } else {
                        InviteHelper.sendEmailInvite(context, emails);
                    }
                }
            }));
            if (canSendSmsInvite(context)) {
                items.add(new BottomSheetItem(R.string.invite_menu_invite_sms, R.drawable.ic_invite_by_sms, new OnItemActionListener() {
                    @Override
                    public final void onAction() {
                        // sendSmsInvite runs only when checkOrRequestPermission returns true; 36
                        // is the request code handed to it.
                        if (PermissionUtils.checkOrRequestPermission(context, "android.permission.SEND_SMS", 36, R.string.rationale_sms_invite)) {
                            InviteHelper.this.sendSmsInvite(context, phoneNumbers);
                        }
                    }
                }));
            }
            // The feature check uses the stored application context, not the Activity passed in.
            if (includeTapToInvite && this.context.getPackageManager().hasSystemFeature("android.hardware.nfc")) {
                items.add(new BottomSheetItem(R.string.invite_menu_invite_nfc, R.drawable.ic_invite_nfc, new OnItemActionListener() {
                    @Override
                    public final void onAction() {
                        InviteHelper.openTapToInvite(context);
                    }
                }));
            }
            showInviteMenu(context, items);
        }
    }

    public static void openTapToInvite(Context context) {
        context.startActivity(new Intent(context, TapToInviteActivity.class));
    }

    public static void inviteFromLink(LocalContact contact) {
        // Only a contact whose lookup has resolved is used, and its first lookup entry becomes the
        // user URI of the block request.
        if (contact.isLookupResolved()) {
            addBlockedItem(contact.displayName, contact.lookups.get(0), contact.regId);
        }
    }

    /**
     * Blocks both incoming messages and contact invitations from the user. A regId of 0 is treated
     * as absent and left off the request.
     */
    public static void addBlockedItem(String displayName, String userUri, long regId) {
        List<AddUserBlockedItem.BlockType> types = new ArrayList();
        types.add(AddUserBlockedItem.BlockType.IncomingMessage);
        types.add(AddUserBlockedItem.BlockType.ContactInvitation);
        AddUserBlockedItem request = new AddUserBlockedItem(types).userUri(userUri).displayName(displayName);
        if (regId != 0) {
            request.regId(regId);
        }
        Alaskaki.getDataModel().sendRequest(request);
    }

    /**
     * Null or empty input sends nothing. All entries go out in one listRemove, and entries whose JSON
     * cannot be built are skipped.
     */
    public static void notifyBlockedUsers(List<String> userUris, ActivityType type) {
        if (userUris != null && !userUris.isEmpty()) {
            ArrayList<JSONObject> typeUris = new ArrayList();
            for (String userUri : userUris) {
                try {
                    JSONObject typeUri = new JSONObject();
                    typeUri.put("userUri", userUri);
                    typeUri.put("type", type);
                    typeUri.put("typeUri", "");
                    typeUris.add(typeUri);
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
            if (!typeUris.isEmpty()) {
                Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListRemove(typeUris, "userBlockedItem"));
            }
        }
    }

    /**
     * Builds one ContactInvitation per identifier, adds the shared fields and sends each. The
     * single toast appears even when the list is empty.
     */
    public final void sendInvitesToContacts(String invitationGreetingMessage, ArrayList<VanityPinResult> userIdentifiers, long contactInvitesBlockedTimestamp, String securityQuestion, String securityAnswer, String inviteMessage) {
        List<ContactInvitation> contactInvitationRequests = new ArrayList();
        Iterator iterator = userIdentifiers.iterator();
        while (iterator.hasNext()) {
            VanityPinResult identifier = (VanityPinResult) iterator.next();
            ContactInvitation request = new ContactInvitation();
            request.pin(identifier.label);
            // For kind 1 the identifier's vanity PIN is sent as well as the label used as the PIN.
            if (identifier.kind == 1) {
                request.vanityPin(identifier.vanityPin);
            }
            request.greeting(invitationGreetingMessage);
            request.timestamp(contactInvitesBlockedTimestamp);
            contactInvitationRequests.add(request);
        }
        for (ContactInvitation request : contactInvitationRequests) {
            // The question and answer go out only as a pair; if either is null, neither is set.
            if (!(securityQuestion == null || securityAnswer == null)) {
                request.securityAnswer(securityAnswer).securityQuestion(securityQuestion);
            }
            // A non-empty inviteMessage is sent as the request's displayName.
            if (!TextUtils.isEmpty(inviteMessage)) {
                request.displayName(inviteMessage);
            }
            Alaskaki.getDataModel().sendRequest(request);
        }
        UiUtils.showToast(this.context, this.context.getResources().getString(R.string.invitation_sent));
    }

    public final void sendInvitesWithToast(String invitationGreetingMessage, List<String> pins, String recipientDisplayName) {
        sendInvites(invitationGreetingMessage, pins, recipientDisplayName);
        UiUtils.showToast(this.context, this.context.getResources().getString(R.string.invitation_sent));
    }

    /**
     * Each PIN gets a ContactInvitation with timestamp -1, and a null alias leaves displayName
     * unset. No toast is shown, unlike sendInvitesWithToast.
     */
    public static void sendInvites(String invitationGreetingMessage, List<String> recipientPins, String recipientAlias) {
        List<ContactInvitation> contactInvitationRequests = new ArrayList();
        for (String identifier : recipientPins) {
            contactInvitationRequests.add(new ContactInvitation().pin(identifier).greeting(invitationGreetingMessage).timestamp(-1L));
        }
        for (ContactInvitation request : contactInvitationRequests) {
            if (recipientAlias != null) {
                request.displayName(recipientAlias);
            }
            Alaskaki.getDataModel().sendRequest(request);
        }
    }

    /**
     * Each PIN becomes a user-pin URI invited to the group with the default group message. All
     * requests go through the UI models, followed by a single toast.
     */
    public final void sendPinInvites(String groupUri, String groupName, List<String> pins) {
        List<GroupMemberInvite> contactInvitationRequests = new ArrayList();
        Iterator iterator = pins.iterator();
        while (iterator.hasNext()) {
            contactInvitationRequests.add(GroupStore.DefaultGroupListener.groupMemberInvite(groupUri, "bbmpim://user/pin/" + ((String) iterator.next())).setMessage(formatGroupInviteMessage(groupName)));
        }
        for (GroupMemberInvite request : contactInvitationRequests) {
            Alaskaki.getUiModels().sendRequest(request);
        }
        UiUtils.showToast(this.context, this.context.getResources().getString(R.string.invitation_sent));
    }

    /**
     * Unlike sendInvitesToContacts, the security question and answer are set on every request
     * whether null or not. Kind 1 adds the invitee's vanity PIN.
     */
    public final void sendPendingInvites(String groupUri, String groupName, ArrayList<VanityPinResult> userIdentifiers, String securityQuestion, String securityAnswer) {
        List<GroupMemberInvite> contactInvitationRequests = new ArrayList();
        Iterator iterator = userIdentifiers.iterator();
        while (iterator.hasNext()) {
            VanityPinResult identifier = (VanityPinResult) iterator.next();
            GroupMemberInvite request = GroupStore.DefaultGroupListener.groupMemberInvite(groupUri, "bbmpim://user/pin/" + identifier.label);
            request.setMessage(formatGroupInviteMessage(groupName));
            if (identifier.kind == 1) {
                request.setInviteeVanityPin(identifier.vanityPin);
            }
            contactInvitationRequests.add(request);
        }
        for (GroupMemberInvite request : contactInvitationRequests) {
            request.setSecurityAnswer(securityAnswer).setSecurityQuestion(securityQuestion);
            Alaskaki.getUiModels().sendRequest(request);
        }
        UiUtils.showToast(this.context, this.context.getResources().getString(R.string.invitation_sent));
    }

    public final String formatGroupInviteMessage(String groupName) {
        // The group name fills the one placeholder of the default group invite text, used by each
        // group invite sender here.
        return String.format(this.context.getResources().getString(R.string.group_invite_message_default), new Object[]{groupName});
    }

    public final void sendPinInvite(String groupUri, String groupName, String recipientPin) {
        Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupMemberInvite(groupUri, "bbmpim://user/pin/" + recipientPin).setMessage(formatGroupInviteMessage(groupName)));
    }

    /**
     * The auto-accept hash is the whole scan text, which GroupBarcodeScanCondition passes after
     * checking its length.
     */
    static void sendAutoAcceptGroupInvite(InviteHelper helper, String groupUri, String groupName, String pin, String autoAcceptHash) {
        Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupMemberInvite(groupUri, "bbmpim://user/pin/" + pin).setMessage(helper.formatGroupInviteMessage(groupName)).setAutoAcceptHash(autoAcceptHash));
        UiUtils.showToast(helper.context, helper.context.getResources().getString(R.string.invitation_sent));
    }

    private void sendContactInvite(String userPin, String inviteGreetingMessage) {
        // Unlike sendInvites, no timestamp or displayName is set on this single request.
        Alaskaki.getDataModel().sendRequest(new ContactInvitation().pin(userPin).greeting(inviteGreetingMessage));
        UiUtils.showToast(this.context, this.context.getResources().getString(R.string.invitation_sent));
    }

    /**
     * barcodeType is also the request code, so the result returns under the same code. 1000, 1001
     * and 10022 put name into the user, channel or group URI extra, and any other type adds no URI
     * extra.
     */
    public static void startBarcodeScan(Activity activity, int barcodeType, String name) {
        Intent intent = new Intent(activity, CaptureBarcodeActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        intent.putExtra("BARCODE_TYPE", barcodeType);
        switch (barcodeType) {
            case 1000:
                intent.putExtra("user_uri", name);
                break;
            case 1001:
                intent.putExtra("channel_uri", name);
                break;
            case 10022:
                intent.putExtra("groupUri", name);
                break;
            default:
                break;
        }
        activity.startActivityForResult(intent, barcodeType);
    }

    /**
     * Returns content when it is a channel id itself, or else its last '/' segment when that
     * segment is one. "x/y/C0a1b2c3d" gives "C0a1b2c3d". "x/y/abc", null and empty input give
     * null.
     */
    private static String extractScanCode(String content) {
        String code = null;
        if (!StringUtils.isNullOrEmpty(content)) {
            if (content.matches("[Cc][0-9A-Fa-f]{8}")) {
                code = content;
            } else {
                String[] list = content.split("/");
                if (list.length > 0) {
                    code = list[list.length - 1];
                    if (!code.matches("[Cc][0-9A-Fa-f]{8}")) {
                        code = null;
                    }
                }
            }
        }
        return code;
    }

    public static void handleScannedCode(String content, Activity activity) {
        // When channels are not allowed, a snackbar says so and nothing else happens.
        if (Alaskaki.getDataModel().isChannelAllowed()) {
            // content may already be a bare channel id, which extractScanCode returns unchanged.
            // Text that yields no id is dropped without any message.
            String code = extractScanCode(content);
            if (code != null) {
                if (ChannelUtil.isNetworkUp(activity)) {
                    // Opens the channel preview with Barcode as the subscribe reason, but only
                    // while the network is up. Otherwise an error snackbar is shown.
                    ChannelUtil.openPreview(activity, ChannelUtil.buildChannelUri(code), true, Optional.of(ChannelSubscribe.Reason.Barcode));
                } else {
                    UiUtils.showSnackbarWithDuration(activity, activity.getString(R.string.channel_subscribe_error), 0);
                }
            }
            return;
        }
        UiUtils.showSnackbarWithDuration(activity, activity.getString(R.string.channel_restricted), 0);
    }

    public static void handleGroupScan(Intent i) {
        String content = i.getStringExtra("SCAN_RESULT");
        // Uses the same 28-character floor as isScanPayload; shorter or empty text is only logged.
        if (TextUtils.isEmpty(content) || content.length() < 28) {
            Logger.warn("Unexpected QR content %s", new Object[]{content});
        } else {
            sendGroupScanRequest(content);
        }
    }

    /**
     * A channel id, bare or at the end of a path, goes to handleScannedCode. Other text of at
     * least 28 characters is read as a contact barcode, and anything else is logged.
     */
    public final void handleContactBarcodeResult(Intent intent, Activity activity) {
        String content = intent.getStringExtra("SCAN_RESULT");
        String code = extractScanCode(content);
        if (code != null) {
            handleScannedCode(code, activity);
        } else if (!TextUtils.isEmpty(content) && content.length() >= 28) {
            // characters 4..12 of a contact barcode hold the PIN
            String prefix = content.substring(0, 4);
            String pin = content.substring(4, 12);
            // The greeting joins the first four characters, characters 12 to 20 and the PIN, then
            // the default invite text. Characters from 20 onward are left out. Unlike
            // handleBarcodeResult, the PIN is not checked for hex digits.
            sendContactInvite(pin, prefix + content.substring(12, 20) + pin + this.context.getResources().getString(R.string.invite_message_default));
        } else {
            Logger.warn("Unexpected QR content %s", new Object[]{content});
        }
    }

    /**
     * Routes a scan result to a channel preview, a contact invite, an auto-accept group invite or
     * a group QR scan request, depending on the scanned text and the group_invite extra.
     */
    public final void handleBarcodeResult(final Intent intent, Activity activity) {
        final String content = intent.getStringExtra("SCAN_RESULT");
        String code = extractScanCode(content);
        if (code != null) {
            handleScannedCode(code, activity);
        } else if (!TextUtils.isEmpty(content) && content.length() >= 28) {
            String prefix = content.substring(0, 4);
            final String pin = content.substring(4, 12);
            String inviteId = content.substring(12, 20);
            // An eight-hex-digit PIN marks a contact or group invite code. Any other text of this
            // length is sent as a group QR scan request instead.
            if (pin.matches("[0-9A-Fa-f]{8}")) {
                final String greeting = prefix + inviteId + pin + this.context.getResources().getString(R.string.invite_message_default);
                // Both the flag and the group details come from extras on the intent passed in.
                if (intent.hasExtra("group_invite") && intent.getBooleanExtra("group_invite", false)) {
                    final String groupUri = intent.getStringExtra("group_uri");
                    final String groupName = intent.getStringExtra("group_name");
                    ConditionalMonitor.startWatching(new Condition() {
                        @Override
                        public final boolean test() throws ObservableException {
                            BbmdsModel dm = Alaskaki.getDataModel();
                            List<String> userUriList = new ArrayList();
                            ContactEntry contactEntry = dm.getPinToUser(pin);
                            if (contactEntry.state == TriState.MAYBE) {
                                return false;
                            }
                            // Each contact invitation item from the scanned user adds that user's
                            // URI once. The URIs are then removed from the blocked list before the
                            // invite goes out.
                            for (ActivityItem item : (List<ActivityItem>) (List) InviteHelper.this.contacts.get()) {
                                if (item.userUri.equals(contactEntry.userUri)) {
                                    userUriList.add(contactEntry.userUri);
                                }
                            }
                            InviteHelper.notifyBlockedUsers(userUriList, ActivityType.ContactInvitation);
                            // The whole scan text is sent as the auto-accept hash, as in
                            // sendAutoAcceptGroupInvite, but the group comes from the intent
                            // extras rather than the helper fields.
                            Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupMemberInvite(groupUri, "bbmpim://user/pin/" + pin).setMessage(InviteHelper.this.formatGroupInviteMessage(groupName)).setAutoAcceptHash(content));
                            UiUtils.showToast(InviteHelper.this.context, InviteHelper.this.context.getResources().getString(R.string.invitation_sent));
                            return true;
                        }
                    });
                } else {
                    sendContactInvite(pin, greeting);
                }
            } else {
                sendGroupScanRequest(content);
            }
        } else {
            Logger.warn("Unexpected QR content %s", new Object[]{content});
        }
    }

    public static void openGroupMemberPicker(Context context, String groupUri, String groupName, int groupMemberCount, int maxGroupMemberCount, boolean isProtected) {
        // Nothing starts without a context, a non-empty group URI and positive member and maximum
        // counts.
        if (context != null && !TextUtils.isEmpty(groupUri) && groupMemberCount > 0 && maxGroupMemberCount > 0) {
            final String uri = groupUri;
            final String name = groupName;
            final int memberCount = groupMemberCount;
            final int maxMemberCount = maxGroupMemberCount;
            final boolean showProtected = isProtected;
            // The condition holds the context weakly. If it is gone when test runs, test returns
            // true with nothing opened.
            final WeakReference<Context> contextRef = new WeakReference(context);
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    Context actualContext = contextRef.get();
                    if (actualContext != null) {
                        String pin;
                        UserProfile user;
                        Optional<UserProfile> presenceInfo;
                        Contact contact;
                        boolean groupHasMaybes = false;
                        ArrayList<String> excludedContacts = new ArrayList();
                        ArrayList<String> excludedPins = new ArrayList();
                        ObservableList groupMembers = Alaskaki.getUiModels().queryGroupMembers(uri);
                        if (groupMembers.isLoaded()) {
                            return false;
                        }
                        // Builds two exclusion lists for the picker from the group members: user
                        // URIs for members whose sharing is YES, and PINs for the rest that
                        // resolve.
                        for (ContactItem member : (List<ContactItem>) groupMembers.get()) {
                            switch (member.relation) {
                                // For a sent group invitation, the invitee PIN is looked up as a
                                // contact. YES excludes by URI, NO excludes the PIN, MAYBE marks
                                // the group as unresolved, and an unknown PIN adds nothing.
                                case GroupInviteSent:
                                    pin = ((GroupInvitationSentEntity) member.data).invitee;
                                    user = ConversationText.findContactBySession(pin, Alaskaki.getDataModel());
                                    if (user != null) {
                                        if (user.shareState == TriState.MAYBE) {
                                            groupHasMaybes = true;
                                            break;
                                        } else if (user.shareState == TriState.YES) {
                                            excludedContacts.add(user.uri);
                                            break;
                                        } else {
                                            excludedPins.add(pin);
                                            break;
                                        }
                                    }
                                    break;
                                case BbmdsInviteSent:
                                case BbmdsInviteReceived:
                                case BBMContact:
                                case OuterCircle:
                                case NonContact:
                                case Default:
                                    // For other relations, only visible contacts are checked
                                    // further. A present profile with YES sharing excludes its
                                    // URI, and otherwise the contact's PIN is excluded. A MAYBE
                                    // visibility or sharing marks the group as unresolved.
                                    contact = Alaskaki.getUiModels().getGroupContact(member.userId);
                                    if (contact.visibility == TriState.MAYBE) {
                                        groupHasMaybes = true;
                                        break;
                                    } else if (contact.visibility == TriState.YES) {
                                        presenceInfo = ConversationText.loadContactForPresence(contact);
                                        if (presenceInfo.isPresent() && presenceInfo.get().shareState == TriState.MAYBE) {
                                            groupHasMaybes = true;
                                            break;
                                        } else if (presenceInfo.isPresent() && presenceInfo.get().shareState == TriState.YES) {
                                            excludedContacts.add(presenceInfo.get().uri);
                                            break;
                                        } else {
                                            excludedPins.add(contact.pin);
                                            break;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Any MAYBE found keeps the picker closed, and false is returned with
                        // nothing started.
                        if (groupHasMaybes) {
                            return false;
                        }
                        Intent intent = new Intent(actualContext, SelectContactActivity.class);
                        intent.putExtra("group_invite", true);
                        intent.putExtra("group_uri", uri);
                        intent.putExtra("group_name", name);
                        intent.putExtra("group_member_count", memberCount);
                        intent.putExtra("group_max_member_count", maxMemberCount);
                        // Exclusion lists are attached only when non-empty.
                        if (!excludedContacts.isEmpty()) {
                            intent.putExtra("com.norvanor.excludedcontacts", excludedContacts);
                        }
                        if (!excludedPins.isEmpty()) {
                            intent.putExtra("com.norvanor.excludedpins", excludedPins);
                        }
                        // The protected flag travels as the int 1, not as a boolean.
                        if (showProtected) {
                            intent.putExtra("com.norvanor.showprotectedcontacts", 1);
                        }
                        actualContext.startActivity(intent);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Opens the best screen for a PIN: the own profile, a chat, a pending invite or the invite
     * screen. The Activity is held weakly, so a closed screen just skips the launch.
     */
    public static void openProfileOrInvite(Activity context, final String pin, final String displayName, final Callback callback) {
        final WeakReference<Activity> contextRef = new WeakReference(context);
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public final boolean test() throws ObservableException {
                Activity actualContext = contextRef.get();
                // The local PIN opens the user's own profile without any lookup.
                if (pin.equals(Alaskaki.getDataModel().getLocalPin())) {
                    if (actualContext != null) {
                        actualContext.startActivity(new Intent(actualContext, ViewProfileActivity.class));
                    }
                } else {
                    ContactEntry entry = Alaskaki.getDataModel().getPinToUser(pin);
                    switch (entry.state) {
                        case MAYBE:
                            return false;
                        // NO means the PIN belongs to no known user, so the invite screen opens
                        // pre-filled with it.
                        case NO:
                            if (actualContext != null) {
                                InviteHelper.openInviteWithPin(actualContext, pin);
                            }
                            break;
                        case YES:
                            // A confirmed contact goes straight to chat, passing displayName only
                            // when it is non-empty.
                            if (Alaskaki.getDataModel().getContactUri(entry.userUri) == TriState.YES) {
                                if (actualContext != null) {
                                    if (TextUtils.isEmpty(displayName)) {
                                        ChatLauncher.startChat(actualContext, entry.userUri);
                                    } else {
                                        ChatLauncher.startChat(actualContext, entry.userUri, null, null, null, null, null, displayName, 0);
                                    }
                                }
                                break;
                            }
                            ObservableList<Invite> pendingInviteList = Alaskaki.getDataModel().observePendingContact();
                            if (pendingInviteList.isLoaded()) {
                                return false;
                            }
                            if (actualContext != null) {
                                // The first pending invite for the user opens the received or sent
                                // screen, chosen by its incoming flag. With none, the invite
                                // screen opens instead.
                                boolean handled = false;
                                for (int x = 0; x < ((List) pendingInviteList.get()).size(); x++) {
                                    Invite invite = (Invite) ((List) pendingInviteList.get()).get(x);
                                    if (invite.userUri.equals(entry.userUri)) {
                                        Intent intent = new Intent(actualContext, invite.incoming ? ReceivedPendingInviteActivity.class : SentPendingInviteActivity.class);
                                        intent.putExtra("pending_contact_id", invite.inviteId);
                                        actualContext.startActivity(intent);
                                        handled = true;
                                        break;
                                    }
                                }
                                if (!handled) {
                                    InviteHelper.openInviteWithPin(actualContext, pin);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The callback runs after each branch that finishes, even when no screen opened,
                // but not when test returns false.
                if (callback != null) {
                    callback.execute();
                }
                return true;
            }
        });
    }

    public static void openContact(Activity context, String contactPin) {
        openProfileOrInvite(context, contactPin, null, null);
    }

    public static void sendChannelInvite(Activity context, String channelUri, Callback callback) {
        // channelUri is passed to buildChannelUri and previewed with ChannelPIN as the reason. The
        // callback runs whether channels are allowed or not.
        if (Alaskaki.getDataModel().isChannelAllowed()) {
            ChannelUtil.openPreview(context, ChannelUtil.buildChannelUri(channelUri), false, Optional.of(ChannelSubscribe.Reason.ChannelPIN));
        }
        callback.execute();
    }

    public static void openChannelInvite(Activity context, String channelUri, String inviteText) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        intent.putExtra("channel_invite", true);
        intent.putExtra("channel_uri", channelUri);
        intent.putExtra("invite_message", inviteText);
        context.startActivity(intent);
    }

    public static void sendGroupInvitation(String channelUri, String inviteMessage, List<String> contacts) {
        ChannelInvitationSend request = new ChannelInvitationSend(channelUri, contacts);
        request.inviteMessage(inviteMessage);
        // The cookie appends a random UUID to the channel URI, so repeated sends of the same
        // channel get distinct cookies.
        request.cookie(channelUri + UUID.randomUUID().toString());
        Alaskaki.getDataModel().sendRequest(request);
    }

    /**
     * A resolved contact is invited at once to all its lookups with the default message and a
     * toast. Otherwise a menu offers email and SMS when the contact has addresses or phones.
     */
    public final void handleInviteOptions(final LocalContact contact, final Activity context) {
        if (!isContactLimitReached(context)) {
            if (contact.isResolved()) {
                if (!isContactLimitReached(context)) {
                    sendInvitesWithToast(this.context.getResources().getString(R.string.invite_message_default), contact.lookups, contact.displayName);
                }
                return;
            }
            List<BottomSheetItem> items = new ArrayList();
            if (contact.hasEmails()) {
                items.add(new BottomSheetItem(R.string.invite_menu_invite_email, R.drawable.ic_invite_email, new OnItemActionListener() {
                    @Override
                    public final void onAction() {
                        // The contact's email list is copied into an array sized to match and used
                        // as the chooser's recipients.
                        InviteHelper.sendEmailInvite(context, contact.emails.toArray(new String[contact.emails.size()]));
                    }
                }));
            }
            if (contact.hasPhones()) {
                items.add(new BottomSheetItem(R.string.invite_menu_invite_sms, R.drawable.ic_invite_by_sms, new OnItemActionListener() {
                    @Override
                    public final void onAction() {
                        if (PermissionUtils.checkOrRequestPermission(context, "android.permission.SEND_SMS", 36, R.string.rationale_sms_invite)) {
                            InviteHelper.this.sendSmsInvite(context, contact.phones);
                        }
                    }
                }));
            }
            showInviteMenu(context, items);
        }
    }

    public final void sendInviteMessage(LocalContact contact) {
        sendInvitesWithToast(this.context.getResources().getString(R.string.invite_message_default), contact.lookups, contact.displayName);
    }

    /**
     * Counts pending invites plus contacts against a cap of 2000. With 1990 contacts and 10
     * pending, the sum reaches 2000, so the sizes are logged, a dismiss-only dialog appears and
     * the result is true.
     */
    public static boolean isContactLimitReached(Activity activity) {
        BbmdsModel dm = Alaskaki.getDataModel();
        int pendingInvitesCount = ((List) dm.observePendingContact().get()).size();
        int contactsCount = ((List) dm.observeContact().get()).size();
        if (pendingInvitesCount + contactsCount < 2000) {
            return false;
        }
        Logger.info("Contact List Size: %d, Pending Invite List Size: %d", Integer.valueOf(contactsCount), Integer.valueOf(pendingInvitesCount));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BBMAppTheme_dialog);
        builder.setTitle(R.string.invites).setMessage(R.string.invite_max_number_of_pending_contacts_reached);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.getContext();
        builder.create().show();
        return true;
    }

    /**
     * Returns the contact's raw name. Only when that name is empty and the invite was sent by
     * email does it return the email-invite label.
     */
    public static String describeContact(Context context, UserProfile contact, Invite invite) {
        String name = ConversationText.rawName(contact);
        boolean isEmailInvite = invite != null && invite.inviteMethod == InviteMethod.Email;
        return (TextUtils.isEmpty(name) && isEmailInvite) ? context.getString(R.string.invite_type_email) : name;
    }

    /**
     * Returns the invite's greeting, or the default invite text when the greeting is empty and the
     * invite was sent by email.
     */
    public static String getPendingInviteLabel(Context context, Invite pendingInvite) {
        boolean isEmailInvite = true;
        String greeting = pendingInvite.greeting;
        if (pendingInvite.inviteMethod != InviteMethod.Email) {
            isEmailInvite = false;
        }
        return (TextUtils.isEmpty(greeting) && isEmailInvite) ? context.getString(R.string.invite_message_default) : greeting;
    }

    public static boolean isPinUri(String pin) {
        // True when the user-pin URI prefix appears anywhere in the string, not only at its start.
        return pin.contains("bbmpim://user/pin/");
    }

    public static String stripPinPrefix(String pin) {
        // Removes every occurrence of the user-pin URI prefix, so a full URI leaves just the PIN.
        return pin.replace("bbmpim://user/pin/", "");
    }

    public static String buildPinUri(String pin) {
        // Uses the same scheme-less trick as the email link. A PIN ABCD1234 gives host/ABCD1234
        // with the leading "//" removed.
        Uri.Builder uri = new Uri.Builder();
        uri.scheme(null);
        uri.authority("www.invite.example");
        uri.appendPath(pin);
        return uri.toString().replaceFirst("//", "");
    }

    public static void openPendingInviteForContact(Context context, UserProfile contactProfile) {
        // Acts only for a contact whose sharing is YES and who has a URI. The first pending invite
        // with that URI supplies the id, and with no match nothing opens.
        if (context != null && contactProfile != null && contactProfile.shareState == TriState.YES && !TextUtils.isEmpty(contactProfile.uri)) {
            String inviteId = "";
            for (Invite pendingInvite : (List<Invite>) (List) Alaskaki.getDataModel().observePendingContact().get()) {
                if (pendingInvite.userUri.equals(contactProfile.uri)) {
                    inviteId = pendingInvite.inviteId;
                    break;
                }
            }
            if (!inviteId.isEmpty()) {
                Intent intent = new Intent(context, SentPendingInviteActivity.class);
                intent.putExtra("pending_contact_id", inviteId);
                context.startActivity(intent);
            }
        }
    }
}
