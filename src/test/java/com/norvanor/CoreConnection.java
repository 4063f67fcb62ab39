package com.norvanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bbm.ap.CoreService;
import com.garrobex.ids.UserAuthState;
import com.google.common.base.Optional;
import com.norvanor.async.Value;
import com.norvanor.nativeservice.NativeServiceLayer;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.setup.SetupManager;
import com.norvanor.setup.SetupScreenState;
import com.norvanor.util.TriState;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's own start joined to the core stand-in, for tests: Robolectric runs no service by itself,
 * so this starts BbmService with the intent Alaskaki sent and hands its binder to Alaskaki's bind.
 * Call {@link #close()} in @After.
 */
public final class CoreConnection {
    private CoreConnection() {
    }

    /** Connects the running Alaskaki to BbmService and waits until the data model has the local user. */
    public static Alaskaki connect() {
        Alaskaki app = (Alaskaki) RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots it read, per authority, for the JVM: each test has its own files folder.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The platform starts once a process: as a new one, it starts and the identity kit's notifier is registered again.
        ReflectionHelpers.setStaticField(NativeServiceLayer.class, "platformStarted", false);
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            started = new Intent(app, BbmService.class);
        }
        BbmService service = Robolectric.buildService(BbmService.class, started).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BbmService.class), service.onBind(started));
        ReflectionHelpers.setField(app, "serviceBound", false);
        app.bindServiceLayer();
        await(() -> Alaskaki.isServiceConnected()
                && Alaskaki.getDataModel().getGlobal("localUri").getData().optString("value").length() > 0
                && Alaskaki.getDataModel().getSelfUser().getExists() == TriState.YES);
        return app;
    }

    /**
     * Connects as {@link #connect()} with the account signed in and its first-run prompts seen, as a
     * returning user's app has it: setup reaches the main UI, so its listener opens nothing over the
     * main screen. Alaskaki's credentials cache is static: cleared here, as a new process starts.
     */
    public static Alaskaki connectSignedIn() {
        Alaskaki app = (Alaskaki) RuntimeEnvironment.getApplication();
        Alaskaki.getConnectionStateCache().setSource(Optional.<Value<ServiceLayer.BbidCredentials>>absent());
        ReflectionHelpers.setField(app.getSetupState(), "lastCredentials", new ServiceLayer.BbidCredentials());
        Alaskaki.getDefaultPreferences().edit().putBoolean("has_shown_contact_upload", true)
                .putBoolean("has_shown_pyk_add", true).putBoolean("has_shown_pyk_invite", true).commit();
        UserAuthState.setAuthState(UserAuthState.AuthState.AUTHENTICATED);
        connect();
        awaitSetupScreen(SetupScreenState.STATE_MAIN_UI);
        return app;
    }

    /** Lets the clock run (setup's monitors re-run a second after a change) until setup shows the screen. */
    public static void awaitSetupScreen(SetupScreenState wanted) {
        SetupManager setup = ((Alaskaki) RuntimeEnvironment.getApplication()).getSetupState();
        awaitRunningClock(() -> setup.activeScreenSource.get().state == wanted);
    }

    /** As {@link #await}, with the main looper's clock running 100 ms a round (for monitors that re-run later). */
    public static void awaitRunningClock(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            giveUpAfter(i, "the condition");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pause();
        }
    }

    /** Puts elements into one of the core's lists (its list id if given); the core announces them to the app. */
    public static void coreAdds(String type, String listId, JSONObject... elements) throws Exception {
        JSONObject request = new JSONObject().put("type", type).put("elements", new JSONArray(Arrays.asList(elements)));
        if (listId != null) {
            request.put("id", listId);
        }
        CoreService.getInstance().msgToService(CoreService.CORE, new JSONObject().put("requestListAdd", request).toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper until the condition holds; fails the test when it still does not after
     * {@link #ROUNDS} rounds (at least 30 seconds, longer on a loaded machine).
     */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            giveUpAfter(i, "the condition");
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rounds of a wait; counted, as the sandbox's clocks stand still while a test waits. */
    public static final int ROUNDS = 1500;

    /** Fails the test once a wait has had all its rounds. */
    public static void giveUpAfter(int round, String awaited) {
        if (round >= ROUNDS) {
            throw new AssertionError("waited " + ROUNDS + " rounds of 20 ms for " + awaited + " in vain");
        }
    }

    /**
     * The next screen the activity starts, waiting for it; the activity's own permission requests
     * (which a screen may start at any time) are passed over.
     */
    public static Intent nextStarted(Activity activity) {
        await(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                shadowOf(activity).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Gives the core stand-in's thread time to answer. An interrupt is not kept: one left on this
     * thread by an earlier test would turn every later wait into a spin.
     */
    public static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // the wait goes on
        }
    }

    public static void close() {
        CoreService.reset();
        UserAuthState.setAuthState(UserAuthState.AuthState.NO_USER_ACC);
    }
}
