package com.belvotia.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvotia.community.utils.LoginUtils;
import com.belvotia.stub.server.Store;
import com.belvotia.stub.server.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: Robolectric runs the app from its manifest (LediApplication), against
 * the backend stand-in on 127.0.0.1, whose addresses the app reads from its settings (see
 * StubServer.pointTheAppHere). Each test starts from the stand-in's seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * One server for the whole run. resetServer restores its seed data before each test.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        // Every test class's @BeforeClass reaches this, but the server starts only once.
        if (server == null) {
            server = StubServer.start();
            server.pointTheAppHere();
        }
    }

    /** Exceptions that no code caught on the app's other threads: on a device each one ends the app. */
    private static final List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void resetServer() {
        // Runs before each test, so no test sees another test's data.
        server.reset();
    }

    @Before
    public void catchCrashes() {
        crashes.clear();
        // The uncaught exception is recorded instead of ending the JVM, and failOnCrash reports
        // the first one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    /** A test fails when the app crashed on another thread, as its process would have ended. */
    @After
    public void failOnCrash() {
        if (!crashes.isEmpty()) {
            // The first crash is attached as the cause.
            throw new AssertionError("the app crashed on another thread", crashes.get(0));
        }
    }

    /** Gives the app's other threads half a second to finish what they started (a failing request). */
    protected static void settle() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Then runs whatever those threads posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each test has its own application; subscribers of an earlier test must not get its events
     * (the unread poller registers with the new bus at the next login).
     */
    @After
    public void resetEventBus() throws ReflectiveOperationException {
        // Nulling the private singleton makes the next EventBus.getDefault create a new bus. This
        // depends on the field being named defaultInstance.
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs the seed user in the way the app does after a login call. */
    protected static void loginAs(String uid) {
        // Uses the app's own login path with a new server token and skips the screens.
        LoginUtils.login(server.tokenFor(uid));
    }

    /** Puts a post into the stand-in's store as published just now, with the image keys given; returns its id. */
    protected static String postedNow(String id, String uid, String team, String content, String... images) {
        return server.locked(st -> {
            Store.Post p = new Store.Post();
            p.id = id;
            p.uid = uid;
            p.team = team;
            p.content = content;
            p.images.addAll(java.util.Arrays.asList(images));
            // Both timestamps are the same, so the post looks unedited.
            p.date = p.modified = System.currentTimeMillis();
            st.posts.put(p.id, p);
            return p.id;
        });
    }

    /** The stand-in's user with this uid. */
    protected static Store.User user(String uid) {
        return server.locked(st -> st.users.get(uid));
    }

    /** How many times the stand-in got exactly this request (method, path and query). */
    protected static int count(String request) {
        int n = 0;
        for (String line : server.requestLog()) {
            // Exact match only, so the same path with another query does not count.
            if (line.equals(request)) n++;
        }
        return n;
    }

    /** A PNG of one colour, of this size. */
    protected static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel is one opaque colour. PNG is lossless, and the quality of 100 is ignored for
        // it.
        bitmap.eraseColor(0xFF3F51B5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** The text views in this view and below it. */
    protected static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            // Depth-first, so text views are listed in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The device has a network (a mobile one) or none. */
    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no network at all.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper for this much of its clock. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds: answers of the stand-in arrive on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 10 s budget, polled every 5 ms.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first lets main-thread callbacks for answers that have arrived run before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates, starts and resumes the activity that `from` started last (from the application context if null). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openStarted(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each call uses up one
        // start.
        Intent intent = from != null ? shadowOf(from).getNextStartedActivity() : shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
