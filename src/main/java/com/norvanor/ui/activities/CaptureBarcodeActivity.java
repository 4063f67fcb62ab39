/*
 * Shows a QR code for a user, a channel or a group with a matching banner, while also running a
 * zxing camera scanner on the same screen. onCreate reads BARCODE_TYPE and the first URI extra
 * present. In onResume, refreshPinTask and refreshInfoTask fill the PIN label, the banner and the
 * observable barcode payload; onPause stops them. A condition started in onPostResume draws the QR
 * once that payload is non-empty. For scanning, onResume builds a CameraManager and picks a source
 * mode from the launching intent, and initCamera (from surfaceCreated or onResume) opens the
 * driver and creates the CaptureHandler. Decode results go to handleDecodeResult, which forwards
 * them as messages to that handler; onPause shuts the handler down before closing the camera.
 */
package com.norvanor.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChannelStats;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.ActiveMember;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.animation.GroupInviteHandler;
import com.norvanor.ui.base.OnSelectListener;
import com.norvanor.ui.voice.VolumeStreamController;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.PinShareHelper;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.barcode.DecodeCallback;
import com.norvanor.util.barcode.CaptureHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.ViewfinderView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Implements the surface callbacks for the preview, OnSelectListener so a picked value can replace
 * the QR payload, and DecodeCallback, whose getCameraManager and getHandler overrides return the
 * current camera manager and CaptureHandler, either of which may be null.
 */
public final class CaptureBarcodeActivity extends BaliWatchedActivity
        implements SurfaceHolder.Callback,
        OnSelectListener,
        DecodeCallback {
    /**
     * isZXingURL matches these with startsWith, so a data string beginning with either one puts
     * the scanner in ZXING_LINK mode.
     */
    private static final String knownScanPrefixes[] = {
            "http://zxing.appspot.com/scan",
            "zxing://scan/"
    };
    /**
     * Tag passed to the Logger calls in the surface callbacks and in initCamera.
     */
    private static final String logTag = CaptureBarcodeActivity.class.getSimpleName();
    /**
     * Created in onCreate; onResume, onPause and onDestroy call its onResume, onPause and
     * shutdown.
     */
    public com.google.zxing.client.android.InactivityTimer beepManager;
    /**
     * onKeyDown reads this: in NONE or ZXING_LINK mode, Back restarts the preview instead of
     * leaving while it is non-null. resetViewfinder sets it back to null.
     */
    public Result lastResult;
    /**
     * Trimmed in onCreate; onActivityResult rebuilds a stored result from it by item number.
     */
    public com.google.zxing.client.android.history.HistoryManager inactivityTimer;
    /**
     * Used only by the share menu item.
     */
    public PinShareHelper shareHelper;
    /**
     * Taken from the "ret" query parameter of a ZXING_LINK data string; handleDecodeResult puts
     * the scanned code in place of "{CODE}". Null means no result is sent back in that mode.
     */
    public String returnUrlTemplate;
    public ViewfinderView viewfinderView;
    /**
     * Set on each onResume from the launching intent. It chooses the branch in handleDecodeResult
     * and what the Back key does.
     */
    public com.google.zxing.client.android.IntentSource sourceMode;
    SafeValidator messageStore;
    BbmdsModel contactStore;
    GroupStore groupManager;
    /**
     * Empty string when no channel URI is set; otherwise the pin field of the channel the contact
     * store returns for channelUri.
     */
    protected final ComputedValue<String> channelPin =
            new ComputedValue<String>() {
                @Override
                protected final String compute()
                        throws ObservableException {
                    return StringUtils.isEmpty(CaptureBarcodeActivity.this.channelUri)
                            ? ""
                            : CaptureBarcodeActivity.this.contactStore
                                    .getChannel(CaptureBarcodeActivity.this.channelUri)
                                    .pin;
                }
            };
    String groupUri;
    private ToolbarStyler toolbarController = null;
    private String sourceUri;
    private String characterSet;
    /**
     * Holds a decode result that arrived before decodeThread existed; queueDecodeResult sends it
     * once initCamera has created the handler.
     */
    private Result pendingResult;
    /**
     * First alias value of the viewed user, set by showUserPin. It is one of the PIN fallbacks for
     * the label, the copy action and the barcode payload.
     */
    private final ObservableValue<String> ownPin = new ObservableValue<>("");
    /**
     * Custom PIN: the locally stored PIN for the signed-in user or the vanity PIN for others. When
     * it is non-empty, copy and share use it instead of ownPin.
     */
    private final ObservableValue<String> profilePin = new ObservableValue<>("");
    /**
     * Text encoded into the QR; the condition started in onPostResume waits until it is non-empty.
     */
    private final ObservableValue<String> barcodeValue = new ObservableValue<>("");
    /**
     * Eight hex characters created on each refreshPinTask run. Barcode screen-state reports carry
     * it.
     */
    private final ObservableValue<String> generatedPin = new ObservableValue<>("");
    private String userUri;
    private String channelUri;
    /**
     * Read from BARCODE_TYPE, default 1000. Value 1000 follows userUri, 1001 channelUri, 10022
     * takes the group paths and 10033 the desktop layout.
     */
    private int barcodeType;
    /**
     * True when the ZXING_LINK data string has a "raw" query parameter; the raw decoded text is
     * then returned instead of the display contents.
     */
    private boolean returnRaw;
    private SurfaceView previewSurface;
    /**
     * Consumer registered for the group QR request in onCreate and removed in onDestroy.
     */
    private GroupInviteHandler barcodeRequest;
    private TextView pinTextView, desktopLabelView;
    private TextView captureInfoView;
    private ImageView qrImageView;
    private AvatarView avatarView;
    private TextView nameView;
    private TextView descriptionView;
    /**
     * Null until initCamera creates it and set to null again in onPause, so each use of it checks
     * for null.
     */
    private CaptureHandler decodeThread;
    private com.google.zxing.client.android.camera.CameraManager cameraManager;
    private boolean hasCamera;
    /**
     * Stays null unless the launching intent or link names formats.
     */
    private Collection<BarcodeFormat> decodeFormats;
    /**
     * The first check returns false and copies nothing while a channel's existence is still MAYBE.
     * Once that is resolved, it copies the first non-empty of: the channel PIN upper-cased, the
     * profile PIN as stored, or the own PIN upper-cased. It then shows a toast and returns true.
     */
    private final ConditionalMonitor copyPinAction = new ConditionalMonitor() {
        @Override
        public final boolean isSatisfied() throws ObservableException {
            final boolean result;
            // MAYBE means the channel has not finished loading, so its PIN is not known yet.
            if (!StringUtils.isEmpty(channelUri)
                    && contactStore.getChannel(channelUri).exists == TriState.MAYBE) {
                result = false;
            } else {
                if (!StringUtils.isEmpty(channelPin.get())) {
                    UiUtils.setClipboardData(
                            CaptureBarcodeActivity.this,
                            ClipData.newPlainText(
                                    "bbmChannelPin",
                                    channelPin.get().toUpperCase(Locale.US)));
                } else {
                    if (!TextUtils.isEmpty(profilePin.get())) {
                        UiUtils.setClipboardData(
                                CaptureBarcodeActivity.this,
                                ClipData.newPlainText("bbmUserPin", profilePin.get()));
                    } else {
                        // Last fallback; if ownPin is still empty this copies an empty string but
                        // still shows the toast.
                        UiUtils.setClipboardData(
                                CaptureBarcodeActivity.this,
                                ClipData.newPlainText("bbmUserPin", ownPin.get().toUpperCase(Locale.US)));
                    }
                }
                UiUtils.showToast(CaptureBarcodeActivity.this, getString(R.string.profile_pin_copied));
                result = true;
            }
            return result;
        }
    };
    /**
     * Each run first sets the PIN label for user and channel types, then rebuilds generatedPin and
     * the barcode payload.
     */
    private final ObservableMonitor refreshPinTask = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            // Type 1000 always shows the user PIN. Type 1001 shows the channel PIN when it is
            // known, else the user PIN. Other types leave the label unchanged.
            if (barcodeType == 1000) {
                showUserPin();
            } else if (barcodeType == 1001) {
                if (!StringUtils.isEmpty(channelPin.get())) {
                    pinTextView.setText(channelPin.get().toUpperCase(Locale.US));
                } else {
                    showUserPin();
                }
            }

            final String channelPinToUse = channelPin.get();
            // With no channel PIN, the payload is a fixed scheme prefix, then the own PIN, the
            // random part and the own PIN again. With a channel PIN, the payload is a fixed prefix
            // plus that PIN.
            if (StringUtils.isEmpty(channelPinToUse)) {
                final String ownPinValue = ownPin.get();
                // The PIN format is 4 hex pairs. Each pair represents a value from 16 -> 255
                final int pinPairMaxDiff = 240;
                final int pinPairMinValue = 16;
                final int requiredPinPairCount = 4;
                final SecureRandom random = new SecureRandom();

                String pinPair = "";
                for (int loop = 0; loop < requiredPinPairCount; loop++) {
                    // nextInt(240) gives 0 to 239, so pinPart falls in 16 to 255. Each part is
                    // therefore exactly two hex digits, and the four parts make an eight-character
                    // string.
                    final int pinPart = random.nextInt(pinPairMaxDiff) + pinPairMinValue;
                    String hex = "";
                    String answer = "0123456789ABCDEF";
                    String pinPairToAdd;
                    if (pinPart == 0) {
                        pinPairToAdd = "0";
                    } else {
                        int val = pinPart;
                        // Takes digits from lowest to highest and prepends each one, so the string
                        // reads most significant digit first. For example, 171 gives 171 % 16 = 11
                        // → 'B', then 10 → 'A', so "AB".
                        while (val > 0) {
                            hex = answer.charAt(val % 16) + hex;
                            val /= 16;
                        }
                        pinPairToAdd = hex;
                    }
                    pinPair += pinPairToAdd;
                }
                // Set even when ownPin is empty, so screen-state reports still carry a value.
                generatedPin.setValue(pinPair);
                // With an empty own PIN, barcodeValue keeps its previous value; while that is
                // empty the QR is not drawn.
                if (!StringUtils.isEmpty(ownPinValue)) {
                    barcodeValue.setValue("bbm:" + ownPinValue + pinPair + ownPinValue);
                }
            } else {
                barcodeValue.setValue("www.invite.example/" + channelPinToUse);
            }
        }
    };
    /**
     * Fills the banner avatar, name and description for the user, channel or group type. Types
     * that match no branch leave the banner untouched.
     */
    private final ObservableMonitor refreshInfoTask = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            if (barcodeType == 1000) {
                UserProfile user = contactStore.getUser(userUri);
                avatarView.setContent(user);
                nameView.setText(ConversationText.displayName(user));
                // URIs are compared ignoring case. For the signed-in user, the now-playing message
                // is shown when music updates are enabled and that message is non-empty; otherwise
                // the personal message is shown.
                if (user.uri.equalsIgnoreCase(contactStore.getSelfUser().uri)) {
                    UserProfile ownContact = contactStore.getSelfUser();
                    boolean hasPictureOrPresence = contactStore.isReceiveMusicUpdates() &&
                            !ownContact.nowPlayingMessage.isEmpty();
                    String status = hasPictureOrPresence ?
                            ownContact.nowPlayingMessage : ownContact.personalMessage;
                    descriptionView.setText(ConversationText.formatStatusText
                            (CaptureBarcodeActivity.this, status, ownContact.currentStatus));
                } else {
                    descriptionView.setText(ConversationText.getContactStatusText(
                            CaptureBarcodeActivity.this,
                            user));
                }
            } else if (barcodeType == 1001) {
                Channel channel = contactStore.getChannel(channelUri);
                // The banner is filled only once the channel is known to exist; MAYBE or NO leaves
                // it as it is.
                if (channel.exists == TriState.YES){
                    avatarView.setContent(channel);
                    nameView.setText(channel.name);
                    ChannelStats stats = contactStore.getChannelStats(ChannelStatsRequests.buildStatsRequestJson(channelUri, "AllTime"));
                    // An empty subscriberCount becomes "0" before parsing, so for example "" gives
                    // 0 and "12" gives 12. That number picks the plural form and fills the text.
                    int channelMembersCount = Integer.valueOf(StringUtils.isEmpty(stats.subscriberCount) ? "0" : stats.subscriberCount);
                    descriptionView.setText(getResources()
                            .getQuantityString(R.plurals.capture_barcode_channel_subscriber_count,
                                    channelMembersCount,
                                    channelMembersCount));
                }
            } else if (isGroupBarcode()) {
                // The member count is the size of the list returned for groupUri; it picks the
                // plural form of the member-count text.
                final List<ActiveMember> users = groupManager.queryGroupMembers(groupUri).get();
                final int count = users.size();
                GroupSettings setting = groupManager.getGroup(groupUri);
                // As with channels, the banner is filled only when the group's existence is YES.
                if (setting.getExists() == TriState.YES) {
                    avatarView.setContent(setting);
                    nameView.setText(setting.name);
                    descriptionView.setText(getResources()
                            .getQuantityString(R.plurals.capture_barcode_group_member_count,
                                    count,
                                    count));
                }
            }
        }
    };

    /**
     * The modules are registered in the constructor, before any lifecycle callback runs.
     */
    public CaptureBarcodeActivity() {
        register(new ActivityModule());
        register(new VolumeStreamController());
    }

    /**
     * Null before the first successful onResume and after onPause.
     */
    @Override
    public final com.google.zxing.client.android.camera.CameraManager getCameraManager() {
        return cameraManager;
    }

    private boolean isGroupBarcode() {
        return barcodeType == 10022;
    }

    private boolean isDesktopBarcode() {
        return barcodeType == 10033;
    }

    /**
     * Builds the views and reads the barcode type, the target URI and the layout mode, then
     * registers the preview surface callback. Camera work is left to onResume and surfaceCreated.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivityComponent().inject(this);

        setContentView(R.layout.activity_capture_barcode);

        // History is trimmed once per creation, before any scan can add to it.
        inactivityTimer = new com.google.zxing.client.android.history.HistoryManager(this);
        inactivityTimer.trimHistory();
        beepManager = new com.google.zxing.client.android.InactivityTimer(this);
        hasCamera = UiUtils.hasCameraFeature(CaptureBarcodeActivity.this);

        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        // Without a camera, the viewfinder is hidden and a notice shown; the rest of setup still
        // runs so the QR side works.
        if (!hasCamera) {
            final View noCam = findViewById(R.id.no_cam_textview);
            viewfinderView.setVisibility(View.GONE);
            noCam.setVisibility(View.VISIBLE);
        }

        // This is an equality test on the flags, so the animation is skipped only when
        // NO_ANIMATION is the only flag set.
        if (getIntent().getFlags() == Intent.FLAG_ACTIVITY_NO_ANIMATION) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.bottom_to_up, R.anim.zoom_out);
        }

        barcodeType =
                getIntent().getIntExtra("BARCODE_TYPE",
                        1000);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbarController = new ToolbarStyler(this, toolbar);
        toolbarController.applyToolbarTheme();

        captureInfoView = (TextView) findViewById(R.id.capture_info_text_view);
        qrImageView = (ImageView) findViewById(R.id.barcode_qr);
        pinTextView = (TextView) findViewById(R.id.barcode_pin_right);
        avatarView = (AvatarView) findViewById(R.id.banner_avatar);
        nameView = (TextView) findViewById(R.id.banner_name);
        descriptionView = (TextView) findViewById(R.id.banner_description);
        desktopLabelView = (TextView) findViewById(R.id.barcode_label_desktop);

        final Intent intent = getIntent();
        // Setup stops when a check reports a rejected request
        boolean invalidRequest = false;
        if (intent.hasExtra("channel_uri")) {
            channelUri = intent.getStringExtra("channel_uri");
            if (StringUtils.isEmpty(channelUri)) {
                // An empty extra falls back to the value onSaveInstanceState stored under the same
                // key.
                if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
                    channelUri = savedInstanceState.getString("channel_uri");
                }
            }
            // The result of finishIfFalse is treated as "request rejected" when the URI is empty,
            // so setup stops below.
            if (UiUtils.finishIfFalse(CaptureBarcodeActivity.this,
                    !StringUtils.isEmpty(channelUri),
                    "Channel uri can not be null or blank")) {
                invalidRequest = true;
            }
        } else if (intent.hasExtra("user_uri")) {
            if (intent.hasExtra("user_uri")) {
                userUri =
                        intent.getStringExtra("user_uri");
                if (StringUtils.isEmpty(userUri)) {
                    if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
                        userUri = savedInstanceState
                                .getString("user_uri");
                    }
                }
                invalidRequest = UiUtils.finishIfFalse(
                        CaptureBarcodeActivity.this,
                        !StringUtils.isEmpty(userUri),
                        "User uri can not be null or blank");
            } else {
                invalidRequest = true;
            }
        } else if (intent.hasExtra("groupUri")) {
            // The group URI is resolved through GroupUriHelper with the saved state; an empty
            // result rejects the request.
            groupUri = GroupUriHelper.getGroupUri(CaptureBarcodeActivity.this, savedInstanceState);
            invalidRequest = UiUtils.finishIfFalse(
                    CaptureBarcodeActivity.this,
                    !TextUtils.isEmpty(groupUri),
                    "No group URI specified in Intent");
        }

        // Returning here skips the group request, the title setup and the surface callback
        // registration.
        if (invalidRequest) {
            return;
        }

        if (isGroupBarcode()) {
            // The random UUID is sent as the request cookie and given to GroupInviteHandler, so
            // the reply can be matched to this screen.
            final String requestId = UUID.randomUUID().toString();
            Logger.info("request GroupBarCode => QRCode: %s", getClass(), requestId);
            barcodeRequest = new GroupInviteHandler(this, requestId);
            // The consumer is attached before the request is sent, so it is already listening when
            // the reply arrives.
            groupManager.globalCache.connection.addConsumer(barcodeRequest);
            groupManager.sendRequest(GroupStore.Requests.groupQRCodeGet(groupUri).setCookie(requestId));
        }

        if (isGroupBarcode()) {
            pinTextView.setVisibility(View.GONE);
        }

        if (intent.getFlags() == Intent.FLAG_ACTIVITY_NO_ANIMATION) {
            overridePendingTransition(0, 0);
        }

        // The desktop type swaps the info text for the desktop label. Every other type shows the
        // info text and hides it after ten seconds through a Handler created on this thread.
        if (isDesktopBarcode()) {
            setupToolbarWithTitle(toolbar,
                    getResources().getString(R.string.invite_to_bbm_desktop_scan_barcode));
            captureInfoView.setVisibility(View.GONE);
            desktopLabelView.setVisibility(View.VISIBLE);
        } else {
            setupToolbarWithTitle(toolbar,
                    getResources().getString(R.string.invite_to_bbm_scan_barcode));
            final Handler handler = new Handler();

            final int ten_seconds = 10000;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    captureInfoView.setVisibility(View.GONE);
                }
            }, ten_seconds);
        }

        // The viewfinder is looked up again and the preview holder is stored in surfaceHolder,
        // which surfaceCreated and onResume later pass to initCamera.
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        previewSurface = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = previewSurface.getHolder();
        surfaceHolder.addCallback(this);
        // PUSH_BUFFERS is needed for camera preview on old Android releases; newer releases ignore
        // it.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * The desktop type returns false, so no menu is shown. Otherwise the menu file depends on
     * whether a groupUri extra is present, not on barcodeType, and the copy and share icons are
     * swapped for light versions.
     */
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        final boolean result;
        if (isDesktopBarcode()) {
            result = false;
        } else {
            if (getIntent().hasExtra("groupUri")) {
                getMenuInflater().inflate(R.menu.invites_scan_barcode_group, menu);
            } else {
                getMenuInflater().inflate(R.menu.invites_common, menu);
            }
            final ToolbarStyler styler = toolbarController;
            styler.primaryMenu = menu;
            final Menu copyMenu = styler.primaryMenu;
            if (copyMenu != null) {
                final MenuItem copyItem = copyMenu.findItem(R.id.copy_pin_menu);
                if (copyItem != null) {
                    copyItem.setIcon(R.drawable.ic_light_copy);
                }
            }
            final Menu shareMenu = styler.primaryMenu;
            if (shareMenu != null) {
                final MenuItem shareItem = shareMenu.findItem(R.id.share_pin_menu);
                if (shareItem != null) {
                    shareItem.setIcon(R.drawable.ic_light_share);
                }
            }
            result = true;
        }
        return result;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final boolean result;

        final int id = item.getItemId();

        // Copy starts copyPinAction, which may wait for channel data before it copies.
        if (id == R.id.copy_pin_menu) {
            copyPinAction.start();
            result = true;
        } else if (id == R.id.share_pin_menu) {
            final PinShareHelper helper = shareHelper;
            // The flag tells the helper whether a custom profile PIN is set.
            helper.sharePin(this, !TextUtils.isEmpty(profilePin.get()));
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Sets ownPin to the user's first alias. The label then shows a custom PIN as stored when one
     * exists: the local PIN for the signed-in user or the vanity PIN for others. Otherwise it
     * shows ownPin upper-cased. A null or empty custom PIN counts as absent.
     */
    private void showUserPin() throws ObservableException {
        UserProfile profileContact = contactStore.getUser(userUri);
        ownPin.setValue(ConversationText.firstAliasValue(profileContact));
        if (profileContact.equals(contactStore.getSelfUser())) {
            final String savedPersonalMessage = contactStore.getLocalPin();
            if (savedPersonalMessage == null || savedPersonalMessage.isEmpty()) {
                showPinLabel(ownPin.get().toUpperCase(Locale.US));
            } else {
                profilePin.setValue(savedPersonalMessage);
                showPinLabel(profilePin.get());
            }
        } else if (profileContact.vanityPin == null || profileContact.vanityPin.isEmpty()) {
            showPinLabel(ownPin.get().toUpperCase(Locale.US));
        } else {
            profilePin.setValue(profileContact.vanityPin);
            showPinLabel(profilePin.get());
        }
    }

    /**
     * Puts the PIN into the profile PIN label format string.
     */
    private void showPinLabel(final String pinToShow) {
        final String pinLabel =
                getResources().getString(R.string.profile_pin_barcode_label, pinToShow);
        pinTextView.setText(pinLabel);
    }

    /**
     * Uses the same keys onCreate reads, so recreating the screen with empty extras gets the URIs
     * back.
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("user_uri", userUri);
        outState.putString("channel_uri", channelUri);
        outState.putString("groupUri", groupUri);
    }

    /**
     * Waits until the type is not group, the payload is non-empty, and any channel's existence is
     * no longer MAYBE. It then draws the QR, tells the group store a personal QR is shown, and
     * returns true.
     */
    @Override
    protected final void onPostResume() {
        Logger.debug("onPostResume", CaptureBarcodeActivity.class);
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public final boolean test() throws ObservableException {
                boolean result = false;
                if (!isGroupBarcode() && !TextUtils.isEmpty(barcodeValue.get()) &&
                        (StringUtils.isEmpty(channelUri) ||
                                (!StringUtils.isEmpty(channelUri) && (contactStore.getChannel(channelUri).exists != TriState.MAYBE)))) {
                    showQrCode(barcodeValue.get());
                    groupManager.sendRequest(GroupStore.Requests.groupPersonalQRCodeDisplayed(true).setQrcode(barcodeValue.get()));
                    result = true;
                }
                return result;
            }
        });
        super.onPostResume();
    }

    /**
     * Encodes the text at a requested 200 by 200 and copies the matrix row by row into a pixel
     * array. Set bits become black and clear bits white; for a 200-wide matrix, point (3, 2) lands
     * at index 2 × 200 + 3 = 403.
     */
    public final void showQrCode(final String qrCodeData) throws ObservableException {
        try {
            final int qrCodeDimension = 200;
            final com.google.zxing.qrcode.QRCodeWriter qrCodeWriter = new com.google.zxing.qrcode.QRCodeWriter();
            final com.google.zxing.common.BitMatrix bitMatrix =
                    qrCodeWriter.encode(qrCodeData, BarcodeFormat.QR_CODE, qrCodeDimension, qrCodeDimension);
            final int matrixWidth = bitMatrix.getWidth();
            final int matrixHeight = bitMatrix.getHeight();
            final int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                final int offset = y * matrixWidth;
                for (int x = 0; x < matrixWidth; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // RGB_565 has no alpha channel, which is enough for a two-colour image.
            final Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
            qrImageView.setImageBitmap(bitmap);

            // For non-group types, the barcode screen is reported visible with the current
            // generatedPin.
            if (!isGroupBarcode()) {
                contactStore.sendRequest(BbmdsModel.DefaultModel.barcodeScreenState(generatedPin.get(),
                        ApiClient.Requests.BarcodeScreenState.State.Visible));
            }
        } catch (final WriterException writerException) {
            Logger.error(writerException);
        }
    }

    /**
     * Request code 23 is the camera request made in onResume. Android passes empty arrays when a
     * permission request is interrupted, so that case is only logged.
     */
    @Override
    public final void onRequestPermissionsResult(final int requestCode,
                                                 final String[] permissions,
                                                 final int[] grantResults) {
        Logger.warn("onRequestPermissionsResult: requestCode=" + requestCode + " " +
                PermissionUtils.describeResults(permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((permissions.length == 0) && (grantResults.length == 0)) {
            Logger.info("empty permissions and/or grantResults");
        } else if (requestCode == 23) {
            // The outcome is stored for onResume. When the request is denied, the denial rationale
            // is shown with the same request code.
            cameraPermissionGranted = PermissionUtils.allGranted(grantResults);
            if (!cameraPermissionGranted) {
                PermissionUtils.showDeniedRationale(CaptureBarcodeActivity.this,
                        Manifest.permission.CAMERA,
                        R.string.rationale_camera_denied,
                        23,
                        PermissionUtils.DEFAULT_CALLBACK);
            }
        }
    }

    /**
     * Starts both refresh tasks on every resume. When camera permission is missing, it requests it
     * and records that a request was made. Otherwise it builds a new CameraManager and decodes the
     * intent into source mode, formats and character set.
     */
    @Override
    public final void onResume() {
        super.onResume();
        refreshPinTask.start();
        refreshInfoTask.start();
        beepManager.onResume();

        if (!PermissionUtils.checkOrRequest(this,
                Manifest.permission.CAMERA,
                23,
                R.string.rationale_camera)) {
            permissionRequested = true;
        } else {
            if (hasCamera) {
                cameraManager = new com.google.zxing.client.android.camera.CameraManager(this);
                viewfinderView.setCameraManager(cameraManager);

                // Clears earlier handler and result state, since onPause closed the previous
                // camera.
                decodeThread = null;
                lastResult = null;
                resetViewfinder();

                Intent intent = getIntent();
                sourceMode = com.google.zxing.client.android.IntentSource.NONE;
                decodeFormats = null;
                characterSet = null;

                if (intent != null) {
                    final String action = intent.getAction();
                    final String dataString = intent.getDataString();

                    // A SCAN action is a native app request. Its formats come from the intent, and
                    // a manual framing rectangle is used only when both dimensions are present and
                    // above zero.
                    if ("com.google.zxing.client.android.SCAN".equals(action)) {
                        sourceMode = com.google.zxing.client.android.IntentSource.NATIVE_APP_INTENT;
                        decodeFormats = com.google.zxing.client.android.DecodeFormatManager.parseDecodeFormats(intent);

                        if (intent.hasExtra("SCAN_WIDTH") &&
                                intent.hasExtra("SCAN_HEIGHT")) {
                            final int width =
                                    intent.getIntExtra("SCAN_WIDTH", 0);
                            final int height =
                                    intent.getIntExtra("SCAN_HEIGHT", 0);

                            if (width > 0 && height > 0) {
                                cameraManager.setManualFramingRect(width, height);
                            }
                        }
                    } else if (dataString != null &&
                            dataString.contains("http://www.google") && dataString.contains("/m/products/scan")) {
                        sourceMode = com.google.zxing.client.android.IntentSource.PRODUCT_SEARCH_LINK;
                        sourceUri = dataString;
                        decodeFormats = com.google.zxing.client.android.DecodeFormatManager.PRODUCT_FORMATS;
                    } else if (isZXingURL(dataString)) {
                        sourceMode = com.google.zxing.client.android.IntentSource.ZXING_LINK;
                        sourceUri = dataString;

                        final Uri inputUri = Uri.parse(sourceUri);
                        returnUrlTemplate = inputUri.getQueryParameter("ret");
                        returnRaw = inputUri.getQueryParameter("raw") != null;

                        decodeFormats = com.google.zxing.client.android.DecodeFormatManager.parseDecodeFormats(inputUri);
                    }
                    // The character set is read for any non-null intent, whatever the source mode.
                    characterSet = intent.getStringExtra("CHARACTER_SET");
                }

                // surfaceCreated can run before the camera manager exists, and initCamera then
                // does nothing. After a granted permission prompt on Marshmallow or later, this
                // call opens the camera that was skipped.
                if (UiUtils.isMarshmallowOrLater() && permissionRequested && cameraPermissionGranted) {
                    initCamera(surfaceHolder);
                }
            }
        }
    }

    /**
     * Stops the refresh tasks and reports the QR as no longer displayed and the barcode screen as
     * closed; a failure reading generatedPin is ignored.
     */
    @Override
    public final void onPause() {
        super.onPause();
        refreshPinTask.stop();
        refreshInfoTask.stop();
        groupManager.sendRequest(GroupStore.Requests.groupPersonalQRCodeDisplayed(false));
        try {
            contactStore.sendRequest(BbmdsModel.DefaultModel.barcodeScreenState(generatedPin.get(),
                    ApiClient.Requests.BarcodeScreenState.State.Closed));
        } catch (final ObservableException ignored) {
        }
        // Marks the handler done and stops the preview, asks the worker thread to quit, and waits
        // up to 500 ms for it. It then drops queued decode results so none are handled after
        // pause.
        if (decodeThread != null) {
            final CaptureHandler handler = decodeThread;
            handler.state = CaptureHandler.State.DONE;
            handler.cameraManager.stopPreview();
            Message.obtain(handler.workerThread.getHandler(), R.id.quit).sendToTarget();
            try {
                handler.workerThread.join(500L);
            } catch (final InterruptedException ignored) {
            }
            handler.removeMessages(R.id.decode_succeeded);
            handler.removeMessages(R.id.decode_failed);
            decodeThread = null;
        }
        // The driver is closed only after the handler has stopped the preview.
        if (hasCamera && cameraManager != null) {
            cameraManager.closeDriver();
            cameraManager = null;
        }
        beepManager.onPause();
    }

    /**
     * Detaches the group reply consumer and the surface callback and drops view references.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        beepManager.shutdown();
        if (barcodeRequest != null) {
            groupManager.globalCache.connection.removeConsumer(barcodeRequest);
            barcodeRequest = null;
        }
        viewfinderView = null;
        previewSurface = null;
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
    }

    /**
     * The volume keys turn the torch on or off and are consumed, so the volume does not change;
     * the focus and camera keys are consumed with no action.
     */
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (cameraManager != null) {
                    cameraManager.setTorch(true);
                }
                result = true;
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (cameraManager != null) {
                    cameraManager.setTorch(false);
                }
                result = true;
                break;
            }
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA: {
                result = true;
                break;
            }
            case KeyEvent.KEYCODE_BACK: {
                // A native scan request is cancelled with RESULT_CANCELED. In NONE or ZXING_LINK
                // mode, a shown result is dismissed by restarting the preview at once.
                if (sourceMode == com.google.zxing.client.android.IntentSource.NATIVE_APP_INTENT) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    result = true;
                } else if ((sourceMode == com.google.zxing.client.android.IntentSource.NONE ||
                        sourceMode == com.google.zxing.client.android.IntentSource.ZXING_LINK) && lastResult != null) {
                    restartPreview(0L);
                    result = true;
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

    /**
     * Returns false for null.
     */
    private boolean isZXingURL(final String dataString) {
        boolean result = false;
        if (dataString != null) {
            for (final String url : knownScanPrefixes) {
                if (dataString.startsWith(url)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Only request code 47820 with RESULT_OK is handled. A missing ITEM_NUMBER gives -1 and is
     * ignored; otherwise the history item's result is queued.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if ((resultCode == RESULT_OK) &&
                (requestCode == 47820)) {
            final int itemNumber = intent.getIntExtra("ITEM_NUMBER", -1);
            if (itemNumber >= 0) {
                queueDecodeResult(inactivityTimer.buildHistoryItem(itemNumber).getResult());
            }
        }
    }

    /**
     * May return null when no camera session is active.
     */
    @Override
    public final Handler getHandler() {
        return decodeThread;
    }

    /**
     * With no handler, the argument is stored even when it is null. With a handler, a non-null
     * argument replaces the stored result, any stored result is sent as decode_succeeded, and the
     * slot is cleared. initCamera calls this with null to flush a result stored earlier.
     */
    private void queueDecodeResult(Result resultToQueue) {
        if (decodeThread == null) {
            pendingResult = resultToQueue;
        } else {
            if (resultToQueue != null) {
                pendingResult = resultToQueue;
            }
            if (pendingResult != null) {
                final Message message =
                        Message.obtain(decodeThread, R.id.decode_succeeded, pendingResult);
                decodeThread.sendMessage(message);
            }
            pendingResult = null;
        }
    }

    private SurfaceHolder surfaceHolder;
    /**
     * Set when onResume had to request camera permission.
     */
    private boolean permissionRequested;
    /**
     * Updated from the results of permission request 23.
     */
    private boolean cameraPermissionGranted;

    /**
     * Passes the stored surfaceHolder field, not the argument; a null argument is only logged.
     */
    @Override
    public final void surfaceCreated(final SurfaceHolder holder) {
        if (holder == null) {
            Logger.error(logTag, new Object[]{"*** WARNING *** surfaceCreated() gave us a null surface!"});
        }
        initCamera(surfaceHolder);
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder) {
        if (holder == null) {
            Logger.warn(logTag, "*** WARNING *** surfaceDestroyed() gave us a null surface!");
        }
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        if (holder == null) {
            Logger.warn(logTag, "*** WARNING *** surfaceChanged() gave us a null surface!");
        }
    }

    /**
     * Draws one straight segment between two result points with the given paint.
     */
    public static void drawResultLine(final Canvas barcode,
                                      final Paint paint,
                                      final ResultPoint a,
                                      final ResultPoint b) {
        barcode.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
    }

    /**
     * A non-null bitmap is drawn on the viewfinder. Any reply is sent as a handler message,
     * delayed by RESULT_DISPLAY_DURATION_MS (default 0, meaning at once). In NONE mode nothing
     * else happens.
     */
    public final void handleDecodeResult(final Result rawResult,
                                         final com.google.zxing.client.android.result.ResultHandler barcode,
                                         final Bitmap scaleFactor) {
        if (scaleFactor != null) {
            viewfinderView.drawResultBitmap(scaleFactor);
        }

        final long resultDurationMS;
        if (getIntent() == null) {
            resultDurationMS = 0L;
        } else {
            resultDurationMS = getIntent().getLongExtra("RESULT_DISPLAY_DURATION_MS", 0L);
        }

        if (sourceMode == com.google.zxing.client.android.IntentSource.NATIVE_APP_INTENT) {
            final Intent intent;
            // The reply uses the launching intent's action, or the SCAN action when there is none.
            if (getIntent() == null || getIntent().getAction() == null) {
                intent = new Intent("com.google.zxing.client.android.SCAN");
            } else {
                intent = new Intent(getIntent().getAction());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra("SCAN_RESULT", rawResult.toString());
            intent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
            final byte[] rawBytes = rawResult.getRawBytes();
            if (rawBytes != null && rawBytes.length > 0) {
                intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
            }
            final Map<ResultMetadataType, ?> metadata = rawResult.getResultMetadata();
            if (metadata != null) {
                if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                    intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION",
                            metadata.get(ResultMetadataType.UPC_EAN_EXTENSION).toString());
                }
                final Integer orientation = (Integer) metadata.get(ResultMetadataType.ORIENTATION);
                if (orientation != null) {
                    intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                }
                final String ecLevel = (String) metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                if (ecLevel != null) {
                    intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel);
                }
                // Each byte segment becomes its own extra with a numbered key, starting at
                // SCAN_RESULT_BYTE_SEGMENTS_0.
                final Iterable<byte[]> byteSegments =
                        (Iterable<byte[]>) metadata.get(ResultMetadataType.BYTE_SEGMENTS);
                if (byteSegments != null) {
                    int segmentIndex = 0;
                    for (final byte[] byteSegment : byteSegments) {
                        intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" +
                                segmentIndex, byteSegment);
                        segmentIndex++;
                    }
                }
            }
            sendDecoderMessage(R.id.return_scan_result, intent, resultDurationMS);
        } else if (sourceMode == com.google.zxing.client.android.IntentSource.PRODUCT_SEARCH_LINK) {
            // The query keeps everything before the last "/scan" and adds the display contents and
            // a source tag as query parameters.
            final int scanIndex = sourceUri.lastIndexOf("/scan");
            final String query = sourceUri.substring(0, scanIndex) + "?q=" + barcode.getDisplayContents() + "&source=zxing";
            sendDecoderMessage(R.id.launch_product_query, query, resultDurationMS);
        } else if (sourceMode == com.google.zxing.client.android.IntentSource.ZXING_LINK) {
            // Without a "ret" template, nothing is sent back. The code is URL-encoded first, so "a
            // b" becomes "a+b" before it replaces "{CODE}".
            if (returnUrlTemplate != null) {
                CharSequence codeToReturn = returnRaw ? rawResult.getText() : barcode.getDisplayContents();
                try {
                    codeToReturn = URLEncoder.encode(codeToReturn.toString(), "UTF-8");
                } catch (final UnsupportedEncodingException ignored) {
                }
                sendDecoderMessage(R.id.launch_product_query,
                        returnUrlTemplate.replace("{CODE}", codeToReturn), resultDurationMS);
            }
        }
    }

    /**
     * imageDataLength is used as a delay in milliseconds: above zero, the message is delayed;
     * otherwise it is sent at once. With no handler, the message is dropped.
     */
    private void sendDecoderMessage(final int decoderHandlerId,
                                    final Object imageData,
                                    final long imageDataLength) {
        if (decodeThread != null) {
            final Message message = Message.obtain(decodeThread, decoderHandlerId, imageData);
            if (imageDataLength > 0L) {
                decodeThread.sendMessageDelayed(message, imageDataLength);
            } else {
                decodeThread.sendMessage(message);
            }
        }
    }

    /**
     * A null holder throws, and a null camera manager makes this do nothing. An already open
     * camera is only logged. Otherwise the driver is opened, a handler is created if none exists,
     * and any queued result is flushed.
     */
    private void initCamera(final SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager != null) {
            if (cameraManager.isOpen()) {
                Logger.info(logTag,
                        "setupCamera() while already open -- late SurfaceView callback?");
            } else {
                try {
                    cameraManager.openDriver(surfaceHolder);

                    if (decodeThread == null) {
                        decodeThread = new CaptureHandler(this, decodeFormats, characterSet, cameraManager);
                    }
                    // Passing null sends only a result stored before the handler existed.
                    queueDecodeResult(null);
                } catch (final IOException ioe) {
                    Logger.info(logTag, ioe);
                    new AlertDialog.Builder(this, R.style.BBMAppTheme_dialog)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.msg_camera_framework_bug))
                            .setPositiveButton(R.string.button_ok,
                                    new com.google.zxing.client.android.FinishListener(CaptureBarcodeActivity.this))
                            .setOnCancelListener(new com.google.zxing.client.android.FinishListener(CaptureBarcodeActivity.this))
                            .show();
                } catch (final RuntimeException e) {
                    Logger.info(logTag, "Unexpected error initializing camera", e);
                    new AlertDialog.Builder(this, R.style.BBMAppTheme_dialog)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.msg_camera_framework_bug))
                            .setPositiveButton(R.string.button_ok,
                                    new com.google.zxing.client.android.FinishListener(CaptureBarcodeActivity.this))
                            .setOnCancelListener(new com.google.zxing.client.android.FinishListener(CaptureBarcodeActivity.this))
                            .show();
                }
            }
        }
    }

    /**
     * Even without a handler, the viewfinder is reset so the screen returns to scanning.
     */
    public final void restartPreview(final long delayMS) {
        if (decodeThread != null) {
            decodeThread.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }

        resetViewfinder();
    }

    /**
     * Clearing lastResult makes Back leave the screen again instead of restarting the preview.
     */
    private void resetViewfinder() {
        viewfinderView.setVisibility(View.VISIBLE);
        lastResult = null;
    }

    /**
     * The selected value becomes the QR payload and is drawn at once. Clearing both PINs makes
     * share report no custom PIN, and copy falls back to the channel PIN or an empty own PIN.
     */
    @Override
    public final void onSelect(final String value) {
        barcodeValue.setValue(value);
        profilePin.setValue("");
        ownPin.setValue("");
        showQrCode(barcodeValue.get());
    }
}
