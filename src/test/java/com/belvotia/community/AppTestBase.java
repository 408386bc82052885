package com.belvotia.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belvotia.community.utils.LoginUtils;
import com.belvotia.community.utils.UnreadMsgPoller;
import com.belvotia.stub.server.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: Robolectric runs the app from its manifest (LediApplication), against
 * the backend stand-in on 127.0.0.1, whose addresses the app reads from its settings (see
 * StubServer.pointTheAppHere). Each test starts from the stand-in's seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start();
            server.pointTheAppHere();
        }
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    /**
     * Each test has its own application; subscribers of an earlier test must not get its events,
     * and the unread poller (started once per process) starts again at the next login.
     */
    @After
    public void resetEventBus() throws ReflectiveOperationException {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        Field started = UnreadMsgPoller.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setBoolean(null, false);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs the seed user in the way the app does after a login call. */
    protected static void loginAs(String uid) {
        LoginUtils.login(server.tokenFor(uid));
    }

    /** Runs the main looper until the condition holds: answers of the stand-in arrive on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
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
        Intent intent = from != null ? shadowOf(from).getNextStartedActivity() : shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
