/*
 * Static helpers shared by the app's screens: platform-version and device checks, toasts and
 * snackbars, soft-keyboard and focus control, camera and gallery launching with fallbacks, message
 * recall rules, copying bundled raw sounds to external storage, locale and layout-direction tests,
 * and a few remote-config flags. Three static fields carry state between calls: toastRef and
 * snackbarRef weakly hold the last tracked toast and snackbar so dismissTransientMessages can
 * cancel them, and soundCopyTask marks a sound copy as pending on the background executor.
 * Snackbars are built in two steps: showSnackbar only creates one and stores it in snackbarRef,
 * and the public snackbar methods then read that reference to customise and show it. Toasts go
 * through showToastInternal or showAutoCancelToast, which dismiss any tracked message before
 * showing a new one.
 */
package com.norvanor.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.design.widget.SnackbarContentLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import com.crashlytics.android.Crashlytics;
import com.briroto.android.a.af;
import com.norvanor.Alaskaki;
import com.norvanor.BrirotoManager;
import com.norvanor.R;
import com.norvanor.ads.AdUtils;
import com.norvanor.ads.AdsModel;
import com.norvanor.bali.ui.main.BbmTablayout;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.ThreeStringListener;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.ui.activities.DirectlyPostImageActivity;
import com.norvanor.ui.dialogs.BottomSheetDialogs;
import com.norvanor.util.briroto.BrirotoTicketStore;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.imagepicker.ImagePickerActivity;
import com.mod.libs.App;
import com.mod.libs.TTR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.Bidi;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Common UI utility methods.
 *
 */
public final class UiUtils
{
    /**
     * 30 000 milliseconds, derived with TimeUnit rather than written as a literal; it suits the
     * timeoutMillis argument of isSplashTimedOut.
     */
    public static final long DEFAULT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);
    /**
     * Weakly holds the last toast shown with tracking, so this class does not keep a toast or its
     * inflated view alive. dismissTransientMessages cancels and clears it, and releaseMemory drops
     * the holder once the referent is gone. Untracked toasts from showTransientToast and
     * showCenteredToast do not replace it.
     */
    private static WeakReference<Toast> toastRef;
    /**
     * Set by showSnackbar for every snackbar it builds and read straight after by the public
     * snackbar methods, which show it. It is held weakly so that a dismissed snackbar and the
     * activity views it is attached to can be collected.
     */
    private static WeakReference<Snackbar> snackbarRef;
    /**
     * Declared volatile because it is assigned on the calling thread in scheduleSoundFileCopy but
     * reset to null inside run() on the executor thread, and the next call's null check must see
     * that reset.
     */
    private static volatile Runnable soundCopyTask;     // Pending sound file copy task; null when none is scheduled.

    /**
     * Copies the picked gallery image to the temporary picture file and points the intent at the copy.
     *
     * @return the data Uri of the intent
     */
    public static Uri copyGalleryImageToTemp(Intent intent, Uri resultUri)
    {
        // Copy the image to the application specific temporary location.
        String strImageFilePath = App.GetGalleryFileName(intent);
        TTR.CopyFile(strImageFilePath, App.GetTempPicFile());

        // The resultUri argument is overwritten here. The returned Uri is therefore the file Uri
        // of the temporary picture path, whatever the caller passed in, and the intent is changed
        // to carry that same Uri.
        File imgFileTmp = new File(App.GetTempPicFile());
        resultUri = Uri.fromFile(imgFileTmp);
        intent.setData(resultUri);

        if (intent != null && intent.getData() != null) {
            resultUri = intent.getData();
        }

        if (resultUri == null) {
            Logger.warn("getImageUri result is null");
        }
        return resultUri;
    }

    /**
     * Reads the whole raw resource into one string in 1024-byte chunks, decoding each chunk with
     * the platform default charset. An IOException from opening or reading reaches the caller
     * through the throws clause.
     */
    public static String readRawResource(Context context, int resourceId)throws IOException {
        InputStream resourceInputStream = null;
        String result = "";

        byte[] buffer = new byte[1024];
        StringBuilder sb = new StringBuilder();

        // openRawResource throws Resources.NotFoundException, an unchecked exception, when the id
        // names no resource, so that case is not covered by the declared IOException.
        resourceInputStream = context.getResources().openRawResource(resourceId);
        int read;
        while ((read = resourceInputStream.read(buffer)) != -1) {
            sb.append(new String(buffer, 0, read));
        }

        resourceInputStream.close();
        result = sb.toString();

        return result;
    }

    /**
     * Tells whether or not Honeycomb or later is currently running.
     *
     * @return <code>true</code> if the device is running at least
     * Honeycomb, <code>false</code> otherwise
     */
    public static boolean isHoneycombOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Tells whether or not Honeycomb MR1 or later is currently running.
     *
     * @return <code>true</code> if the device is running at least
     * Honeycomb MR1, <code>false</code> otherwise
     */
    public static boolean isHoneycombMr1OrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * Tells whether or not Jelly Bean MR1 or later is currently running.
     *
     * @return <code>true</code> if the device is running at least
     * Jelly Bean MR1, <code>false</code> otherwise
     */
    public static boolean isJellyBeanMr1OrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Tells whether or not Jelly Bean MR2 or later is currently running.
     *
     * @return <code>true</code> if the device is running at least
     * Jelly Bean MR2, <code>false</code> otherwise
     */
    public static boolean isJellyBeanMr2OrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Tells whether or not we're running at most Jelly Bean.
     *
     * @return <code>true</code> if the device is running at most Jelly Bean,
     * <code>false</code> otherwise
     */
    public static boolean isAtMostJellyBean()
    {
        // Inclusive bound: on API 16 itself this returns true, as does isJellyBeanOrLater, whereas
        // isBeforeJellyBean excludes API 16.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isAtMostKitKat()
    {
        // Inclusive like isAtMostJellyBean: on API 19 both this and isKitKatOrLater return true.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Tells whether or not Jelly Bean or later is currently running.
     *
     * @return <code>true</code> if the device is running at least
     * Jelly Bean, <code>false</code> otherwise
     */
    public static boolean isJellyBeanOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isKitKatOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLollipopMr1OrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isMarshmallowOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isXiaomiDevice()
    {
        // Exact case-insensitive match on Build.MANUFACTURER. Putting the literal first means a
        // null field gives false instead of a NullPointerException.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isNougatOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /*
     * Tells whether or not Lower than Jelly Bean is currently running.
     *
     * @return <code>true</code> if the device is running below
     * Jelly Bean, <code>false</code> otherwise
     */
    public static boolean isBeforeJellyBean()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isManufacturerMatchA()
    {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        return manufacturer.contains("");
    }

    public static boolean isManufacturerMatchB()
    {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        return manufacturer.contains("");
    }

    public static boolean isSamsungDeviceVariant()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer.toLowerCase(Locale.ENGLISH).contains("samsung") && model.toLowerCase(Locale.ENGLISH).contains("");
    }

    public static boolean isSamsungDeviceVariantAlt()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer.toLowerCase(Locale.ENGLISH).contains("samsung") && model.toLowerCase(Locale.ENGLISH).contains("");
    }

    public static boolean isOppoDevice()
    {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer.toLowerCase(Locale.ENGLISH).contains("oppo");
    }

    public static int signum(long r)
    {
        // Maps any long to -1, 0 or 1 by its sign: -5 gives -1, 0 gives 0, and 42 gives 1.
        return (( r < 0L ) ? -1 : (( r > 0L ) ? 1 : 0));
    }

    /**
     * Passing -1 for gravity and both offsets keeps the system toast position, because
     * showToastInternal calls setGravity only when one of them is positive. The toast is tracked,
     * so a later message cancels it.
     */
    public static void showToast(Context context, String sMessage)
    {
        showToastInternal(context, sMessage, null, -1, -1, -1, Toast.LENGTH_LONG, true);
    }

    /**
     * Transient toasts do not keep a reference. This is useful for
     * toasts that don't really need to be cancelled and can be ignored.
     */
    public static void showTransientToast(Context context, String sMessage)
    {
        // Even though this toast is untracked, the call still dismisses the currently tracked
        // toast and snackbar first, since showToastInternal starts with dismissTransientMessages.
        // Only this toast itself escapes later dismissal.
        showToastInternal(context, sMessage, null, -1, -1, -1, Toast.LENGTH_LONG, false);
    }

    public static void showCenteredToast(Context context, String sMessage)
    {
        // Gravity.CENTER is positive, so setGravity runs with offsets of -1 passed through
        // unchanged. Like the transient variant, this toast is not tracked.
        showToastInternal(context, sMessage, null, Gravity.CENTER, -1, -1, Toast.LENGTH_LONG, false);
    }

    public static void showToastWithDuration(Context context, String sMessage, final int duration)
    {
        showToastInternal(context, sMessage, null, -1, -1, -1, duration, true);
    }

    public static void showToastWithAppContext(String sMessage)
    {
        // Uses the application instance from Alaskaki.getInstance() as the context, for callers
        // that hold no Context.
        showToastInternal(Alaskaki.getInstance(), sMessage, null, -1, -1, -1, Toast.LENGTH_LONG, true);
    }

    public static void showToastFromResource(final int resourceId)
    {
        showToastInternal(Alaskaki.getInstance(), Alaskaki.getInstance().getString(resourceId), null, -1, -1, -1, Toast.LENGTH_LONG, true);
    }

    public static void showTwoPartToast(final int msgResId, final int titleResId)
    {
        // The first resource id supplies the main label and the second the title.
        // showToastInternal makes the title visible because a non-null title is passed.
        showToastInternal(Alaskaki.getInstance(), Alaskaki.getInstance().getString(msgResId),
                          Alaskaki.getInstance().getString(titleResId), -1, -1, -1, Toast.LENGTH_LONG, true);
    }

    public static void showToastAtPosition(Context context, String message, int gravity, int xOffset, int yOffset, final int duration)
    {
        // Offsets and gravity take effect only if at least one of the three is positive. Passing
        // gravity 0 with zero offsets leaves the default position.
        showToastInternal(context, message, null, gravity, xOffset, yOffset, duration, true);
    }

    /**
     * Every toast variant except showAutoCancelToast comes through here, and the order matters.
     * Earlier tracked messages are dismissed first, then the custom layout is filled in,
     * positioned and shown. When trackReference is true, the toast is finally stored in toastRef
     * so the next message can cancel it.
     */
    private static void showToastInternal(Context context, String sMessage, String sTitle, int gravity, int xOffset, int yOffset, int duration, boolean trackReference)
    {
        // Clear any existing transient message
        dismissTransientMessages();

        // The application context is used for the toast and for inflation, so neither holds the
        // caller's activity after it finishes. The context argument itself must be non-null.
        final Context appContext = context.getApplicationContext();
        final Toast toast = new Toast(appContext);
        // Inflated with no parent, so the root takes no layout parameters from a container; the
        // toast hosts it through setView below.
        final View view = LayoutInflater.from(appContext).inflate(R.layout.view_custom_toast, null, false);

        // Update the title when needed
        if (sTitle != null) {
            // The title view becomes visible only when a title is given. Without one, it keeps
            // whatever visibility the layout declares.
            TextView title = (TextView) view.findViewById(R.id.view_custom_toast_title);
            title.setText(sTitle);
            title.setVisibility(View.VISIBLE);
        }

        // Initialize the main message
        TextView label = (TextView) view.findViewById(R.id.view_custom_toast_label);
        label.setText(sMessage);

        toast.setDuration(duration);
        // Worked case: the default callers pass -1, -1, -1, none of which is positive, so the
        // system default position stays. showCenteredToast passes Gravity.CENTER with -1 offsets,
        // so the test passes and setGravity receives those -1 offsets as they are.
        if ((xOffset > 0) || (yOffset > 0) || (gravity > 0)) {
            toast.setGravity(gravity, xOffset, yOffset);
        }

        // Set the view to be shown with the toast before show it
        toast.setView(view);
        toast.show();

        // When false, toastRef is left as it was. dismissTransientMessages at the top has already
        // cleared it if it still held a toast.
        if (trackReference) {
            toastRef = new WeakReference<Toast>(toast);
        }
    }

    /**
     * Shows the same custom layout without a title, then cancels it after one second even though
     * the duration is LENGTH_LONG. It is tracked, so a newer message can cancel it sooner.
     */
    public static void showAutoCancelToast(final Context context, final String sMessage)
    {
        // Clear any existing transient message
        dismissTransientMessages();

        final Context appContext = context.getApplicationContext();
        final Toast toast = new Toast(appContext);
        final View view = LayoutInflater.from(appContext).inflate(R.layout.view_custom_toast, null, false);

        // Initialize the main message
        TextView label = (TextView) view.findViewById(R.id.view_custom_toast_label);
        label.setText(sMessage);

        toast.setDuration(Toast.LENGTH_LONG);

        // Set the view to be shown with the toast before show it
        toast.setView(view);
        toast.show();

        // new Handler() binds to the looper of the calling thread, so this method needs a thread
        // with a Looper, normally the main thread; otherwise the constructor throws. The posted
        // runnable keeps a strong reference to the toast until it runs 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 1000);

        // Tracked like the default toasts, so a new message shown within that second cancels this
        // one first.
        toastRef = new WeakReference<Toast>(toast);
    }

    /**
     * Does nothing when the activity is null or finishing, or when no view has focus, because both
     * calls need the focused view. restartInput then makes the input method open a fresh
     * connection to that view.
     */
    public static void showSoftKeyboard(Activity a)
    {
        if (a != null && !a.isFinishing()) {
            View focusView = a.getCurrentFocus();
            if (null != focusView) {
                InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(focusView, 0);
                imm.restartInput(focusView);
            }
        }
    }

    public static void hideSoftKeyboard(Activity a)
    {
        // Keeps focus on the view; hideSoftKeyboardAndClearFocus with true drops the focus as
        // well.
        hideSoftKeyboardAndClearFocus(a, false);
    }

    /**
     * Checks whether a hardware keyboard is present and not hidden.
     *
     * @return true if a keyboard is available and not hidden
     */
    public static boolean hasSoftKeyboard(Context c)
    {
        // Reads the configuration's hardware keyboard fields. Example: a configuration reporting
        // KEYBOARD_QWERTY with HARDKEYBOARDHIDDEN_NO gives true, while one reporting
        // KEYBOARD_NOKEYS gives false whatever the hidden flag says.
        return (c.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS)
               && (c.getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES);
    }

    /**
     *
     * We should not default to using the soft keyboard, and will request textbox focus if either a hard keyboard is enabled, or the user has originated the focus request.
     *
     * @param c mandatory, the Context from which to form the user config policy
     * @param et optional EditText, the consumer of the focus request
     * @param userOriginated true if user gesture originated the focus request
     * @return true if the focus request was issued
     */
    public static boolean requestFocusIfAllowed(Context c, TextView et, boolean userOriginated)
    {
        boolean r = false;
        // Focus is requested when any of three things holds: the setup config asks for the
        // keyboard on entering a conversation, the request came from a user gesture, or
        // hasSoftKeyboard reports a keyboard. The config is read before the view is checked. A
        // null view gives false, and so does requestFocus when the view cannot take focus.
        boolean isKeyboardEnabled = Alaskaki.getSetupConfig().isKeyboardAlwaysShownOnEnterConversation();
        if (et != null && (isKeyboardEnabled || userOriginated || hasSoftKeyboard(c))) {
            r = et.requestFocus();
        }
        return r;
    }

    public static void hideSoftKeyboardAndClearFocus(Activity a, boolean clearViewFocus)
    {
        // A no-op for a null or finishing activity, or when nothing has focus, so a keyboard
        // opened for a view that has already lost focus is not hidden here. restartInput resets
        // the input method's connection to the view before hiding. Clearing focus comes last, and
        // only on request.
        if (a != null && !a.isFinishing()) {
            InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusView = a.getCurrentFocus();
            if (null != focusView) {
                imm.restartInput(focusView);
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                if (clearViewFocus) {
                    focusView.clearFocus();
                }
            }
        }
    }


    /**
     * Inverted result. It returns true when condition was false, after logging logObject as JSON
     * and finishing the activity (finishing is skipped if the activity is null), and false when
     * condition holds. Example: finishIfFalse(a, extras != null, info) with null extras logs,
     * finishes a and returns true, so the caller can return at once.
     */
    public static boolean finishIfFalse(Activity a, boolean condition, Object logObject)
    {
        if (!condition) {
            // Log this from here and set the result to indicate it was logged
            Logger.logJson(logObject);
            condition = true;
            // Finish this activity
            if (a != null) {
                a.finish();
            }
        } else {
            condition = false;
        }
        return condition;
    }

    /**
     * Logs the given object when the condition is false, without finishing anything.
     *
     * @return true if the condition was false and the object was logged
     */
    public static boolean checkCondition(boolean condition, Object logObject)
    {
        // Same inversion as finishIfFalse, without finishing: true means the check failed and
        // logObject was logged.
        if (!condition) {
            // The check failed, log it, but do not finish
            Logger.logJson(logObject);
            condition = true;
        } else {
            condition = false;
        }
        return condition;
    }

    /**
     * True when the package manager lists at least one activity for the intent. A null context,
     * null intent or null package manager gives false without querying.
     */
    public static boolean isIntentResolvable(Context context, Intent intent)
    {
        boolean result = false;
        PackageManager packageManager = null;
        List<ResolveInfo> list = null;
        if (context != null) {
            if (intent != null) {
                packageManager = context.getPackageManager();
                if (packageManager != null) {
                    list = packageManager.queryIntentActivities(intent, 0);
                    if (list.size() > 0) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Get the current orientation of the screen based on the current activity and adjusted if the screen
     * size is square-ish.
     */
    public static int getScreenOrientation(Activity activity)
    {
        // Works out the natural orientation from the current rotation and the display metrics. If
        // the long side matches the rotation (taller than wide at 0 or 180 degrees, wider than
        // tall at 90 or 270), the device is treated as naturally portrait and the first switch
        // applies. Otherwise, the second switch shifts every mapping by a quarter turn.
        int orientation;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
             (height > width)) ||
            ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
             && (width > height))) {
            // Phone case: rotation 90 with metrics of 1920 by 1080 is wider than tall, so this
            // switch runs and yields LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    // Reached only for a rotation value outside the four Surface constants.
                    Logger.error("Unknown screen orientation. Defaulting to portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // Naturally wide or square case: a display 1280 wide and 800 high at rotation 0 fails
            // both tests and gets LANDSCAPE, and at rotation 90 it reports 800 by 1280 and gets
            // PORTRAIT. A square display never satisfies the strict inequalities, so it always
            // lands here.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Logger.error("Unknown screen orientation. Defaulting to landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return orientation;
    }

    /**
     * Check to see if the display is square.
     *
     * @param activity The activity for which this check is to be made.
     * @return <code>true</code> if the real display width equals its height,
     * <code>false</code> otherwise.
     */
    public static boolean isSquareScreen(final Activity activity)
    {
        // Uses getRealSize, which includes areas taken by system bars, so a 1440 by 1440 panel
        // counts as square even when the app window is smaller. Below API 20 the check is skipped
        // and false is returned.
        boolean isSquarePortrait = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            final Point size = new Point();
            display.getRealSize(size);

            isSquarePortrait = size.x == size.y;
        }

        return isSquarePortrait;
    }

    /**
     * Exceptions from setPrimaryClip are logged as warnings and swallowed, so the caller gets no
     * sign that the copy failed. inContext must be non-null for the service lookup.
     */
    public static void setClipboardData(Context inContext, ClipData inData)
    {
        // Get the primary clipboard copy manager
        ClipboardManager clipboard = (ClipboardManager) inContext.getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            clipboard.setPrimaryClip(inData);
        } catch (Exception e) {
            Logger.warn(e, "Known issue with Android 4.3 when multiple clipboard observing applications installed issue report: https://code.google.com/p/android/issues/detail?id=58043");
        }
    }

    /**
     * Splits the seconds into hours, minutes within the hour and seconds within the minute. Worked
     * case: 3725 gives hour 1, then toMinutes gives 62, minus 60 leaves minute 2, and second is
     * 3725 minus 62 times 60, which is 5. From one hour up, three values are formatted; below one
     * hour, only minutes and seconds are.
     */
    public static String formatDuration(long timeInSeconds)
    {
        long hour = TimeUnit.SECONDS.toHours(timeInSeconds);
        long minute = TimeUnit.SECONDS.toMinutes(timeInSeconds);
        minute = minute - TimeUnit.HOURS.toMinutes(hour);
        long second = timeInSeconds - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(timeInSeconds));

        if (hour >= 1) {
            return String.format(Locale.getDefault(), "", hour, minute, second);
        } else {
            return String.format(Locale.getDefault(), "", minute, second);
        }
    }

    /**
     * Same split, starting from milliseconds; the truncating conversions drop any remainder below
     * a second. Worked case: 3 725 400 ms gives hour 1, minute 2 and second 3725 minus 3720, which
     * is 5, with the 400 ms lost.
     */
    public static String formatDurationMillis(long timeInMillis)
    {
        long hour = TimeUnit.MILLISECONDS.toHours(timeInMillis);
        long minute = TimeUnit.MILLISECONDS.toMinutes(timeInMillis);
        minute = minute - TimeUnit.HOURS.toMinutes(hour);
        long second = TimeUnit.MILLISECONDS.toSeconds(timeInMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillis));

        if (hour >= 1) {
            return String.format(Locale.getDefault(), "", hour, minute, second);
        } else {
            return String.format(Locale.getDefault(), "", minute, second);
        }
    }

    /**
     * Reads the layout direction of the application's current configuration. Below API 17, which
     * added getLayoutDirection, it reports false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isRtlLayout()
    {
        boolean isRTL = false;
        if (isJellyBeanMr1OrLater()) {
            Configuration configuration = Alaskaki.getInstance().getApplicationContext().getResources().getConfiguration();
            if (configuration != null) {
                isRTL = (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
            }
        }
        return isRTL;
    }

    /**
     * Only ever sets LTR, and only when the app configuration is RTL; nothing here restores the
     * previous direction.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void forceLtrTabLayout(BbmTablayout tabLayout)
    {
        if (isRtlLayout()) {
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    public static boolean isDefaultLocaleRtl()
    {
        // Feeds the default locale's display name, written in the default locale's language, to
        // the bidirectional check. The answer therefore depends on whether that name contains
        // right-to-left characters, not on the layout direction.
        return isRtlLanguage(Locale.getDefault().getDisplayName());
    }

    public static boolean isRtlLanguage(String languageName)
    {
        // A Bidi run over the text with a left-to-right base reports isLeftToRight only when all
        // of it is left-to-right. Any right-to-left character, even one inside Latin text,
        // therefore makes this return true.
        return !(new Bidi(languageName, Bidi.DIRECTION_LEFT_TO_RIGHT).isLeftToRight());
    }

    /**
     * True on a MIUI build, which names its UI version in the ro.miui.ui.version.name property.
     */
    public static boolean isMiui()
    {
        // Reads the system property by reflection on the hidden SystemProperties class, whose get
        // returns an empty string when the property is unset. An empty or null value and any
        // reflection failure all give false.
        try {
            Object name = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return name != null && !name.toString().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isRtlConfiguration(Configuration config)
    {
        // From API 17, either the locale check or the configuration's layout direction is enough;
        // below API 17, only the locale check is available.
        final boolean rtl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rtl = isDefaultLocaleRtl() || (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        } else {
            rtl = isDefaultLocaleRtl();
        }
        return rtl;
    }

    /**
     * Builds the intent used to pick from the device gallery. When isManufacturerMatchB holds, the
     * ALWAYS_FINISH_ACTIVITIES system setting is read, where 1 means enabled, and in that case a
     * bare GET_CONTENT intent with no type replaces PICK. In every other case the PICK intent on
     * the external images table is returned.
     */
    private static Intent createGalleryIntent(final Activity activity) {
        Intent intent;
        // On matching devices with "always finish activities" enabled, use a get-content intent instead of pick.
        if (UiUtils.isManufacturerMatchB()) {
            boolean finishActivities = Settings.System.getInt(activity.getApplicationContext().getContentResolver(),
                                                              Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) == 1;
            if (finishActivities) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        return intent;
    }

    /**
     * Lets the user pick one picture: the app's own image picker answers under pickerRequestCode,
     * and where it cannot start, the system gallery answers under galleryRequestCode.
     */
    public static void pickPicture(final Activity activity, final int galleryRequestCode, final int pickerRequestCode) {
        // The in-app picker is tried first, and the system gallery is used only when the picker
        // cannot be started, so onActivityResult must handle both request codes.
        try {
            activity.startActivityForResult(createImagePickerIntent(activity), pickerRequestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(createGalleryIntent(activity), galleryRequestCode);
        }
    }

    /**
     * Explicit intent for this app's picker, with no extras; launchInAppImagePicker, by contrast,
     * asks for single selection.
     */
    public static Intent createImagePickerIntent(final Activity activity) {
        return new Intent(activity, ImagePickerActivity.class);
    }

    public static boolean hasCameraFeature(final Context context) {
        final PackageManager manager = context.getPackageManager();
        // A null package manager is treated as having a camera, so the result is true.
        // FEATURE_CAMERA describes a camera facing away from the screen.
        return manager == null || manager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static Uri startImageCapture(final Activity activity, final int requestCode) {
        Uri imageUri = null;
        // Returns null and starts nothing when the activity is null, the request code is negative
        // or the permission check fails. Otherwise the returned Uri is the output target passed in
        // EXTRA_OUTPUT, which the caller keeps to find the photo, because the camera writes there.
        // The Uri is returned even when no camera app was found and the error was only logged.
        if (activity != null && requestCode >= 0 && PermissionUtils.checkCameraPermission(activity)) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            imageUri = ImageUtil.getUriFromPath("image/jpeg");
            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);

            try {
                activity.startActivityForResult(cameraIntent, requestCode);
            } catch (ActivityNotFoundException e) {
                Logger.error(e);
            }
        }

        return imageUri;
    }

    public static Uri startVideoCapture(final Activity activity, final int requestCode) {
        Uri videoUri = null;
        // Mirrors startImageCapture for video, using the video permission check and an output Uri
        // from MediaFileUtils.createVideoUri.
        if (activity != null && requestCode >= 0 && PermissionUtils.checkVideoPermission(activity)) {
            Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            videoUri = MediaFileUtils.createVideoUri();
            videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

            try {
                activity.startActivityForResult(videoIntent, requestCode);
            } catch (ActivityNotFoundException e) {
                Logger.error(e);
            }
        }

        return videoUri;
    }

    public static Uri startImageCaptureWithFallback(final Activity activity, final int requestCode) {
        Uri imageUri = null;
        if (activity != null && requestCode >= 0 && PermissionUtils.checkCameraPermission(activity)) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Provide a new media store entry as the output of the camera; fall back to a generated file Uri on failure.
            try {
                // Inserting an empty row into the external images table reserves a content Uri for
                // the camera to write into. Any exception here abandons this path and falls back
                // to startImageCapture, which checks the permission again and uses its own output
                // Uri.
                imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            } catch (Exception e) {
                Logger.error(e, "exception while inserting an image capture by camera");
                return startImageCapture(activity, requestCode);
            }

            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
            try {
                activity.startActivityForResult(cameraIntent, requestCode);
            } catch (ActivityNotFoundException anfe) {
                Logger.error(anfe);
            }
        }

        return imageUri;
    }

    /**
     * The locale as a language tag, as an Accept-Language header carries it (for example en-US).
     */
    public static String forLocale(Locale locale) {
        // For example, Locale.US gives en-US, while a locale with an empty language yields und,
        // the undetermined tag.
        return locale.toLanguageTag();
    }

    /**
     * Names this client to the services it calls: package, version name and Android release.
     */
    public static String forContext(Context context) {
        // Yields the package name, a slash, the version name, then the Android release in
        // brackets, for example com.example.app/2.4.1 (Android 9). If the package lookup fails,
        // the error is logged and the version part is left empty.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static String getIso3LanguageSafe(Locale locale) {
        String iso3Language = "";
        try {
            // getISO3Language throws MissingResourceException when no three-letter code exists;
            // that and any other exception leave the empty result. Locale.ENGLISH gives eng.
            iso3Language = locale.getISO3Language();
        } catch (Exception e) {
            // ignore exception
        }

        return iso3Language;
    }

    /**
     * Converts a dp value to the corresponding pixels value
     * on the current device.
     *
     * @param context The context to get the display metrics from
     * @param dp      A dp value to be converted
     * @return The value of the pixels of the specified dp for
     *         the device.
     */
    public static int dpToPx(final Context context, final int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. Worked
        // cases: density 2.625 with 16 dp gives 42.0 plus 0.5, so 42; with 15 dp it gives 39.375
        // plus 0.5, so 39; density 1.5 with 3 dp gives 4.5 plus 0.5, so 5.
        return (int) (density * dp + 0.5f);
    }

    /**
     * Verifies whether the specified editext is blank or not.
     *
     * @param et The edittext on the UI
     * @return true if the edittext is blank otherwise false.
     */
    public static boolean isBlankText(EditText et) {
        // A null EditText counts as blank. The text is trimmed first, so a field holding only
        // spaces is blank too.
        return et != null ? StringUtils.isEmpty(et.getText().toString().trim())
               : true;
    }

    /**
     * There are three outcomes. Without recall entitlement, the entitlement dialog opens and false
     * is returned. With entitlement, lock and mpcCheck both false show the not-supported snackbar
     * and return false; lock true with mpcCheck false shows the other not-supported snackbar but
     * still returns true; and mpcCheck true returns true with no message.
     */
    public static boolean handleRecallMessage(Activity activity, boolean lock, boolean mpcCheck) {
        if (!Alaskaki.getDataModel().recallEntitlement.get().entitled) {
            // Show the entitlement dialog for editing when there is no entitlement.
            Passphrases.showEntitlementDialog(activity, BbmdsModel.FeatureKey.EDIT);
            return false;
        } else if (!mpcCheck && !lock) {
            final String msg = Alaskaki.getInstance().getString(R.string.message_recall_toast_not_supported);
            showSnackbarWithDuration(activity, msg, Snackbar.LENGTH_LONG);
            return false;
        } else if (!mpcCheck) {
            final String msg = Alaskaki.getInstance().getString(R.string.message_recall_toast_not_supported_mpc);
            showSnackbarWithDuration(activity, msg, Snackbar.LENGTH_LONG);
        }
        return true;
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument. The message
     * resource is parsed as HTML; the dialog is only created here, and the caller shows it.
     */
    public static AlertDialog createRecallConfirmDialog(Activity activity, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity, R.style.BBMAppTheme_dialog)
                   .setTitle(R.string.context_menu_recall_message)
                   .setMessage(Html.fromHtml(activity.getResources().getString(R.string.message_retract_info)))
                   .setNegativeButton(R.string.cancel_narrowbutton, listener)
                   .setPositiveButton(R.string.positive_btn_delete_retract_confirmation, listener)
                   .create();
    }

    /**
     * Built the same way as the recall dialog, with delete texts; the caller shows it.
     */
    public static AlertDialog createDeleteConfirmDialog(Activity activity, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity, R.style.BBMAppTheme_dialog)
                   .setTitle(R.string.context_menu_delete_message)
                   .setMessage(Html.fromHtml(activity.getResources().getString(R.string.message_delete_info)))
                   .setNegativeButton(R.string.cancel_narrowbutton, listener)
                   .setPositiveButton(R.string.delete, listener)
                   .create();
    }

    /**
     * Has no title, only the shortened-message text, with cancel and continue buttons sharing the
     * listener.
     */
    public static AlertDialog createShortenedMessageDialog(Activity activity, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity, R.style.BBMAppTheme_dialog)
                   .setMessage(R.string.message_shortened)
                   .setNegativeButton(R.string.cancel_narrowbutton, listener)
                   .setPositiveButton(R.string.button_continue, listener)
                   .create();
    }

    /**
     * Incoming messages give false. Outgoing messages of the five listed types give true at once.
     * Any other outgoing message is retractable when its text context resolves to one of the
     * listed rich content types, or when ConversationText.hasEphemeralContent reports true.
     */
    public static boolean canRetractMessage(Message msg) {
        boolean lock = false;
        // check type to message allow to retract
        if (!msg.incoming) {
            if (msg.type == Message.MessageType.Text || msg.type == Message.MessageType.Sticker
                    || msg.type == Message.MessageType.PictureTransfer
                    || msg.type == Message.MessageType.ChannelInvitation
                    || msg.type == Message.MessageType.FileTransfer) {
                lock = true;
            } else {
                boolean isFeatureAllow = false;
                if (msg != null && !TextUtils.isEmpty(msg.textMessageContextId)) {
                    Alaskaki.getAppModel();
                    RichContent rc = Alaskaki.getDataModel().getTextMessageContext(msg.textMessageContextId);
                    // Rich content with status MAYBE is not allowed. For any other status the type
                    // decides, and types outside the case list leave isFeatureAllow false.
                    if (rc.status != TriState.MAYBE) {
                        switch (rc.type) {
                            case PersonalMessage:
                            case DisplayName:
                            case Avatar:
                            case NowPlayingMessage:
                            case SharedUrl:
                            case PartnerAppContent:
                            case RealtimeLocationRequest:
                            case RealtimeLocation:
                            case Video:
                            case SharedChannelPost:
                            case SharedPhoto:
                            case LargeMessage:
                            case Quote:
                            case AssetImage:
                                isFeatureAllow = true;
                                break;
                        }
                    }
                }
                lock = isFeatureAllow || ConversationText.hasEphemeralContent(msg);
            }
        }
        return lock;
    }

    public static boolean isMessageRecallable(com.norvanor.group.GroupMessage msg) {
        // Group variant: only outgoing messages in the Available state, of one of the seven listed
        // types, qualify.
        return !msg.incoming && msg.state == com.norvanor.group.GroupMessage.MessageState.Available
                && (msg.type == com.norvanor.group.GroupMessage.MessageType.Text
                || msg.type == com.norvanor.group.GroupMessage.MessageType.Sticker
                || msg.type == com.norvanor.group.GroupMessage.MessageType.Photo
                || msg.type == com.norvanor.group.GroupMessage.MessageType.SharedUrl
                || msg.type == com.norvanor.group.GroupMessage.MessageType.Quote
                || msg.type == com.norvanor.group.GroupMessage.MessageType.Video
                || msg.type == com.norvanor.group.GroupMessage.MessageType.AssetImage);
    }

    /**
     * Sends a recallMessage request built from conversationPin and the message id. Before that, an
     * outgoing real-time location message whose content status is YES has its location sharing
     * ended, if the location helper holds an outgoing token for that pin and a matching ticket.
     */
    public static void retractMessage(Message msg, final String conversationPin) {
        if (msg.type == Message.MessageType.TextWithContext) {
            Alaskaki.getAppModel();
            final RichContent richContent = Alaskaki.getDataModel().getTextMessageContext(msg.textMessageContextId);
            if (richContent.status == TriState.YES && richContent.type == RichContent.ContentType.RealtimeLocation) {
                if (!TextUtils.isEmpty(conversationPin)) {
                    final BrirotoTicketStore locationHelper = BrirotoManager.getInstance().locationHelper;
                    if (locationHelper != null && !TextUtils.isEmpty(conversationPin)
                            && locationHelper.hasOutgoingToken(conversationPin)) {
                        final String token = locationHelper.getOutgoingToken(conversationPin);
                        if (!TextUtils.isEmpty(token)) {
                            final af ticket = locationHelper.getTicket(token);
                            // The ticket and briroto calls run only when getTicket returns a
                            // non-null object whose i() is true. A missing helper, token or ticket
                            // skips them without error.
                            if (ticket != null && ticket.i()) {
                                ticket.x();
                                BrirotoManager.getInstance().briroto.w().c();
                                Logger.info("Terminate briroto successfully");
                            }
                        }
                    }
                }
            }
        }
        // The retract request is sent even if ending the location sharing did not happen
        Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.recallMessage(conversationPin, msg.id));
        // The recall is recorded with the event tracker after the request has been sent.
        Alaskaki.getEventTracker().recordMessageRecall(msg);
    }


    /**
     * Only msg.messageKey is used from the message. The localized placeholder body and the group
     * id go into the groupMessageRecall request sent through the UI models.
     */
    public static void insertRecalledPlaceholder(com.norvanor.group.GroupMessage msg, String groupId) {
        String msgBody = Alaskaki.getInstance().getString(R.string.conversation_message_recalled);
        Alaskaki.getAppModel();
        Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupMessageRecall(msgBody, groupId, msg.messageKey));
    }

    /**
     * Builds a snackbar and stores it in snackbarRef without showing it; the public methods do the
     * showing. It anchors on the view with id container when the layout has one, and otherwise on
     * the window content view. For a null or finishing activity, only an error is logged and
     * snackbarRef is left as it was. Unlike the toast path, earlier tracked messages are not
     * dismissed here.
     */
    private static void showSnackbar(final Activity a, final String sMessage, final int length) {
        if (a != null && !a.isFinishing()) {
            View container = a.findViewById(R.id.container);
            Snackbar snackbar = container != null ? Snackbar.make(container, sMessage, length)
                    : Snackbar.make(a.findViewById(android.R.id.content), sMessage, length);

            snackbarRef = new WeakReference<Snackbar>(snackbar);
        } else {
            Logger.error("Calling show snackbar from non-activity or finished activity.");
        }
    }

    public static void showSnackbarDefault(Activity a, String sMessage) {
        showSnackbarWithDuration(a, sMessage, Snackbar.LENGTH_SHORT);
    }

    /**
     * The snackbar is built first, then shown through the reference; the null checks cover a build
     * that did not happen.
     */
    public static void showSnackbarWithDuration(Activity a, String sMessage, final int length) {
        showSnackbar(a, sMessage, length);
        if (snackbarRef != null && snackbarRef.get() != null) {
            snackbarRef.get().show();
        }
    }

    /**
     * Makes Snackbar visible with action text and click listener. If actionString is blank, it shows only message label and hide action button
     *
     * NOTE: If actionString is empty, the click listener is set to null to avoid leaking the activity reference.
     */
    public static void showSnackbarWithAction(Activity a, String sMessage, String actionString, View.OnClickListener clickListner) {
        showSnackbar(a, sMessage, Snackbar.LENGTH_LONG);
        if (snackbarRef != null && snackbarRef.get() != null) {
            Snackbar snackBar = snackbarRef.get();
            // The action view is reached through the snackbar's first child, cast to
            // SnackbarContentLayout; if that child were another type, the cast would throw
            // ClassCastException.
            SnackbarContentLayout layout = (SnackbarContentLayout) ((android.view.ViewGroup) snackBar.getView()).getChildAt(0);
            TextView txtAction = layout.getActionView();

            // With an empty or null action string, the action view is hidden and clickListner goes
            // unused. Otherwise setAction installs both the text and the listener.
            if (TextUtils.isEmpty(actionString)) {
                txtAction.setVisibility(View.GONE);
                txtAction.setOnClickListener(null);     // Make sure to set to null not to leak activity because of anonymous clickListner
            } else {
                txtAction.setVisibility(View.VISIBLE);
                txtAction.setText(actionString);
                snackBar.setAction(actionString, clickListner);
            }
            snackbarRef.get().show();
        }
    }

    /**
     * Makes snackbar visible with a callback to notify events.
     *
     * @param a Activity that host the SnackBar.
     * @param sMessage message to show on the SnackBar
     * @param callback snackbar event callback
     */
    public static void showSnackbarWithCallback(Activity a, String sMessage, final Snackbar.Callback callback) {
        // Shown for LENGTH_LONG, with the callback attached before show, so the callback also
        // receives the shown event.
        showSnackbar(a, sMessage, Snackbar.LENGTH_LONG);
        if (snackbarRef != null && snackbarRef.get() != null) {
            Snackbar snackBar = snackbarRef.get();
            // Replace any previously attached callback with the new one.
            snackBar.setCallback(callback);
            snackbarRef.get().show();
        }
    }

    /***
     * Dismisses all tracked transient messages (toasts or snackbars) when called.
     */
    public static void dismissTransientMessages() {
        // clear() empties each reference but keeps the holder, so later checks see get() return
        // null, and releaseMemory then drops those holders. Toasts shown without tracking are not
        // reached.
        if (snackbarRef != null && snackbarRef.get() != null) {
            snackbarRef.get().dismiss();
            snackbarRef.clear();
        }

        if (toastRef != null && toastRef.get() != null) {
            toastRef.get().cancel();
            toastRef.clear();
        }
    }

    /**
     * Drops the holders of transient messages whose toast or snackbar has already been collected.
     */
    public static void releaseMemory() {
        // Holders cleared by dismissTransientMessages also qualify here, because clear() makes
        // get() return null.
        if (toastRef != null && toastRef.get() == null) {
            toastRef = null;
        }
        if (snackbarRef != null && snackbarRef.get() == null) {
            snackbarRef = null;
        }
    }

    /**
     * Log files can be dumped only where the app's log folder exists (ProblemReport lists it).
     */
    public static boolean isLogDumpSupported() {
        Alaskaki app = Alaskaki.getInstance();
        // Looks for a logs directory under the app's private files directory. A null application
        // instance, or a missing or non-directory path, gives false.
        return app != null && new java.io.File(app.getFilesDir(), "logs").isDirectory();
    }

    public static boolean isMainThread() {
        // Compares thread identity with the main looper's thread, so it can be called from any
        // thread.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * True, with the message logged, when the condition does not hold.
     */
    public static boolean checkFailed(boolean condition, String message) {
        // Inverted like checkCondition: true means the condition failed and message was logged at
        // error level.
        if (!condition) {
            Logger.error(message);
            return true;
        }
        return false;
    }

    /**
     * Material notifications (API 21 on) draw the small icon as a plain silhouette.
     */
    public static boolean isModernNotificationStyle() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Checks whether any active device admin is a profile owner app.
     *
     * @param context The context to get the device policy manager from
     * @return <code>true</code> if an active admin is a profile owner, otherwise <code>false</code>
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasProfileOwner(Context context) {
        // Returns true at the first active admin whose package is a profile owner. getActiveAdmins
        // returns null when no admin is active, which yields false, as does any API level below
        // 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            List<ComponentName> activeAdmins = dpm.getActiveAdmins();
            if (activeAdmins != null) {
                for (ComponentName admin : activeAdmins) {
                    if (dpm.isProfileOwnerApp(admin.getPackageName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean isBlackBerryDevice() {
        // Compares Build.BRAND, not Build.MANUFACTURER, case-insensitively with the literal.
        return "BlackBerry".equalsIgnoreCase(android.os.Build.BRAND);
    }

    /**
     * Schedules copying the raw sound files into the ringtones folder and registering them with the media store.
     */
    public static void scheduleSoundFileCopy(final Context context) {
        // Runs only with a non-null context, no copy pending and WRITE_EXTERNAL_STORAGE granted.
        // soundCopyTask is set before the task is handed to the executor and reset at the end of
        // run, so calls made while a copy is pending return without scheduling another.
        if (context != null && soundCopyTask == null && PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            soundCopyTask = new Runnable() {
                @Override
                public void run() {
                    // mkdir creates only the last path element, and its false result, for example
                    // when the folder already exists, is ignored. If the folder is still missing,
                    // the copies that follow fail and log.
                    File mRingToneFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_RINGTONES);
                    mRingToneFolder.mkdir();

                    final Resources resources = context.getResources();
                    String notificationPath = Environment.getExternalStorageDirectory() + File.separator
                            + Environment.DIRECTORY_RINGTONES + File.separator + "bbm_tone.wav";
                    // Runs before any copy. It reads the raw_files_already_copied preference with
                    // a default of true, so nothing is removed while the preference is unset; only
                    // an explicit false removes the old registration and file.
                    removeOldSoundRegistration(new File(notificationPath), context, notificationPath);

                    // Sets the copy mode: until raw_files_already_copied has been written as true,
                    // every file is deleted and recopied. Worked case: on a first run the
                    // preference is unset, so the default false makes overwrite true, all seven
                    // files are rewritten and the flag is stored. On later runs overwrite is
                    // false, so only missing files are copied, but each file is still registered
                    // with the media store again.
                    boolean overwriteExistingFiles = !Alaskaki.getDefaultPreferences().getBoolean("raw_files_already_copied", false);
                    // Seven sounds follow, each with its own target name and media store title.
                    // The incoming and outgoing call sounds are flagged as ringtones, the two
                    // notification sounds as notifications, and the two recording sounds have
                    // empty titles.
                    copyRawSoundFile(context, R.raw.bbm_notification, Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_RINGTONES + File.separator + "bbm_tone.wav", resources.getString(R.string.pref_sound_notification_bbm), false, true, overwriteExistingFiles);
                    copyRawSoundFile(context, R.raw.bbm_incoming_call, Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_RINGTONES + File.separator + "bbm_incoming_call.wav", "BBM Voice", true, false, overwriteExistingFiles);
                    copyRawSoundFile(context, R.raw.bbm_outgoing_call, Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_RINGTONES + File.separator + "bbm_outgoing_call.wav", "BBM Voice 1", true, false, overwriteExistingFiles);
                    copyRawSoundFile(context, R.raw.bbm_end_call, Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_RINGTONES + File.separator + "bbm_end_call.wav", "BBM Voice 2", false, false, overwriteExistingFiles);
                    copyRawSoundFile(context, R.raw.voice_recording_start, Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_RINGTONES + File.separator + "voice_recording_start.wav", "", false, false, overwriteExistingFiles);
                    copyRawSoundFile(context, R.raw.voice_recording_stop, Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_RINGTONES + File.separator + "voice_recording_stop.wav", "", false, false, overwriteExistingFiles);
                    copyRawSoundFile(context, R.raw.high_priority, Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_RINGTONES + File.separator + "high_priority.wav", resources.getString(R.string.pref_sound_notification_bbm_priority), false, true, overwriteExistingFiles);

                    // The flag is written after the overwrite pass; copy failures caught and
                    // logged inside copyRawSoundFile do not stop it being set.
                    if (overwriteExistingFiles) {
                        Alaskaki.getDefaultPreferences().edit().putBoolean("raw_files_already_copied", true).apply();
                    }
                    // Reset last, so a call arriving while run is still copying sees the task as
                    // pending.
                    soundCopyTask = null;
                }
            };
            // The copy runs on the application executor from Alaskaki, not on the calling thread,
            // and the runnable captures context for the whole run.
            Alaskaki.getInstance().getExecutor().execute(soundCopyTask);
        }
    }

    /**
     * Copies a raw sound resource to the given path (unless it already exists and is not to be overwritten)
     * and registers it with the media store.
     */
    private static void copyRawSoundFile(Context context, int resourceId, String path, String title,
                                         boolean isRingtone, boolean isNotification, boolean overwrite) {
        // Copies the resource to path, then registers the file in the media store with the given
        // title and flags. With overwrite, the old file is deleted first; without it, an existing
        // file is kept but still registered again.
        FileOutputStream outputStream = null;
        if (overwrite) {
            try {
                if (new File(path).delete()) {
                    Logger.debug("File deletion successful.");
                }
            } catch (Exception e) {
                Logger.debug("File deletion exception: ", e);
            }
        }

        InputStream inputStream = null;
        try {
            // Without overwrite, an existing file skips the copy; with overwrite, the copy runs
            // whatever the deletion above achieved.
            if (!new File(path).exists() || overwrite) {
                inputStream = context.getResources().openRawResource(resourceId);
                outputStream = new FileOutputStream(path);
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at the end of the stream and otherwise, with a 1024-byte buffer,
                // at least one byte. Testing for greater than zero therefore ends the loop at the
                // same point as testing for -1.
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
            }
        } catch (IOException | IllegalArgumentException | Resources.NotFoundException e) {
            // A failed copy returns before registration, so no media store row is written for it;
            // the finally block still closes both streams.
            Logger.error("File copy failed.", e);
            return;
        } finally {
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(outputStream);
        }

        ContentValues values = new ContentValues();
        // Raw media store column names: the file path, the title, a generic audio MIME type and
        // four kind flags, of which only ringtone and notification vary.
        values.put("_data", path);
        values.put("title", title);
        values.put("mime_type", "audio/*");
        values.put("is_ringtone", isRingtone);
        values.put("is_notification", isNotification);
        values.put("is_alarm", false);
        values.put("is_music", false);

        // getContentUriForPath picks the external audio table when the path lies on external
        // storage, and the internal one otherwise.
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
        ContentResolver contentResolver = context.getContentResolver();
        // Any earlier row for the same path is deleted before inserting, so repeated runs leave
        // one registration per file rather than duplicates. A failure in either step is logged and
        // does not stop the other.
        String where = "_data=\"" + path + "\"";
        try {
            contentResolver.delete(contentUri, where, null);
        } catch (Exception e) {
            Logger.debug("Registration removal failed.", e);
        }
        try {
            contentResolver.insert(contentUri, values);
        } catch (Exception e) {
            Logger.warn("Failed to register sound %s: %s", title, e.toString());
        }
    }

    /**
     * Removes the media store registration and the file of a sound copied before, unless the raw files were already copied.
     */
    private static void removeOldSoundRegistration(File soundFile, Context context, String path) {
        // When removal happens, the media store row for path goes first, then the file. A failure
        // in either step is only logged at debug level, and a null or empty path skips the media
        // store step but not the file deletion.
        if (Alaskaki.getDefaultPreferences().getBoolean("raw_files_already_copied", true)) {
            Logger.debug("Setting SharedPreferences to true.");
        } else {
            if (path != null && !path.isEmpty()) {
                try {
                    Uri oldUri = MediaStore.Audio.Media.getContentUriForPath(path);
                    context.getContentResolver().delete(oldUri, "_data=\"" + path + "\"", null);
                } catch (Exception re) {
                    Logger.debug("Registration removal failed.", re);
                }
            }
            if (soundFile.exists()) {
                try {
                    if (soundFile.delete()) {
                        Logger.debug("File deleted successfully.");
                    }
                } catch (Exception e) {
                    Logger.debug("File Deletion exception: ", e);
                }
            }
        }
    }

    public static boolean isExternalStorageMounted(final String state)
    {
        // Takes a state such as Environment.getExternalStorageState() returns. Both mounted and
        // mounted read-only count, so a true result does not promise the storage is writable;
        // states such as unmounted or removed give false.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * True only when the Uri's path, after canonicalisation resolves dot segments and symbolic
     * links, does not start with the app's canonical data directory. A null Uri, or an IOException
     * while resolving, gives false, so any error counts as not shareable.
     */
    public static boolean isSafeShareUri(Uri shareUri) {
        boolean safe = false;
        if (shareUri != null) {
            try {
                File dataDir = new File(Alaskaki.getInstance().getApplicationContext().getApplicationInfo().dataDir);
                if (new File(shareUri.getPath()).getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                    // If the attachment is within our data directory tree, this violates our privacy requirements.
                    Logger.warn("Attachment URI illegal, violates privacy requirements");
                } else {
                    safe = true;
                }
            } catch (IOException iox) {
                Logger.error(iox, "Error getting path for share URI");
            }
        }
        return safe;
    }
    /**
     * Performs some activities to clear user/data session
     */
    public static void clearSessionData(Context context) {
        // Prefetches ads through AdUtils before clearing the data model listener; the cast gives
        // the null argument the ThreeStringListener type.
        AdUtils.prefetchAds(context);
        // Clear the DataModel listener
        Alaskaki.getDataModel().setListener((ThreeStringListener) null);
    }

    /**
     * Displays a bottom menu with the options select file and camera
     */
    public static void showPictureSourceMenu(final Context context, BottomSheetDialogs.BottomSheetItem.OnItemActionListener selectFileListener, BottomSheetDialogs.BottomSheetItem.OnItemActionListener cameraListener) {
        // A null context is logged and nothing is shown. The sheet lists the gallery item first
        // and the camera item second, each with its own listener passed through untouched.
        if (context == null) {
            Logger.error("context is null in showBottomSheetMenu");
            return;
        }

        BottomSheetDialogs itemsDialog = new BottomSheetDialogs();
        List<BottomSheetDialogs.BottomSheetItem> bottomSheetItemList = new ArrayList<>();
        bottomSheetItemList.add(new BottomSheetDialogs.BottomSheetItem(R.string.add_from_gallery, R.drawable.ic_menu_add_picture, selectFileListener));
        bottomSheetItemList.add(new BottomSheetDialogs.BottomSheetItem(R.string.take_a_photo, R.drawable.ic_qs_camera, cameraListener));

        itemsDialog.createBottomSheet(context, bottomSheetItemList, R.string.directly_post_title);
    }

    /**
     * launch DirectlyPostImageActivity
     */
    public static void launchDirectlyPostPicture(final Context context, Uri selectedUri, int requestCode, String title){
        // Resolves the Uri to a file path. An IOException is logged and treated like an
        // unresolvable path, which shows a short toast and stops. Otherwise,
        // DirectlyPostImageActivity gets the path as image_path and, if non-empty, the title as
        // image_description. The context must be an Activity, since it is cast for
        // startActivityForResult.
        if (context == null) {
            Logger.error("context is null in launchDirectlyPostPictureActivity");
            return;
        }

        String filePathSelected = null;
        try {
            filePathSelected = FileTransferUtil.resolveFilePath(context, selectedUri);
        } catch (IOException e) {
            Logger.error(e, "IOException in launchDirectlyPostPictureActivity");
        }
        if (TextUtils.isEmpty(filePathSelected)) {
            String errorMessage = context.getResources().getString(R.string.avatar_file_not_support);
            UiUtils.showToastWithDuration(context, errorMessage, Toast.LENGTH_SHORT);
            return;
        }

        Intent directlyPostIntent = new Intent(context, DirectlyPostImageActivity.class);
        directlyPostIntent.putExtra("image_path", filePathSelected);
        if (!TextUtils.isEmpty(title)) {
            directlyPostIntent.putExtra("image_description", title);
        }
        ((Activity) context).startActivityForResult(directlyPostIntent, requestCode);
    }

    /**
     * Tries the system gallery under requestCode. It falls back to the in-app picker under
     * inAppRequestCode both when no activity resolves the intent and when starting it throws
     * ActivityNotFoundException. A finishing activity stops the launch with a warning. A
     * NullPointerException, for example from a null activity, is logged to Crashlytics and the
     * logger instead of being thrown.
     */
    public static void launchGallery(final Activity activity, final int requestCode, final int inAppRequestCode)
    {
        try {
            if (activity.isFinishing()) {
                Logger.warn("launchGallery activity failed : activity is invalid " + activity.getClass().getName());
                return;
            }

            Intent intent = createGalleryIntent(activity);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                // start an alternate intent, e.g. fallback to an in-app image picker
                launchInAppImagePicker(activity, inAppRequestCode);
            }
        } catch (ActivityNotFoundException ex) {
            // start an alternate intent, e.g. fallback to an in-app image picker
            launchInAppImagePicker(activity, inAppRequestCode);
        } catch (NullPointerException npe) {
            Crashlytics.log("NullPointerException thrown in launchGallery activity");
            Crashlytics.logException(npe);
            Logger.error(npe);
        }
    }


    private static void launchInAppImagePicker(final Activity activity, final int inAppRequestCode)
    {
        Logger.warn("Unable to find app to select an image, using in-app version");
        Intent imagePicker = new Intent(activity, ImagePickerActivity.class);
        // single_selection asks the picker for one image; getSingleSelectedFileUri accepts only a
        // result with exactly one path.
        imagePicker.putExtra("single_selection", true);
        activity.startActivityForResult(imagePicker, inAppRequestCode);
    }

    /**
     * Fragment version with fixed request codes, 1 for the gallery and 2 for the in-app picker,
     * delivered to the fragment's onActivityResult. A fragment without an activity causes a
     * NullPointerException, which is caught and logged.
     */
    public static void launchGalleryFragment(final Fragment fragment) {
        try {
            if (fragment.getActivity().isFinishing()) {
                Logger.warn("launchGallery fragment failed : activity is invalid " + fragment.getActivity().getClass().getName());
                return;
            }

            Intent intent = createGalleryIntent(fragment.getActivity());
            if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                fragment.startActivityForResult(intent, 1);
            } else {
                // start an alternate intent, e.g. fallback to an in-app image picker
                launchInAppImagePickerFragment(fragment);
            }
        } catch (android.content.ActivityNotFoundException ex) {
            // start an alternate intent, e.g. fallback to an in-app image picker
            launchInAppImagePickerFragment(fragment);
        } catch (NullPointerException npe) {
            Crashlytics.log("NullPointerException thrown in launchGallery fragment");
            Crashlytics.logException(npe);
            Logger.error(npe);
        }
    }

    private static void launchInAppImagePickerFragment(final Fragment fragment) {
        Logger.warn("Unable to find app to select an image, using in-app version");
        Intent imagePicker = new Intent(fragment.getActivity(), ImagePickerActivity.class);
        imagePicker.putExtra("single_selection", true);
        fragment.startActivityForResult(imagePicker, 2);
    }

    /*
     * Retrieves the single selected file URI from the image picker result.
     */
    public static Uri getSingleSelectedFileUri(Intent data) {
        // Reads the all_path string array from the result. Example: one non-empty path gives its
        // file Uri, while two paths, an empty path or a missing extra give null.
        if (data == null || data.getStringArrayExtra("all_path") == null) {
            return null;
        }

        // Retrieve the single file selected for upload
        String path[] = data.getStringArrayExtra("all_path");
        if (path != null && path.length == 1 && !TextUtils.isEmpty(path[0])) {
            return Uri.fromFile(new File(path[0]));
        }
        return null;
    }

    //////////////////////////////////////
    // Remote Config Feature Flag Methods
    //////////////////////////////////////

    public static boolean isExclamationNotificationEnabled() {
        // Each call reads the current remote value from RemoteConfig.
        return RemoteConfig.getInstance().getBoolean("enable_notification_exclamation");
    }

    /**
     * Constant false; no configuration is read.
     */
    public static boolean isFeatureDisabled() {
        return false;
    }

    public static boolean isAlwaysDisabled() {
        return false;
    }

    public static boolean isInMobiSupportEnabled() {
        return RemoteConfig.getInstance().getBoolean("enable_inmobi_support");
    }

    public static boolean isFreeCustomPinEnabled() {
        return RemoteConfig.getInstance().getBoolean("global_enable_free_custom_pin");
    }

    /**
     * Compares the wall-clock time elapsed since splashStartTime with timeoutMillis. Worked case:
     * a timeout of 30 000 with a start 12 500 ms ago leaves 17 500 ms, which is logged as 17 s
     * after truncation, and false is returned. With 30 000 ms or more elapsed, true is returned.
     */
    public static boolean isSplashTimedOut(long timeoutMillis, long splashStartTime) {
        boolean isSplashTimedOut = false;

        final long elapsedTime = System.currentTimeMillis() - splashStartTime;
        if (elapsedTime >= timeoutMillis) {
            isSplashTimedOut = true;
        } else {
            final long timeRemaining = timeoutMillis - elapsedTime;
            final long secondsRemaining = timeRemaining != 0 ?
                                          TimeUnit.MILLISECONDS.toSeconds(timeRemaining) :
                                          timeRemaining;
            Logger.debug("STATE_NOTIFICATION_SPLASH will be promoted in %ds", secondsRemaining);
        }

        return isSplashTimedOut;
    }
    /**
     * Formats with the number format of the default locale through StringUtils.format and returns
     * a StringBuilder, so callers can append to it.
     */
    public static StringBuilder formatNumber(int number) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        final StringBuilder string = new StringBuilder(StringUtils.format(String.valueOf(number), numberFormat));

        return string;
    }

    /**
     * Creates a new notification badge view.
     */
    public static Drawable createBadgeDrawable(final Context context) {
        // Inflates the badge layout without a parent and measures it with a spec of 0, which is
        // UNSPECIFIED mode with size 0, so it takes its preferred size. It then lays the view out
        // at the origin and draws it into an ARGB_8888 bitmap of that size. Bitmap.createBitmap
        // throws IllegalArgumentException for a zero width or height, so the layout needs a
        // non-zero preferred size.
        View v = LayoutInflater.from(context).inflate(R.layout.new_menu_icon_badge_view, null);
        //Measure the view, it has no parent to be laid out in.
        v.measure(View.MeasureSpec.getMode(View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.getMode(View.MeasureSpec.UNSPECIFIED));

        //Create the bitmap
        final Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        //Create a canvas with the specified bitmap to draw into
        final Canvas c = new Canvas(bitmap);

        //Render this view (and all of its children) to the given Canvas
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Applies the same measure, layout and draw sequence to an existing view. layout sets the
     * view's bounds at the origin with its measured size, so calling this on a view shown in a
     * hierarchy changes its position until the next layout pass.
     */
    public static Drawable viewToDrawable(final Context context, final View _viewRef) {
        _viewRef.measure(View.MeasureSpec.getMode(View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.getMode(View.MeasureSpec.UNSPECIFIED));

        //Create the bitmap
        final Bitmap bitmap = Bitmap.createBitmap(_viewRef.getMeasuredWidth(), _viewRef.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        //Create a canvas with the specified bitmap to draw into
        final Canvas c = new Canvas(bitmap);

        //Render this view (and all of its children) to the given Canvas
        _viewRef.layout(0, 0, _viewRef.getMeasuredWidth(), _viewRef.getMeasuredHeight());
        _viewRef.draw(c);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Clamps the value to at least 30 and at most limit, with the lower bound checked first.
     * Worked cases with limit 300: 10 gives 30, 120 stays 120, and 500 gives 300. If limit is
     * below 30, say 10, a value of 20 gives 30 and 40 gives 10.
     */
    public static long clampToRange(long value, long limit) {
        long result = value;

        if ( value < 30L ) {
            result = 30L;
        } else if ( value > limit ) {
            result = limit;
        }

        return result;
    }

    public static boolean matchesPattern(String input) {
        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(input);
        return m.find();
    }

    /**
     * Builds language, a dash, then country, from those two fields only, ignoring script and
     * variant. Worked cases: en with US gives en-US, fr alone gives fr, an empty language with
     * country CA gives -CA, and a null locale or both fields empty give an empty string.
     */
    public static String localeToTag(final Locale locale) {
        String tag = "";
        if (locale != null) {
            if (locale.getLanguage().length() == 0 && locale.getCountry().length() == 0) {
                return tag;
            }

            StringBuilder tagBuilder = new StringBuilder(7);

            tagBuilder.append(getLanguageCode(locale));
            if (locale.getCountry().length() > 0) {
                tagBuilder.append('-');
            }

            tagBuilder.append(locale.getCountry());

            tag = tagBuilder.toString();
        }

        return tag;
    }

    public static String getLanguageCode(final Locale locale) {
        return locale.getLanguage().equals("") ? "" : locale.getLanguage();
    }

    public static boolean isBusGroupsApiEnabled()
    {
        return RemoteConfig.getInstance().getBoolean("global_busGroupsApiEnabled");
    }

    public static boolean isBbidWebRefreshEnabled()
    {
        return RemoteConfig.getInstance().getBoolean("enable_bbid_web_refresh");
    }

    /** Check for network connectivity before running. If no network, tell the user. */
    public static void runIfNetworkAvailable(Activity a, Runnable action)
    {
        // When NetworkUtils reports a connection, the action runs synchronously on the calling
        // thread; otherwise the user gets a short snackbar with the network settings text. The
        // activity must be non-null for the string lookup.
        if (NetworkUtils.isNetworkConnected(a)) {
            action.run();
        } else {
            // Tell the user to check the network settings
            UiUtils.showSnackbarWithDuration(a, a.getString(R.string.network_settings_dialog_text), Snackbar.LENGTH_SHORT);
        }
    }

    /** Runs the action only while the activity is neither finishing nor destroyed. */
    public static void runIfAlive(Activity a, Runnable action)
    {
        // Activity.isDestroyed exists from API 17, so this method needs that API level at run
        // time.
        if (a != null && !a.isFinishing() && !a.isDestroyed()) {
            action.run();
        }
    }

    /**
     * Builds key=value pairs from the device model, the SDK level, the pin from the cached
     * BbidCredentials, the app version name, a fixed platform name and the ad user agent. The
     * cached connection state must hold a BbidCredentials object, or the cast throws
     * ClassCastException.
     */
    public static String buildDeviceInfo(Alaskaki application) {
        Object[] args = new Object[6];
        args[0] = Build.MODEL;
        args[1] = String.valueOf(Build.VERSION.SDK_INT);
        args[2] = ((ServiceLayer.BbidCredentials) Alaskaki.getConnectionStateCache().get()).pin;
        args[3] = application.getVersionName();
        args[4] = "Android";
        Alaskaki.getSessionModel();
        args[5] = AdsModel.getUserAgent(application);
        return String.format("device=%s os=%s, pin=%s, app_version=%s, platform=%s, bua=%s", args);
    }

    public static <T> WeakReference<T> toWeakReference(T obj) {
        return new WeakReference<T>(obj);
    }

    /**
     * Null-tolerant dereference: a null reference and a collected referent both give null.
     */
    public static <T> T dereference(Reference<T> ref) {
        return ref != null ? ref.get() : null;
    }

    /**
     * Runs the consumer only for a live referent; an exception thrown by accept is logged and not
     * rethrown.
     */
    public static <T> void invokeIfPresent(Reference<T> ref, Consumer<T> consumer) {
        T obj = dereference(ref);
        if (obj != null) {
            try {
                consumer.accept(obj);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Returns the size of the display.
     * @return a point with the dimensions.
     */
    public static Point getDisplaySize(final Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Point size = new Point();
        // getSize reports the area available to the app, which can exclude system decorations such
        // as a navigation bar, unlike the getRealSize call in isSquareScreen.
        wm.getDefaultDisplay().getSize(size);

        return size;
    }
}
