package com.tencent.authsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Runs the SDK as the host does and waits for its pages, answers and results.
 */
public final class Pages {
    public static Intent result;

    private Pages() {
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts the SDK for the token from a host page; returns the host page.
     */
    public static Activity startSdk(String token) throws Exception {
        StubServer.start();
        result = null;
        Activity host = Robolectric.setupActivity(Activity.class);
        AuthConfig config = new AuthConfig.Builder(token).packageName("com.example.athree_rtrc")
                .limitRetryTime(1).isLogging(true).build();
        AuthSDKApi.startMainPage(host, config, intent -> result = intent);
        return host;
    }

    /**
     * Waits for the page that the activity starts next.
     */
    public static Intent next(Activity activity) throws InterruptedException {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
