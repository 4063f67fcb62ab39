package com.norvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.norvanor.setup.ContactListAccessPromptActivity;
import com.norvanor.setup.PhoneSignUpActivity;
import com.norvanor.setup.SetupManager;
import com.norvanor.setup.SetupScreenState;
import com.norvanor.setup.WelcomeFeatureCarouselActivity;
import com.norvanor.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Starts the app the way Android does and does the host's part, no more: the manifest's Application,
 * with the stand-in for the app's HTTP servers running,
 * the binding of the service the app started (CoreConnection), then the activity that the launcher
 * intent resolves to, and each screen the app opens from the intent the one before started, results
 * going back to the screen that asked for them. A new user taps where the app waits for one (Start,
 * "sign in with email", the contact prompt's Skip) and allows what the system asks, until the main
 * screen shows with setup done. Prints each screen's name and writes a picture of the last to
 * target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String REQUEST_PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** An open screen, the screen its result goes to and the request code it was asked for with. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        Screen resultTo;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen resultTo, int requestCode) {
            this.controller = controller;
            this.resultTo = resultTo;
            this.requestCode = requestCode;
        }
    }

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void startsFromTheLauncherAndFollowsTheScreensTheAppOpens() throws Exception {
        StandInServers.start();
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + application.getClass().getName());
        assertEquals("com.norvanor.Alaskaki", application.getClass().getName());
        CoreConnection.connect();

        // The intent the home screen sends: the package's launcher activity, in a new task.
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertNotNull("the manifest names a launcher activity", launcher);
        List<Screen> open = new ArrayList<>();
        List<String> route = new ArrayList<>();
        open(launcher, null, -1, open, route);
        // What a new user taps, in turn, once the screen that waits for it is on top.
        Deque<Map.Entry<Class<? extends Activity>, Consumer<Activity>>> taps = new ArrayDeque<>(Arrays.asList(
                new SimpleEntry<>(WelcomeFeatureCarouselActivity.class, a -> a.findViewById(R.id.btStart).performClick()),
                new SimpleEntry<>(PhoneSignUpActivity.class, a -> a.findViewById(R.id.buttonSignInWithEmail).performClick()),
                new SimpleEntry<>(ContactListAccessPromptActivity.class, a -> {
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                })));
        SetupManager setup = ((Alaskaki) application).getSetupState();
        while (true) {
            Screen[] step = new Screen[1];
            ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
            boolean[] end = new boolean[1];
            CoreConnection.awaitRunningClock(() -> {
                for (Screen screen : open) {
                    ShadowActivity shadow = shadowOf(screen.controller.get());
                    ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
                    if (started != null) {
                        step[0] = screen;
                        next[0] = started;
                        return true;
                    }
                    if (screen.controller.get().isFinishing()) {
                        step[0] = screen;
                        return true;
                    }
                }
                Activity top = open.get(0).controller.get();
                end[0] = taps.isEmpty() && top instanceof MainActivity && setup.activeScreenSource.get().state == SetupScreenState.STATE_MAIN_UI;
                return end[0] || !taps.isEmpty() && taps.peek().getKey().isInstance(top);
            });
            if (end[0]) {
                break;
            }
            if (step[0] == null) {
                taps.poll().getValue().accept(open.get(0).controller.get());
            } else if (next[0] == null) {
                close(step[0], open);
            } else if (REQUEST_PERMISSIONS.equals(next[0].intent.getAction())) {
                // The system asks; the user allows, and the screen gets the result as it comes back.
                String[] names = next[0].intent.getStringArrayExtra(REQUEST_PERMISSIONS_NAMES);
                System.out.println("Allows: " + String.join(", ", names));
                shadowOf(application).grantPermissions(names);
                step[0].controller.pause();
                step[0].controller.get().onRequestPermissionsResult(next[0].requestCode, names, new int[names.length]);
                step[0].controller.resume();
            } else if (next[0].intent.getComponent() == null) {
                continue;
            } else if ((next[0].intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
                open(next[0].intent, step[0].resultTo, step[0].requestCode, open, route);
                step[0].resultTo = null;
            } else {
                open(next[0].intent, next[0].requestCode >= 0 ? step[0] : null, next[0].requestCode, open, route);
            }
        }
        Screen last = open.get(0);
        System.out.println("Last screen: " + last.controller.get().getClass().getName());
        assertEquals(Arrays.asList("AppSplashActivity", "WelcomeFeatureCarouselActivity", "PhoneSignUpActivity", "MainActivity",
                "LoginWrapperActivity", "BbmLoginActivity", "ContactListAccessPromptActivity"), route);

        View decor = last.controller.get().getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Opens the screen the intent names over the top one, which goes to the background. */
    private static Screen open(Intent intent, Screen resultTo, int requestCode, List<Screen> open, List<String> route) throws Exception {
        if (!open.isEmpty() && !open.get(0).controller.get().isFinishing()) {
            open.get(0).controller.pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Screen: " + type.getName());
        route.add(type.getSimpleName());
        Screen screen = new Screen(Robolectric.buildActivity(type, intent).setup(), resultTo, requestCode);
        open.add(0, screen);
        return screen;
    }

    /** Closes a finishing screen, hands its result to the screen that asked for it and brings back the one under it. */
    private static void close(Screen screen, List<Screen> open) {
        boolean top = open.indexOf(screen) == 0;
        open.remove(screen);
        if (top) {
            screen.controller.pause().stop();
        }
        screen.controller.destroy();
        if (screen.resultTo != null && open.contains(screen.resultTo)) {
            ShadowActivity shadow = shadowOf(screen.controller.get());
            shadowOf(screen.resultTo.controller.get()).callOnActivityResult(screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (top && !open.isEmpty() && !open.get(0).controller.get().isFinishing()) {
            open.get(0).controller.restart().resume();
        }
    }
}
