/*
 * Wraps the platform's runtime permission calls for activities. checkOrRequestPermission is the
 * core path: it returns true at once when the permission is held; otherwise it shows a rationale
 * dialog whose OK starts the system request, or starts the request directly, and returns false.
 * The grant arrives later in the activity's onRequestPermissionsResult under the given code.
 * showDeniedRationale follows a refusal and offers another request or the app settings screen.
 * Most other public methods forward to these two, callbacks hear only of dialogs closed without a
 * request, and allGranted and describeResults read the arrays the system returns.
 */
package com.norvanor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.norvanor.R;
import com.norvanor.log.Logger;

/**
 * Runtime permissions: checks, requests with an explanation first where the system asks for one,
 * and the dialog shown once a permission was refused. A request's answer arrives in the
 * activity's onRequestPermissionsResult under the request code given.
 */
public final class PermissionUtils {
    /** Request codes of the checks that do not take one from the caller. */
    static final int REQUEST_CAMERA = 23;
    /**
     * Both video steps share this code, so onRequestPermissionsResult cannot tell the camera
     * answer from the microphone one by code alone; the permissions array tells them apart.
     */
    static final int REQUEST_VIDEO = 24;
    static final int REQUEST_CALENDAR = 44;

    /**
     * Told when a permission flow ends without the permission: the explanation or the refusal
     * dialog was closed.
     */
    public interface PermissionDeniedCallback {
        /**
         * Called when a dialog closes through its cancel button or, where a cancel listener is
         * set, by being dismissed; never from the system's own answer to a request.
         */
        void onPermissionResult();
    }

    /**
     * A callback made for an activity finishes that activity, which cannot work without the
     * permission; one made without does nothing. Subclasses override onComplete or
     * onPermissionResolved.
     */
    public static class PermissionCallback implements PermissionDeniedCallback {
        /**
         * Null when the no-argument constructor is used; onComplete then has nothing to finish.
         */
        private final Activity activity;

        public PermissionCallback() {
            this(null);
        }

        public PermissionCallback(Activity activity) {
            this.activity = activity;
        }

        /**
         * Default end of a refused flow; a subclass that overrides it keeps the activity open.
         */
        public void onComplete() {
            if (activity != null) {
                activity.finish();
            }
        }

        /**
         * Sits between onPermissionResult and onComplete; an override that does not call super
         * skips onComplete and so never finishes the activity.
         */
        public void onPermissionResolved() {
            onComplete();
        }

        @Override
        public void onPermissionResult() {
            // The chain runs onPermissionResult, then onPermissionResolved, then onComplete, so an
            // override at any level replaces everything below it.
            onPermissionResolved();
        }
    }

    /**
     * Made without an activity, so passing it ends a refused flow with no effect.
     */
    public static final PermissionCallback DEFAULT_CALLBACK = new PermissionCallback();
    /**
     * The same instance under a second name, not a separate callback.
     */
    public static final PermissionCallback DEFAULT_DENIED_ACTION = DEFAULT_CALLBACK;

    private PermissionUtils() {
    }

    /**
     * Only PERMISSION_GRANTED counts; any other result gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasContactsPermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_CONTACTS);
    }

    /** True when there is at least one result and every one is a grant. */
    public static boolean allGranted(int[] grantResults) {
        // An interrupted request delivers empty arrays, so empty or null counts as not granted
        // rather than as vacuously granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        // One refusal among several results is enough: {GRANTED, DENIED} gives false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * This and the next two forward unchanged to allGranted.
     */
    public static boolean allPermissionsGranted(int[] grantResults) {
        return allGranted(grantResults);
    }

    public static boolean isAllGranted(int[] grantResults) {
        return allGranted(grantResults);
    }

    public static boolean isGranted(int[] grantResults) {
        return allGranted(grantResults);
    }

    /** "permission=granted, other=denied", for the log. */
    public static String describeResults(String[] permissions, int[] grantResults) {
        StringBuilder builder = new StringBuilder();
        // Pairs only as many entries as both arrays hold: two permissions with one result describe
        // just the first, and null arrays count as empty and give "".
        int count = Math.min(permissions == null ? 0 : permissions.length, grantResults == null ? 0 : grantResults.length);
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            // PERMISSION_GRANTED is 0 and any other value prints as denied; {CAMERA, RECORD_AUDIO}
            // with {0, -1} gives "android.permission.CAMERA=granted,
            // android.permission.RECORD_AUDIO=denied".
            builder.append(permissions[i]).append('=')
                    .append(grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied");
        }
        return builder.toString();
    }

    /**
     * This and each describe, format and toLogString variant below forward unchanged to
     * describeResults.
     */
    public static String describePermissions(String[] permissions, int[] grantResults) {
        return describeResults(permissions, grantResults);
    }

    public static String describePermissionResults(String[] permissions, int[] grantResults) {
        return describeResults(permissions, grantResults);
    }

    public static String describeGrantResults(String[] permissions, int[] grantResults) {
        return describeResults(permissions, grantResults);
    }

    public static String formatPermissionResults(String[] permissions, int[] grantResults) {
        return describeResults(permissions, grantResults);
    }

    public static String formatResults(String[] permissions, int[] grantResults) {
        return describeResults(permissions, grantResults);
    }

    public static String formatPermissions(String[] permissions, int[] grantResults) {
        return describeResults(permissions, grantResults);
    }

    public static String toLogString(String[] permissions, int[] grantResults) {
        return describeResults(permissions, grantResults);
    }

    /**
     * True when the permission is held. Otherwise it is requested under requestCode, after the
     * rationale when the system wants one shown; closing the rationale tells the callback.
     */
    public static boolean checkOrRequestPermission(final Activity activity, final String permission, final int requestCode,
                                                   int rationaleRes, final PermissionDeniedCallback callback) {
        // Already held: no dialog, no request, and the caller may go on within this same call.
        if (hasPermission(activity, permission)) {
            return true;
        }
        // True only when the system judges an explanation due, typically after an earlier refusal;
        // otherwise the request goes straight out.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationaleRes)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK starts the real request; the callback is not told, since the
                            // answer comes through onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                // Cancel means no request was made, so this and the cancel
                                // listener are the only places the flow's end is reported.
                                callback.onPermissionResult();
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Closing the dialog without a button, for example with Back, is
                            // reported the same way as Cancel.
                            if (callback != null) {
                                callback.onPermissionResult();
                            }
                        }
                    })
                    .show();
        } else {
            Logger.info("PermissionUtils: requesting %s with code %d", permission, requestCode);
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        // False both while the rationale is showing and while the request is pending; the caller
        // must wait for onRequestPermissionsResult before acting.
        return false;
    }

    /**
     * Each four- or five-argument overload from here to requestPermissionWithRationale forwards to
     * the five-argument form; those without a callback pass null, so a cancelled rationale goes
     * unreported.
     */
    public static boolean checkOrRequestPermission(Activity activity, String permission, int requestCode, int rationaleRes) {
        return checkOrRequestPermission(activity, permission, requestCode, rationaleRes, null);
    }

    public static boolean checkOrRequest(Activity activity, String permission, int requestCode, int rationaleRes) {
        return checkOrRequestPermission(activity, permission, requestCode, rationaleRes, null);
    }

    public static boolean checkOrRequest(Activity activity, String permission, int requestCode, int rationaleRes, PermissionDeniedCallback callback) {
        return checkOrRequestPermission(activity, permission, requestCode, rationaleRes, callback);
    }

    public static boolean ensurePermission(Activity activity, String permission, int requestCode, int rationaleRes) {
        return checkOrRequestPermission(activity, permission, requestCode, rationaleRes, null);
    }

    public static boolean ensurePermission(Activity activity, String permission, int requestCode, int rationaleRes, PermissionDeniedCallback callback) {
        return checkOrRequestPermission(activity, permission, requestCode, rationaleRes, callback);
    }

    public static boolean hasOrRequestPermission(Activity activity, String permission, int requestCode, int rationaleRes, PermissionDeniedCallback callback) {
        return checkOrRequestPermission(activity, permission, requestCode, rationaleRes, callback);
    }

    public static boolean checkPermission(Activity activity, String permission, int requestCode, int rationaleRes, PermissionDeniedCallback callback) {
        return checkOrRequestPermission(activity, permission, requestCode, rationaleRes, callback);
    }

    public static boolean checkPermissionWithRationale(Activity activity, String permission, int requestCode, int rationaleRes) {
        return checkOrRequestPermission(activity, permission, requestCode, rationaleRes, null);
    }

    public static boolean requestPermission(Activity activity, String permission, int requestCode, int rationaleRes) {
        return checkOrRequestPermission(activity, permission, requestCode, rationaleRes, null);
    }

    public static boolean requestPermission(Activity activity, String permission, int requestCode, int rationaleRes, PermissionDeniedCallback callback) {
        return checkOrRequestPermission(activity, permission, requestCode, rationaleRes, callback);
    }

    /** After a refusal: the dialog that explains it and leads to the app's settings. */
    public static void requestPermission(Activity activity, String permission, int deniedRes) {
        // No system request is made here; with requestCode -1 the dialog never offers to ask
        // again.
        showDeniedRationale(activity, permission, deniedRes);
    }

    public static boolean requestPermissionWithRationale(Activity activity, String permission, int requestCode, int rationaleRes) {
        return checkOrRequestPermission(activity, permission, requestCode, rationaleRes, null);
    }

    /**
     * Here rationaleRes comes before requestCode, the reverse of the four-argument form above;
     * both are ints, so swapped arguments still compile.
     */
    public static boolean requestPermissionWithRationale(Activity activity, String permission, int rationaleRes, int requestCode, PermissionDeniedCallback callback) {
        return checkOrRequestPermission(activity, permission, requestCode, rationaleRes, callback);
    }

    /**
     * Shown after a refusal. While the system would still ask, the dialog offers to ask again
     * under requestCode; once it would not, it leads to the app's settings. Closing it tells the
     * callback.
     */
    public static void showDeniedRationale(final Activity activity, final String permission, int deniedRes,
                                           final int requestCode, final PermissionDeniedCallback callback) {
        // No dialog is built for a missing or finishing activity, and the callback is not told
        // either.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Decided once, when the dialog is built. A negative requestCode forces false: code 23
        // with a pending rationale offers to ask again, while -1 always leads to settings.
        final boolean canAskAgain = requestCode >= 0 && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        new AlertDialog.Builder(activity)
                .setMessage(deniedRes)
                .setPositiveButton(canAskAgain ? android.R.string.ok : R.string.permission_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (canAskAgain) {
                            // The new request's answer arrives in onRequestPermissionsResult; the
                            // callback is not told.
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                        } else {
                            // Opens this app's page in system settings, where the user can grant
                            // the permission by hand; nothing reports the outcome back here.
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null)));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            // Cancel and, just below, any other dismissal both report that the
                            // flow ended without the permission.
                            callback.onPermissionResult();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onPermissionResult();
                        }
                    }
                })
                .show();
    }

    /**
     * This and the next four pass requestCode -1 and no callback, so they always lead to settings
     * and report nothing.
     */
    public static void showDeniedRationale(Activity activity, String permission, int deniedRes) {
        showDeniedRationale(activity, permission, deniedRes, -1, null);
    }

    public static void showRationale(Activity activity, String permission, int deniedRes) {
        showDeniedRationale(activity, permission, deniedRes, -1, null);
    }

    public static void showPermissionRationale(Activity activity, String permission, int deniedRes) {
        showDeniedRationale(activity, permission, deniedRes, -1, null);
    }

    public static void explainDenied(Activity activity, String permission, int deniedRes) {
        showDeniedRationale(activity, permission, deniedRes, -1, null);
    }

    public static void showPermissionDenied(Activity activity, String permission, int deniedRes) {
        showDeniedRationale(activity, permission, deniedRes, -1, null);
    }

    /**
     * This and the next forward all five arguments unchanged, so asking again is possible through
     * them.
     */
    public static void showPermissionDenied(Activity activity, String permission, int deniedRes, int requestCode, PermissionDeniedCallback callback) {
        showDeniedRationale(activity, permission, deniedRes, requestCode, callback);
    }

    public static void showPermissionDeniedDialog(Activity activity, String permission, int deniedRes, int requestCode, PermissionDeniedCallback callback) {
        showDeniedRationale(activity, permission, deniedRes, requestCode, callback);
    }

    /**
     * The rationale with its own title and message; OK asks under requestCode, the other button
     * runs onCancel (when given) and tells the callback.
     */
    public static void showRationale(final Activity activity, String title, String message, final String permission,
                                     final int requestCode, final DialogInterface.OnClickListener onCancel,
                                     final PermissionDeniedCallback callback) {
        // Unlike the other dialogs, no cancel listener is set here, so only the negative button
        // reaches onCancel and the callback.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's listener runs before the callback is told.
                        if (onCancel != null) {
                            onCancel.onClick(dialog, which);
                        }
                        if (callback != null) {
                            callback.onPermissionResult();
                        }
                    }
                })
                .show();
    }

    public static boolean checkCameraPermission(Activity activity) {
        // Returns false while the request is pending; the answer arrives under REQUEST_CAMERA.
        return checkOrRequestPermission(activity, Manifest.permission.CAMERA, REQUEST_CAMERA, R.string.permission_rationale_camera, null);
    }

    /** Video needs the camera and the microphone; the camera is asked for first. */
    public static boolean checkVideoPermission(Activity activity) {
        // && stops after the camera step: while the camera is not held, only the camera is asked
        // for and the microphone waits for a later call; once the camera is held, the microphone
        // is checked and asked for under the same code.
        return checkOrRequestPermission(activity, Manifest.permission.CAMERA, REQUEST_VIDEO, R.string.permission_rationale_camera, null)
                && checkOrRequestPermission(activity, Manifest.permission.RECORD_AUDIO, REQUEST_VIDEO, R.string.rationale_record_audio, null);
    }

    /**
     * Calendar access, for group appointments; asked for when not held. With withRationale the
     * explanation comes first where the system wants one, else the system asks at once.
     */
    public static boolean checkCalendarPermission(Activity activity, boolean withRationale) {
        // Checked here as well so the direct path below never requests a permission that is
        // already held.
        if (hasPermission(activity, Manifest.permission.WRITE_CALENDAR)) {
            return true;
        }
        if (withRationale) {
            return checkOrRequestPermission(activity, Manifest.permission.WRITE_CALENDAR, REQUEST_CALENDAR, R.string.permission_rationale_calendar, null);
        }
        // Skips the rationale even where the system wants one; the answer arrives under
        // REQUEST_CALENDAR.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_CALENDAR);
        return false;
    }

    public static boolean requestCalendarPermission(Activity activity, boolean withRationale) {
        // Forwards unchanged, so it too returns true without any request when the permission is
        // held.
        return checkCalendarPermission(activity, withRationale);
    }

    /** After recording failed for want of the microphone. */
    public static void showPermissionDialog(Activity activity) {
        // Goes through the three-argument form with requestCode -1, so the dialog leads to the
        // settings screen and no callback is told.
        showDeniedRationale(activity, Manifest.permission.RECORD_AUDIO, R.string.rationale_record_audio_denied);
    }
}
