/*
 * Base class for the Robolectric tests. It starts StubServer, resets it before each test, and
 * offers helpers that drive views and wait on asynchronous work. Every waiting helper goes through
 * await, which polls a condition while idling the main looper, because the app makes its requests
 * on other threads and posts the results back to the main thread. Activity helpers build screens
 * with setup, and next follows the intents a screen starts, so a test can walk from one screen to
 * the next.
 */
package com.LORRINOR.DTracker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LORRINOR.DTracker.stub.StubServer;
import com.LORRINOR.DTracker.utils.MyApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Base of the tests: the service stand-in runs on loopback and the app points at it through
 * dtracker.url; each test starts from a fresh stand-in state and empty preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        // Runs in the static initializer, before any test of a subclass runs.
        StubServer.start();
    }

    @Before
    public void resetService() {
        // Returns the service to its starting state, so recorded requests and failures from an
        // earlier test cannot satisfy this test's lastParams checks.
        StubServer.reset();
    }

    protected static SharedPreferences sp() {
        // Tests read and write the same preferences instance that MyApplication hands to the app.
        return MyApplication.getSp();
    }

    /** Runs the main looper until the condition holds: the app's calls run on other threads. */
    protected static void await(Callable<Boolean> condition) {
        // A 15-second deadline. Each round idles the main looper and then sleeps 10 ms, so a wait
        // allows roughly 1500 rounds.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached");
                }
                idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Rethrown as is, so the timeout message and assertion failures inside conditions
            // reach the test unwrapped.
            throw e;
        } catch (Exception e) {
            // Any other exception from the condition becomes an AssertionError, so helpers need no
            // throws clause.
            throw new AssertionError(e);
        }
        // One more idle after success runs whatever the step that made the condition true posted.
        // It also means that await on a condition that is already true simply idles once.
        idle();
    }

    protected static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the stand-in has received this method and returns its parameters. */
    protected static Map<String, String> awaitCall(final String method) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // lastParams stays null until the method has been recorded, so non-null means at
                // least one call arrived.
                return StubServer.lastParams(method) != null;
            }
        });
        // Read again after the wait, so if further calls came in meanwhile, the latest one's
        // parameters are returned.
        return StubServer.lastParams(method);
    }

    protected static void awaitToast(final int resId) {
        // The resource is resolved to text because ShadowToast gives text. Only the latest toast
        // is compared, so a newer toast with other text hides a match.
        final String text = org.robolectric.RuntimeEnvironment.getApplication().getString(resId);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // setup runs the activity through create, start, postCreate, resume and visible, so the
        // returned activity is shown.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        return controller.get();
    }

    /** Waits for the next activity that the given one starts (permission requests skipped). */
    protected static Activity next(final Activity from) {
        // A one-element array lets the anonymous Callable keep the intent it found across polls.
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent;
                // Drains started intents, skipping those without a component, such as permission
                // requests. It stops at the first one with a component and leaves any later
                // intents queued.
                while (found[0] == null && (intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            }
        });
        try {
            Class<? extends Activity> type = Class.forName(found[0].getComponent().getClassName()).asSubclass(Activity.class);
            // The activity is built with the found intent itself, so it sees the same extras the
            // app put in.
            return Robolectric.buildActivity(type, found[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // A hidden or gone view adds nothing, and neither do its children, even visible ones.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty TextViews are skipped, and children are visited in index order, which gives the
        // layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs the handlers the click posted to the main thread before the
        // test goes on.
        idle();
    }

    protected static String text(Activity activity, int id) {
        // Searches from the decor view, so views of fragments inside the activity's window are
        // found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of this type under the root, depth first, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        // The root itself is tested first, so a root of the given type is returned before any
        // child.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
