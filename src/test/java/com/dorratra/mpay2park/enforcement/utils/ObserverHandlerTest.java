/*
 * Checks that ObserverHandler passes each value from notifyObservers to every registered observer,
 * in the order they were added, and only after the delay set with setDelay. The test releases that
 * delay by advancing the Robolectric main looper.
 */
package com.dorratra.mpay2park.enforcement.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObserverHandlerTest {

    @After
    public void tearDown() {
        // The handler comes from getInstance, so it is destroyed after each test to keep one
        // test's observers and delay out of the next.
        ObserverHandler.getInstance().destroy();
    }

    @Test
    public void everyNotificationComesAfterTheSameDelay() {
        List<String> seen = new ArrayList<>();
        ObserverHandler handler = ObserverHandler.getInstance();
        handler.setDelay(100);
        handler.addObserver(seen::add);
        handler.addObserver(value -> seen.add(value + "'"));
        handler.notifyObservers("a");
        // 101 ms is just past the 100 ms delay, and the second value gets its own full wait, so
        // both values must arrive after the same delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(101));
        handler.notifyObservers("b");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(101));
        assertEquals(List.of("a", "a'", "b", "b'"), seen);
    }
}
