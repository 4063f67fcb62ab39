/*
 * Checks that an RxJava Observable built from a tracked function emits its result on subscribe and
 * again when a value it read changes, and stops after disposal.
 */
package com.norvanor.async2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.norvanor.async.MutableValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import io.reactivex.observers.TestObserver;
import kotlin.jvm.functions.Function0;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackedObservablesTest {

    @Test
    public void trackedValueIsEmittedAgainOnEachChange() {
        final MutableValue<String> status = new MutableValue<>("Available");
        TestObserver<String> observer = TrackedObservables.fromTracked(new Function0<String>() {
            @Override
            public String invoke() {
                return status.get();
            }
        }).test();

        status.setValue("Busy");
        // Setting the same value again does not emit a repeat.
        status.setValue("Busy");
        observer.dispose();
        // Disposed, so this change no longer reaches the observer.
        status.setValue("Away");

        observer.assertValueSequence(Arrays.asList("Available", "Busy"));
    }
}
