package com.pellafen.nicecar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Robolectric as the app's host: launches the app through the manifest's launcher intent, runs
 * the main looper, and starts each of the app's activities and services that the app starts,
 * until nothing new has happened for a while.
 */
public final class AppHost {
    private static final long QUIET_MILLIS = 1500;
    private static final long LIMIT_MILLIS = 40000;

    private AppHost() {
    }

    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return settle(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    /** Runs the app from the given screen until it settles; the screen it ends on. */
    public static Activity settle(Activity current) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - quietSince < QUIET_MILLIS
                && System.currentTimeMillis() - start < LIMIT_MILLIS) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && ours(next)) {
                current = start(next);
                quietSince = System.currentTimeMillis();
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && ours(service)) {
                Class<? extends IntentService> cls = Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class);
                Robolectric.buildIntentService(cls, service).create().startCommand(0, 1);
            }
        }
        return current;
    }

    private static boolean ours(Intent intent) {
        return intent.getComponent() != null
                && intent.getComponent().getClassName().startsWith("com.pellafen.");
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
