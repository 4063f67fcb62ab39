package com.norvanor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bbm.ap.CoreService;
import com.norvanor.util.TriState;

import java.util.function.BooleanSupplier;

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

    /** Runs the main looper until the condition holds (at most about 15 seconds, for a loaded machine). */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void close() {
        CoreService.reset();
    }
}
