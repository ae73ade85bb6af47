/*
 * Shadows SystemClock for tests that list it in @Config(shadows = ...). Sleeps off the main thread
 * are held back to the pace at which the test idles the main looper.
 */
package com.jalvitor.mods_with_furniture;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric's paused clock, except that a worker thread's SystemClock.sleep first waits until the
 * main looper has run what was posted before it, as a real sleep lets the UI thread catch up on a
 * device. The test drives the main looper meanwhile.
 */
@Implements(SystemClock.class)
public class UiPacedClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        // On the main thread the posted runnable could only run after sleep returned, so waiting
        // would deadlock.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            CountDownLatch caughtUp = new CountDownLatch(1);
            new Handler(Looper.getMainLooper()).post(caughtUp::countDown);
            try {
                // The 10-second cap means a test that stops idling the looper delays a sleep
                // instead of hanging it; after a timeout the sleep goes ahead.
                caughtUp.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the sleeping thread can still see it.
                Thread.currentThread().interrupt();
            }
        }
        ShadowPausedSystemClock.sleep(millis);
    }
}
