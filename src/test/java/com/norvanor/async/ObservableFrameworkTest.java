/*
 * Checks the observable-value framework, in which reading a value inside computing code ties that
 * code to it and changing a MutableValue notifies whatever read it. The tests cover a derived
 * value, a monitor, a condition watcher, a value that switches source and a filtered list. Derived
 * values notify at once, while the monitor tests idle the main looper by hand because their reruns
 * go through the main-thread executor.
 */
package com.norvanor.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norvanor.d.text.FilteredList;
import com.norvanor.util.HandlerExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObservableFrameworkTest {

    /**
     * Counts onChanged calls, so a test can tell how many notifications arrived.
     */
    private static final class CountingObserver implements Observer {
        int calls;

        @Override
        public void onChanged() {
            calls++;
        }
    }

    @Test
    public void computedValueRecomputesAndNotifiesOnlyOnRealChange() {
        final MutableValue<Integer> source = new MutableValue<>(2);
        ComputedValue<Integer> doubled = new ComputedValue<Integer>() {
            @Override
            protected Integer compute() {
                return source.get() * 2;
            }
        };
        // Read once before the observer is added: 2 doubled is 4.
        assertEquals(4, (int) doubled.get());
        CountingObserver observer = new CountingObserver();
        doubled.addObserver(observer);

        source.setValue(5);
        // Setting 5 notifies at once, without idling any looper; the next get recomputes 5 × 2 =
        // 10.
        assertEquals(1, observer.calls);
        assertEquals(10, (int) doubled.get());

        // An equal value tells nobody.
        source.setValue(5);
        assertEquals(1, observer.calls);
    }

    @Test
    public void monitorRerunsOnChangeUntilStopped() {
        final MutableValue<String> name = new MutableValue<>("a");
        final List<String> seen = new ArrayList<>();
        // Reruns go through the main-thread executor, so they happen only when the main looper is
        // idled.
        ObservableMonitor monitor = new ObservableMonitor("test", HandlerExecutor.createMainThreadExecutor(), 0L) {
            @Override
            public void evaluate() {
                seen.add(name.get());
            }
        };
        // start evaluates right away: "a" is recorded before the changes, since a posted first run
        // would have read "c".
        monitor.start();
        name.setValue("b");
        name.setValue("c");
        shadowOf(Looper.getMainLooper()).idle();
        // Two changes before the rerun fold into one evaluation.
        assertEquals(Arrays.asList("a", "c"), seen);

        // After stop, a change followed by idling adds nothing to seen.
        monitor.stop();
        name.setValue("d");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a", "c"), seen);
    }

    @Test
    public void conditionalMonitorStopsOnceTheConditionHolds() {
        final MutableValue<Boolean> ready = new MutableValue<>(false);
        // A one-element array lets the anonymous Condition bump a count the test can read.
        final int[] tests = {0};
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public boolean test() {
                tests[0]++;
                return ready.get();
            }
        });
        ready.setValue(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Two tests: one when watching starts (false) and one after the change (true), at which
        // point watching ends.
        assertEquals(2, tests[0]);

        ready.setValue(false);
        ready.setValue(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Still two: once the condition has held, later changes to ready run no more tests.
        assertEquals(2, tests[0]);
    }

    @Test
    public void optionalValueFollowsItsSourceAndFallsBackToTheDefault() {
        MutableValue<String> source = new MutableValue<>("from source");
        OptionalValue<String> value = new OptionalValue<>("default");
        assertEquals("default", value.get());
        CountingObserver observer = new CountingObserver();
        value.addObserver(observer);

        // Attaching a source and then changing it each notify, so at least two calls are expected.
        value.setSource(com.google.common.base.Optional.<Value<String>>of(source));
        assertEquals("from source", value.get());
        source.setValue("changed");
        assertEquals("changed", value.get());
        assertTrue(observer.calls >= 2);
    }

    @Test
    public void filteredListRecomputesWhenItsSourceChanges() {
        final MutableValue<List<Integer>> numbers = new MutableValue<List<Integer>>(Arrays.asList(1, 2, 3, 4));
        // matches decides which items of the source list are kept, in source order.
        FilteredList<Integer> even = new FilteredList<Integer>(numbers) {
            @Override
            public boolean matches(Integer n) {
                return n % 2 == 0;
            }
        };
        assertEquals(Arrays.asList(2, 4), even.getItems());
        CountingObserver observer = new CountingObserver();
        even.addObserver(observer);

        numbers.setValue(Arrays.asList(6, 7, 8));
        // One notification for the new source list; of 6, 7 and 8 only 6 and 8 are even, so the
        // size is 2.
        assertEquals(1, observer.calls);
        assertEquals(Arrays.asList(6, 8), even.getItems());
        assertEquals(2, even.size());
    }
}
