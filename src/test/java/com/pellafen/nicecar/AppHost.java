package com.pellafen.nicecar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Robolectric as the app's host: launches the app through the manifest's launcher intent, runs
 * the main looper, starts each of the app's activities and services that the app starts, closes
 * the activities that finish and hands their result to the one below, until the app settles.
 */
public final class AppHost {
    /**
     * Settling needs both the quiet steps and the quiet real time; LIMIT_MILLIS ends the wait
     * regardless.
     */
    private static final int QUIET_STEPS = 10;
    private static final long QUIET_MILLIS = 800;
    private static final long LIMIT_MILLIS = 40000;
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Where the app's AsyncTasks run in the background, each on a thread of its own. */
    private static final ThreadPoolExecutor tasks = (ThreadPoolExecutor) Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "app background task");
        t.setDaemon(true);
        return t;
    });
    /** The intents the app sent outside itself, such as a page to view. */
    public static final List<Intent> outside = new ArrayList<>();

    private AppHost() {
    }

    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the app anew with this intent, as a tapped notification does. */
    public static Activity launch(Intent intent) throws Exception {
        // The stack is static, so screens left from an earlier launch are ended first.
        close();
        outside.clear();
        // AsyncTasks then run on the pool, where appWorking can see whether they are done.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        start(intent);
        return settle();
    }

    /** Ends the app: destroys its screens and waits a while for its background work to end. */
    public static void close() throws InterruptedException {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.pop();
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // Destroyed by the app itself.
            }
        }
        // Waits at most 250 × 20 ms, 5 s, then goes on even if work remains.
        for (int i = 0; i < 250 && appWorking(); i++) {
            Thread.sleep(20);
        }
    }

    /** Opens one of the app's screens directly, on top of what is open, and runs until it settles. */
    public static Activity open(Class<? extends Activity> screen) throws Exception {
        start(new Intent(RuntimeEnvironment.getApplication(), screen));
        return settle();
    }

    /**
     * Runs the app until it settles: for QUIET_STEPS steps of 250 ms of the main looper's clock,
     * and QUIET_MILLIS of real time, no screen opened or closed, no other thread ran the app's code
     * and no main-thread task was due within a second. The screen on top.
     */
    public static Activity settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long start = System.currentTimeMillis();
        long quietSince = start;
        int quietSteps = 0;
        // Quiet means 10 × 250 ms = 2.5 s of looper time and 800 ms of real time with nothing
        // busy; any busy step starts both counts over.
        while ((quietSteps < QUIET_STEPS || System.currentTimeMillis() - quietSince < QUIET_MILLIS)
                && System.currentTimeMillis() - start < LIMIT_MILLIS) {
            // Real sleep lets background threads run and post back to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            boolean busy = appWorking() || mainThreadWorkSoon();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && ours(next)) {
                // The stack must hold an activity here; the one below is paused as on a device.
                stack.peek().pause();
                start(next);
                busy = true;
            } else if (next != null) {
                // Intents for other packages, or with no component, are recorded, not started.
                outside.add(next);
            }
            busy |= closeFinished();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && ours(service)) {
                Class<? extends IntentService> cls = Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class);
                Robolectric.buildIntentService(cls, service).create().startCommand(0, 1);
                busy = true;
            }
            if (busy) {
                quietSteps = 0;
                quietSince = System.currentTimeMillis();
            } else {
                quietSteps++;
            }
        }
        // Returns the top even when the limit ran out; the stack must not be empty.
        return stack.peek().get();
    }

    /** Closes the finished activities; when the top one goes, the one below gets its result. */
    private static boolean closeFinished() {
        boolean closed = false;
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing()) {
                boolean top = c == stack.peek();
                it.remove();
                // Only the top's closing hands a result and resumes the one below; a lower
                // finished one is just removed.
                if (top && !stack.isEmpty()) {
                    try {
                        shadowOf(stack.peek().get()).receiveResult(c.getIntent(),
                                shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // Started with startActivity: no result to hand on.
                    }
                    // Resumed after the result, so onActivityResult runs before onResume.
                    stack.peek().resume();
                }
                c.pause().stop().destroy();
                closed = true;
            }
        }
        return closed;
    }

    /**
     * Whether the app has work in progress off the main thread: an AsyncTask not yet done, or a
     * thread other than this one that runs, or was started to run, the app's code.
     */
    private static boolean appWorking() {
        // Submitted minus completed stays above zero while a task is queued or running.
        if (tasks.getTaskCount() > tasks.getCompletedTaskCount()) {
            return true;
        }
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) {
                continue;
            }
            // A thread made from the app's Thread subclass or Runnable counts even before it
            // reaches the app's code.
            if (ours(t.getKey().getClass()) || ours(runnableOf(t.getKey()))) {
                return true;
            }
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().startsWith("com.pellafen.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the main looper has a task due within the app's longest delay. */
    private static boolean mainThreadWorkSoon() {
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        // Zero means nothing is scheduled; a task at 5300 ms with the clock at 4500 ms is 800 ms
        // away and counts.
        return !next.isZero() && next.toMillis() - SystemClock.uptimeMillis() <= 1000;
    }

    private static boolean ours(Class<?> cls) {
        return cls != null && cls.getName().startsWith("com.pellafen.");
    }

    /** The class of the Runnable a thread was made with, or null. */
    private static Class<?> runnableOf(Thread thread) {
        try {
            // Reads Thread's private field; where the JVM forbids that, null comes back and only
            // the class and stack checks remain.
            Field target = Thread.class.getDeclaredField("target");
            target.setAccessible(true);
            Object runnable = target.get(thread);
            return runnable == null ? null : runnable.getClass();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static boolean ours(Intent intent) {
        return intent.getComponent() != null
                && intent.getComponent().getClassName().startsWith("com.pellafen.");
    }

    private static void start(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component; setup takes the activity through create, start and resume.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }
}
