/*
 * The start: the host's part of running the app here, and no more. It starts the backend
 * stand-in on 127.0.0.1 and points the app's settings at it, lets Robolectric create
 * LediApplication from the manifest and launch the manifest's launcher activity, runs the
 * main looper like a device would, and for each screen it reaches prints its text and saves a PNG
 * under target/screens/. On the way it does what a user does: agrees to the privacy dialog,
 * allows the permissions, visits each tab of the main screen, then opens a post with comments
 * from its card.
 * Run: mvn -q test -Dtest=StartApp -Dstart.output=false   (see README.md)
 */
package com.belvotia.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvotia.community.activity.MainActivity;
import com.belvotia.community.view.PostView;
import com.belvotia.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final File SCREENS = new File("target/screens");
    private static StubServer server;
    private int screenCount;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        server.pointTheAppHere();
        System.out.println("Backend stand-in at " + server.baseUrl());
    }

    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = open(launch);
        idle(Duration.ofMillis(200));
        show(activity, "launch");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // The privacy dialog: the user agrees.
            dialog.findViewById(com.belvotia.base.R.id.btn_yes).performClick();
            idle(Duration.ofMillis(200));
            show(activity, "after agreeing");
        }
        // The splash asks for permissions, then moves on by itself after a while.
        Activity main = null;
        Activity current = activity;
        for (int i = 0; i < 100 && main == null; i++) {
            idle(Duration.ofMillis(100));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null && next.getComponent() == null) {
                // The system's own screen (the permission prompt), answered below.
                next = null;
            }
            if (next != null) {
                Activity opened = open(next);
                if (shadowOf(opened).getLastRequestedPermission() != null) {
                    allowPermissions(opened);
                } else {
                    main = opened;
                }
            }
        }
        if (main == null) {
            throw new AssertionError("the launcher activity opened nothing");
        }
        idle(Duration.ofMillis(500));
        show(main, "main");
        if (main instanceof MainActivity) {
            for (String tab : new String[]{"group", "message", "me", "home"}) {
                ((MainActivity) main).mBottomNaviView.selectTab(tab);
                idle(Duration.ofMillis(500));
                show(main, "tab " + tab);
            }
            // A tap on the first post card with comments opens the post's detail.
            View card = commentedCard(main.getWindow().getDecorView());
            if (card != null) {
                card.performClick();
                Activity detail = open(shadowOf(main).getNextStartedActivity());
                idle(Duration.ofMillis(1000));
                show(detail, "post detail");
            }
        }
        System.out.println("Screens saved under " + SCREENS.getAbsolutePath());
    }

    /** The system's permission prompt: the user allows what the app asks for. */
    private static void allowPermissions(Activity asking) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        System.out.println("=== permission prompt: allowed " + String.join(", ", request.requestedPermissions) + "\n");
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper for the given time, letting answers from the stand-in arrive. */
    private static void idle(Duration duration) throws InterruptedException {
        long end = System.currentTimeMillis() + duration.toMillis();
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private void show(Activity activity, String label) throws IOException {
        screenCount++;
        String name = String.format("%02d-%s", screenCount, label.replace(' ', '-'));
        View decor = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(decor, text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            text.append("  [dialog]\n");
            collectText(dialogView, text);
        }
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ")\n" + text);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialogView != null && dialogView.getWidth() > 0) {
            canvas.drawColor(Color.argb(110, 0, 0, 0));
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static View commentedCard(View view) {
        if (view instanceof PostView && ((PostView) view).commentCountView.getText().toString().matches("\\d+")) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View card = commentedCard(((ViewGroup) view).getChildAt(i));
                if (card != null) {
                    return card;
                }
            }
        }
        return null;
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append("  ").append(text.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
