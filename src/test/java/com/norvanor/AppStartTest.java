package com.norvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way Android does and does the host's part, no more: the manifest's Application,
 * with the stand-in for the app's HTTP servers running,
 * the binding of the service the app started (CoreConnection), then the activity that the launcher
 * intent resolves to, and each screen the app opens from the intent the one before started, results
 * going back to the screen that asked for them. Prints each screen's name and writes a picture of
 * the last to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** An open screen, the screen its result goes to and the request code it was asked for with. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen resultTo;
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
        Screen last = open(launcher, null, -1, open);
        while (true) {
            Screen[] step = new Screen[1];
            ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
            movesWithin(() -> {
                for (Screen screen : open) {
                    ShadowActivity shadow = shadowOf(screen.controller.get());
                    ShadowActivity.IntentForResult started = shadow.peekNextStartedActivityForResult();
                    if (started != null) {
                        shadow.getNextStartedActivityForResult();
                        if (started.intent.getComponent() != null) {
                            step[0] = screen;
                            next[0] = started;
                            return true;
                        }
                    }
                    if (screen.controller.get().isFinishing()) {
                        step[0] = screen;
                        return true;
                    }
                }
                return false;
            });
            if (step[0] == null) {
                break;
            }
            if (next[0] == null) {
                close(step[0], open);
            } else if ((next[0].intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
                last = open(next[0].intent, step[0].resultTo, step[0].requestCode, open);
            } else {
                last = open(next[0].intent, next[0].requestCode >= 0 ? step[0] : null, next[0].requestCode, open);
            }
        }
        System.out.println("Last screen: " + last.controller.get().getClass().getName());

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

    /**
     * Runs the app's clock, 100 ms a round, until the condition holds or 15 s of it have passed with
     * the app waiting on the user: that is the end of the route, not a failure.
     */
    private static void movesWithin(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            CoreConnection.pause();
        }
    }

    /** Opens the screen the intent names over the top one, which goes to the background. */
    private static Screen open(Intent intent, Screen resultTo, int requestCode, List<Screen> open) throws Exception {
        if (!open.isEmpty() && !open.get(0).controller.get().isFinishing()) {
            open.get(0).controller.pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Screen: " + type.getName());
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
