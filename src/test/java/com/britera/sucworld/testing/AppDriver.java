package com.britera.sucworld.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.britera.sucworld.SucApplicationController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app's screens the way a person would under Robolectric: opens an activity, lets the
 * requests to the server stand-in finish and their answers reach the screen, follows the activity
 * that a screen starts, and reads what a screen shows.
 */
public final class AppDriver {

    private static final AtomicInteger inFlight = new AtomicInteger();
    private static RequestQueue watchedQueue;

    private AppDriver() {
    }

    /** Creates, starts and resumes an activity with the given intent (extras as its caller puts them). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        // Watched before the screen is created, so requests sent from onCreate are waited for too.
        watchQueue();
        openClicks();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent());
    }

    /** Opens the activity that the app started last, with the intent that started it. */
    public static Activity follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A system screen (the permission request) has no component of the app's: pass it by
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return open(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the queued requests have been answered and handled (10 s at most). */
    public static void settle() {
        watchQueue();
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (inFlight.get() <= 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (inFlight.get() <= 0) {
                    return;
                }
            }
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Lets the app's clock run on, e.g. for a splash screen's delay. */
    public static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /**
     * Butterknife's click listeners shut all clicks after one until the main looper runs their
     * reopening; a click at the end of an earlier test leaves them shut, since that run is dropped.
     */
    private static void openClicks() {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            // The image chooser is one fragment kept in a static field; one left open on an earlier
            // test's screen can't be shown on this one.
            java.lang.reflect.Field chooser = com.britera.sucworld.views.customui.dialogs.TakePictureOrPickImageDialogFragment.class.getDeclaredField("instance");
            chooser.setAccessible(true);
            chooser.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void click(Activity activity, int id) {
        click(shown(activity.findViewById(id), id, activity));
    }

    /** Clicks a view as a person taps it: refused where it isn't shown or is 0 px wide or high. */
    public static void click(View view) {
        shown(view, view.getId(), view.getContext()).performClick();
        settle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) shown(activity.findViewById(id), id, activity)).setText(text);
    }

    /** The view, where a person can see it: shown, and neither 0 px wide nor 0 px high. */
    private static View shown(View view, int id, Object where) {
        String name = String.valueOf(id);
        try {
            name = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            // a view without a resource id keeps its number
        }
        String on = where instanceof Activity ? where.getClass().getSimpleName() : String.valueOf(where);
        if (view == null) {
            throw new AssertionError("no view " + name + " on " + on);
        }
        return shown(view, name + " on " + on);
    }

    /** The view, where a person can see it; else fails, naming it as given. */
    public static View shown(View view, String name) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError("view " + name + " can't be seen: "
                    + (view.isShown() ? view.getWidth() + " x " + view.getHeight() + " px" : "not shown"));
        }
        return view;
    }

    /** The texts that a person sees on the screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    public static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (((TextView) view).getHint() != null) {
                texts.add("[" + ((TextView) view).getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void watchQueue() {
        SucApplicationController app = SucApplicationController.getInstance();
        if (app == null || app.getRequestQueue() == watchedQueue) {
            return;
        }
        watchedQueue = app.getRequestQueue();
        inFlight.set(0);
        watchedQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.decrementAndGet();
            }
        });
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
