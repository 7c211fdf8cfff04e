package com.lorberen.client;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the user would see it under Robolectric: replies from the server's stand-in arrive on background
 * threads and reach the app through the main looper, so these wait for them, running the looper and the clock.
 */
public final class Flow {
    private Flow() {
    }

    /** Runs the main looper and the clock for about a second, letting replies and short timers land. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Whether a wait's condition holds yet; one that throws (a view not there yet) does not hold yet. */
    public static boolean holds(java.util.concurrent.Callable<Boolean> done) {
        try {
            return done.call();
        } catch (Exception | AssertionError e) {
            return false;
        }
    }

    /** Waits until the activity starts another one and returns that start's intent. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
    }

    /**
     * Waits until the activity starts another of the app's screens (passing over system requests such as the location
     * permission that HomeActivity's start asks for), and starts that one as the system would.
     */
    public static Activity follow(Activity from) throws InterruptedException {
        Intent next = SignedInHome.nextScreen(from);
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
