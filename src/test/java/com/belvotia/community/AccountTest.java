/*
 * Robolectric tests of the account flows against the stub server: SMS login, password login,
 * profile completion for a new user, logout, and forced logout when the server rejects the token.
 * Each test drives the real screens through their views, waits with waitFor for asynchronous
 * answers, and then checks the key-value store, the server's records and request log, toasts, and
 * the events gathered by the Events subscriber. setUp registers that subscriber on the fresh
 * default bus and waits for the push register id, since login requests carry it.
 */
package com.belvotia.community;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.belvotia.base.util.KeyValueStore;
import com.belvotia.community.activity.ContainerActivity;
import com.belvotia.community.activity.MainActivity;
import com.belvotia.community.fragment.LoginWithPasswordFragment;
import com.belvotia.community.model.LogOutEvent;
import com.belvotia.community.model.LoginEvent;
import com.belvotia.community.model.UnreadMsgCountInfo;
import com.belvotia.community.utils.FragmentLauncher;
import com.belvotia.community.utils.LoginUtils;
import com.belvotia.community.utils.SettingsStore;
import com.belvotia.stub.server.Store;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.zhihu.matisse.ui.MatisseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Account: SMS login, login with a password, complete profile, logout and token expiry, from the
 * login entry the logged-out prompts call (FragmentLauncher.launchLogin), against the stand-in.
 */
public class AccountTest extends AppTestBase {
    /**
     * Registered in setUp; the base class drops the default bus after each test, so this only sees
     * events of the current test.
     */
    private final Events events = new Events();

    /** Records the account events the app posts. */
    public static class Events {
        final List<Object> seen = new ArrayList<>();

        @Subscribe
        public void onLogin(LoginEvent event) {
            seen.add(event);
        }

        @Subscribe
        public void onLogout(LogOutEvent event) {
            seen.add(event);
        }

        @Subscribe
        public void onUnread(UnreadMsgCountInfo info) {
            seen.add(info);
        }

        /**
         * isInstance also counts subclasses of the type asked for.
         */
        long count(Class<?> type) {
            return seen.stream().filter(type::isInstance).count();
        }
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(events);
        // The app fetches the push register id at start; logins send it.
        waitFor(() -> KeyValueStore.getString("key_register_id") != null);
    }

    /** The login entry opened from `from` (the application if null): phone, code from the stand-in, login. */
    private static ContainerActivity smsLogin(Activity from, String phone) {
        // from goes to both launchLogin and openStarted, because openStarted reads the next
        // started intent from that same context; mixing them finds no intent.
        FragmentLauncher.launchLogin(from != null ? from : app());
        ContainerActivity login = openStarted(from);
        EditText phoneView = login.findViewById(R.id.et_phone);
        phoneView.setText(phone);
        login.findViewById(R.id.btn_fetch_code).performClick();
        // The code request is asynchronous, so the code field and the server's recorded code may
        // both appear only after some looper turns.
        waitFor(() -> login.findViewById(R.id.et_code) != null && server.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_code)).setText(server.lastSmsCode(phone));
        // Returns without waiting, since a known user's login screen finishes while a new user's
        // moves on to the profile screen.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void smsLoginFromTheLoginEntry() {
        // Seeds a stored setting of 2 and one unread notice for 10001, so the login has a value to
        // copy and a count that lights the dot.
        server.locked(st -> {
            st.users.get("10001").autoplay = 2;
            st.notices.stream().filter(n -> n.uid.equals("10001")).findFirst().get().read = false;
            return null;
        });
        // Main exists before the login, so its dot can be seen turning on in reaction to it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = main.mBottomNaviView.unreadDot;
        assertEquals(View.INVISIBLE, dot.getVisibility());

        ContainerActivity login = smsLogin(main, "13800000001");
        // The number is grouped as it is typed.
        assertEquals("138 0000 0001", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        // For this user, finishing is the sign that the login succeeded.
        waitFor(login::isFinishing);

        String token = KeyValueStore.getString("user_token");
        assertTrue(server.isTokenValid(token));
        assertEquals("10001", KeyValueStore.getStringCompat("user_uid"));
        assertTrue(KeyValueStore.getString("login_user_info").contains("\"uid\":\"10001\""));
        assertEquals(1, events.count(LoginEvent.class));
        // The login sent the register id fetched at start, and the server stored it for the user.
        assertTrue(user("10001").registerIds.contains(KeyValueStore.getString("key_register_id")));
        assertFalse(MobPush.isPushStopped());
        // Settings kept, unread counts asked for: Main's dot lights.
        waitFor(() -> SettingsStore.getPrefs().getInt("autoplay", -1) == 2);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);

        // Login runs again on a token refresh; it asks for the counts again at once.
        LoginUtils.login(server.tokenFor("10001"));
        // Each count is one from the first login plus one from the refresh.
        waitFor(() -> count("GET /user/setting") == 2 && count("GET /notify/unread") == 2);
    }

    @Test
    public void invalidPhoneIsRefusedOnTheScreen() {
        FragmentLauncher.launchLogin(app());
        ContainerActivity login = openStarted(null);
        ((EditText) login.findViewById(R.id.et_phone)).setText("1380000");
        View fetch = login.findViewById(R.id.btn_fetch_code);
        assertFalse(fetch.isEnabled());
        // performClick calls the listener even on a disabled view, so this checks the handler's
        // own validation: a toast and no SMS request.
        fetch.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app().getString(R.string.error_wrong_phone_nummber), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("POST /sms/send"));
        // The close button leaves the login.
        login.findViewById(R.id.back).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginWithPassword() {
        FragmentLauncher.launchLogin(app());
        ContainerActivity login = openStarted(null);
        login.findViewById(R.id.tv_login_with_pwd).performClick();
        // The password screen is swapped in asynchronously and is looked up with its class name as
        // the tag.
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(LoginWithPasswordFragment.class.getName()) != null);
        View screen = login.getSupportFragmentManager().findFragmentByTag(LoginWithPasswordFragment.class.getName()).getView();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000001");
        EditText password = screen.findViewById(R.id.et_password);

        // A wrong password: the server's text is shown once, nobody is logged in.
        password.setText("wrong-pass");
        screen.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // Drains queued work, so a duplicate toast would be counted before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(KeyValueStore.isLoggedIn());

        password.setText("pass1234");
        screen.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("10001", KeyValueStore.getStringCompat("user_uid"));
        assertEquals(1, events.count(LoginEvent.class));
        assertTrue(user("10001").registerIds.contains(KeyValueStore.getString("key_register_id")));
    }

    @Test
    public void newUserCompletesTheProfile() throws Exception {
        // This number's user has no nickname, so the flow moves on to the profile screen instead
        // of closing.
        ContainerActivity login = smsLogin(null, "13800000004");
        // No nickname yet: the profile screen follows instead of closing.
        waitFor(() -> login.findViewById(R.id.et_nick) != null);
        assertFalse(login.isFinishing());

        // Avatar: the picker, then the system crop, answered as those apps would.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login.findViewById(R.id.iv_avatar).performClick();
        // A one-slot array lets the lambda store the intent it polls for, since a lambda cannot
        // assign a local variable.
        Intent[] picker = new Intent[1];
        waitFor(() -> (picker[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MatisseActivity.class.getName(), picker[0].getComponent().getClassName());
        File picked = new File(app().getCacheDir(), "picked.png");
        byte[] image = png(8, 8);
        Files.write(picked.toPath(), image);
        ArrayList<Uri> chosen = new ArrayList<>();
        chosen.add(Uri.fromFile(picked));
        // Answers the picker as Matisse would: a selection list holding one file URI.
        shadowOf(login).receiveResult(picker[0], Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, chosen));
        Intent crop = shadowOf(login).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the same bytes at the crop's output path, so the uploaded avatar has the MD5
        // checked at the end.
        Files.write(new File(output.getPath()).toPath(), image);
        shadowOf(login).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output));

        // The nickname takes letters, digits and _ only, wherever they come in what is typed or pasted.
        EditText nick = login.findViewById(R.id.et_nick);
        nick.setText("Newbie");
        nick.getText().append("_42 !");
        // The appended "_42 !" holds a space and a "!", and the whole insertion is refused, not
        // only those characters, so "Newbie" stays.
        assertEquals("Newbie", nick.getText().toString());
        // It is limited to 16 characters; at the limit, a selected part can still be typed over.
        nick.setText("Newbie_42_with_a_long_tail");
        // 26 characters are cut at 16: "Newbie_42_with_a".
        assertEquals("Newbie_42_with_a", nick.getText().toString());
        // Replacing 6 characters with 6 keeps the length at 16, so the edit is accepted.
        nick.getText().replace(0, 6, "Rookie");
        assertEquals("Rookie_42_with_a", nick.getText().toString());
        login.findViewById(R.id.btn_done).performClick();
        waitFor(login::isFinishing);

        Store.User u = user("10004");
        assertEquals("Rookie_42_with_a", u.nickname);
        // BigInteger drops leading zeros; the padding below restores 32 hex digits before
        // comparing with the avatar key.
        String key = new BigInteger(1, MessageDigest.getInstance("MD5").digest(image)).toString(16);
        assertEquals(String.format("%32s", key).replace(' ', '0'), u.avatar);
        assertArrayEquals(image, server.locked(st -> st.images.get(u.avatar)));
        // The avatar upload asked for an upload token just once.
        assertEquals(1, count("GET /qiniu/upToken"));
    }

    @Test
    public void logout() {
        loginAs("10001");
        String registerId = KeyValueStore.getString("key_register_id");
        // Waits for the login's own settings request, so that work is done before the server's
        // register ids are changed.
        waitFor(() -> count("GET /user/setting") == 1);
        // Puts the id on the server explicitly, so its removal by logout can be observed.
        server.locked(st -> st.users.get("10001").registerIds.add(registerId));

        // The local state clears at once; only the server call below has to be awaited.
        LoginUtils.logout();
        assertFalse(KeyValueStore.isLoggedIn());
        assertNull(KeyValueStore.getString("login_user_info"));
        assertNull(KeyValueStore.getString("user_uid"));
        assertEquals(1, events.count(LogOutEvent.class));
        waitFor(() -> !user("10001").registerIds.contains(registerId));
        assertEquals(1, count("POST /account/delRegisterId"));
        // The push receiver is gone: a push no longer reaches the app.
        long unread = events.count(UnreadMsgCountInfo.class);
        HashMap<String, String> extras = new HashMap<>();
        extras.put("like", "1");
        MobPush.deliverNotification(app(), new MobPushNotifyMessage("like", "", extras));
        assertEquals(unread, events.count(UnreadMsgCountInfo.class));

        // Without a network the request fails, and the logout stands all the same.
        loginAs("10001");
        // While offline, the delRegisterId request is still made, and it fails.
        server.setOffline(true);
        LoginUtils.logout();
        waitFor(() -> count("POST /account/delRegisterId") >= 2);
        // Lets the failed request finish, so an uncaught exception from it would reach the base
        // class's crash check.
        settle();
        assertFalse(KeyValueStore.isLoggedIn());
    }

    @Test
    public void expiredTokenOnAScreenLogsOut() {
        ContainerActivity login = smsLogin(null, "13800000004");
        waitFor(() -> login.findViewById(R.id.et_nick) != null);
        // Every token becomes invalid after the login, so the nickname save is answered with the
        // expiry code.
        server.expireAllTokens();
        ((EditText) login.findViewById(R.id.et_nick)).setText("Late");
        login.findViewById(R.id.btn_done).performClick();
        waitFor(() -> !KeyValueStore.isLoggedIn());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events.count(LogOutEvent.class));
        assertNull(user("10004").nickname);
        // After a forced logout the profile screen is left in place rather than finished.
        assertFalse(login.isFinishing());
    }

    @Test
    public void answersWith21301LogOutOnceAndToastEachTextOnce() {
        // The token has run out by the time the app uses it: user/setting and notify/unread both
        // come back with 21301.
        server.setTokenLifetimeSeconds(0);
        try {
            loginAs("10001");
        } finally {
            // Restored to 30 days (2,592,000 s) in finally, so a throwing loginAs still leaves the
            // normal lifetime.
            server.setTokenLifetimeSeconds(30L * 24 * 3600);
        }
        // Two 21301 answers yield two toasts but, as checked below, only one logout event and one
        // register id removal.
        waitFor(() -> count("GET /user/setting") == 1 && count("GET /notify/unread") == 1
                && !KeyValueStore.isLoggedIn() && ShadowToast.shownToastCount() == 2);
        waitFor(() -> count("POST /account/delRegisterId") == 1);
        assertEquals(1, events.count(LogOutEvent.class));
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
