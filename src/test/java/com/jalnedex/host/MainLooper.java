package com.jalnedex.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Volley runs its network on its own threads and delivers on the main looper: this idles the main
 * looper, in a loop bounded at 20 s, until the condition holds, and fails the test if it never does.
 */
public final class MainLooper {

    private MainLooper() {
    }

    public static void idleUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The next screen started (skipping permission requests), once one has been: Robolectric keeps
     * one queue of started activities for the whole app, so each test takes off what it starts.
     */
    public static Intent nextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null && next[0] == null;
                    i = shadowOf(activity).getNextStartedActivity()) {
                if (i.getComponent() != null) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }
}
