package com.belvotia.community.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.belvotia.base.util.KeyValueStore;
import com.belvotia.community.AppTestBase;
import com.belvotia.community.R;
import com.belvotia.community.activity.ContainerActivity;
import com.belvotia.community.activity.MainActivity;
import com.belvotia.community.activity.UpgradeActivity;
import com.belvotia.community.activity.WebViewActivity;
import com.belvotia.community.model.ArticleDetail;
import com.belvotia.community.model.PostBean;
import com.belvotia.community.utils.FragmentLauncher;
import com.belvotia.community.utils.SettingsStore;
import com.belvotia.stub.server.Store;
import com.tencent.bugly.beta.Beta;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Main's me tab (UserProfileFragment) and the screens it opens: the user page, notification and
 * autoplay settings, about with Bugly's upgrade screen, and the debug panel, against the stand-in.
 */
public class MeTabTest extends AppTestBase {
    /**
     * Kept so that Main can be paused and resumed later in a test.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    private void openMeTab() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        main.findViewById(R.id.tab_me).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a ButterKnife-bound view: its debounce lets the next tap through once the looper ran. */
    private static void tap(View view) {
        view.performClick();
        idle();
    }

    /** The container `from` started last, created and resumed. */
    private static ActivityController<ContainerActivity> container(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        // setup() creates, starts and resumes the container, so its fragment is in place on
        // return.
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup();
    }

    private static <T extends Fragment> T shown(ContainerActivity container, Class<T> type) {
        Fragment fragment = container.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(type.getSimpleName() + " shown, not " + fragment, type.isInstance(fragment));
        return type.cast(fragment);
    }

    /** Leaves the settings screen without a network: its upload of the change fails. */
    private static void leaveOffline(ActivityController<ContainerActivity> screen) {
        server.setOffline(true);
        // The back press and the pause together make up leaving the screen, which is when a change
        // is uploaded.
        screen.get().onBackPressed();
        screen.pause();
        // The attempt made offline still counts as a request. The earlier successful upload makes
        // this the second one.
        waitFor(() -> count("POST /user/changeSetting") >= 2);
        // Lets the failed request's handling finish before the stored value is checked.
        settle();
    }

    private String startedFragment() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getStringExtra("fragment_class");
    }

    @Test
    public void loggedOutTheTabShowsPlaceholdersAndTheLoginEntry() {
        openMeTab();
        assertEquals(app().getString(R.string.nick_name), text(main, R.id.tv_user_name));
        assertEquals("0", text(main.findViewById(R.id.post_count_view), R.id.count));
        ImageView avatar = main.findViewById(R.id.img_profile);
        assertEquals(R.drawable.icon_default_profile, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // KeyValueStore.DEBUG is off: no debug entry.
        assertEquals(View.GONE, main.findViewById(R.id.debug_setting).getVisibility());

        // The counters open nothing; the name opens the login.
        tap(main.findViewById(R.id.post_count_view));
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(main.findViewById(R.id.tv_user_name));
        assertEquals(PhoneInputFragment.class.getName(), startedFragment());
        // Logged out, the tab asks the server for neither the user nor the settings.
        assertEquals(0, count("GET /user/info?uid=10001") + count("GET /user/setting"));
    }

    @Test
    public void loggedInTheTabShowsTheUserAndItsSettingsAndOpensEachEntry() {
        // Set on the server before the login, so the login itself brings autoplay 2 into the
        // preferences.
        server.locked(st -> st.users.get("10001").autoplay = 2);
        loginAs("10001");
        waitFor(() -> SettingsStore.getPrefs().getInt("autoplay", -1) == 2);
        // Changed on the server after the login: the tab fetches the settings itself.
        server.locked(st -> st.users.get("10001").switches.put("like", true));
        openMeTab();
        waitFor(() -> text(main, R.id.tv_user_name).equals("林间小鹿"));
        assertEquals("善恶值 8", text(main, R.id.tv_user_karma));
        assertEquals("3", text(main.findViewById(R.id.post_count_view), R.id.count));
        assertEquals("0", text(main.findViewById(R.id.article_count_view), R.id.count));
        assertEquals("3", text(main.findViewById(R.id.group_count_view), R.id.count));
        String[] autoplay = app().getResources().getStringArray(R.array.video_auto_play);
        // The subtitle is the entry of the array at the stored autoplay value, here index 2.
        assertEquals(autoplay[2], text(main.findViewById(R.id.settings_autoplay), R.id.sub_title));
        waitFor(() -> SettingsStore.getPrefs().getBoolean("like", false));
        // The avatar replaces the placeholder (Glide hands it over once the clock moves on).
        ImageView avatar = main.findViewById(R.id.img_profile);
        // Each try moves the clock by 10 ms, so Glide's delayed delivery can happen while the test
        // waits.
        waitFor(() -> {
            idleFor(10);
            return shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.icon_default_profile;
        });

        // The group counter switches Main to the group tab.
        tap(main.findViewById(R.id.group_count_view));
        assertTrue(main.findViewById(R.id.tab_group).isSelected());
        // Returns to the me tab, so the entries below can be tapped.
        tap(main.findViewById(R.id.tab_me));

        tap(main.findViewById(R.id.tv_user_name));
        assertEquals(UserInfoSettingsFragment.class.getName(), startedFragment());
        tap(main.findViewById(R.id.notification_setting));
        assertEquals(NotificationSettingsFragment.class.getName(), startedFragment());
        tap(main.findViewById(R.id.settings_autoplay));
        assertEquals(AutoPlayVideoSettingFragment.class.getName(), startedFragment());
        tap(main.findViewById(R.id.setting_about));
        assertEquals(AboutAppFragment.class.getName(), startedFragment());
        // Feedback opens the in-app browser (Robolectric's WebView loads nothing).
        tap(main.findViewById(R.id.tv_feedback));
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://support.qq.com/products/92740/faqs-more", web.getStringExtra("url"));
        // The counters open the own user page, at the posts or the articles.
        tap(main.findViewById(R.id.article_count_view));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailFragment.class.getName(), page.getStringExtra("fragment_class"));
        assertEquals("10001", page.getStringExtra("id"));
        // Index 1 of the user page is the articles tab.
        assertEquals(1, page.getIntExtra("tab_index", -1));
    }

    private static List<String> ids(List<?> items) {
        // Any item that is not a PostBean is cast to ArticleDetail. A list holding anything else
        // throws ClassCastException here.
        return items.stream().map(o -> o instanceof PostBean ? ((PostBean) o).getId() : ((ArticleDetail) o).getId())
                .collect(Collectors.toList());
    }

    /** The user page in this container: header, and the posts and articles tabs. */
    private static UserDetailFragment userPage(ContainerActivity container, String name, List<String> posts, List<String> articles) {
        UserDetailFragment page = shown(container, UserDetailFragment.class);
        View view = page.getView();
        waitFor(() -> text(view, R.id.tv_user_name).equals(name));
        UserPostListFragment postsTab = null;
        GroupArticleListFragment articlesTab = null;
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof UserPostListFragment) postsTab = (UserPostListFragment) f;
            if (f instanceof GroupArticleListFragment) articlesTab = (GroupArticleListFragment) f;
        }
        // Copied into final locals so that the lambda below can read them.
        UserPostListFragment p = postsTab;
        GroupArticleListFragment a = articlesTab;
        // List equality also checks order, so the tabs must hold these ids in exactly this
        // sequence.
        waitFor(() -> ids(p.adapter.getData()).equals(posts) && ids(a.adapter.getData()).equals(articles));
        return page;
    }

    @Test
    public void userPageFromTheCountersAPostsAuthorAndACommentsAuthor() {
        loginAs("10001");
        openMeTab();
        waitFor(() -> text(main, R.id.tv_user_name).equals("林间小鹿"));

        // The own page from the article counter: opened at the articles tab.
        tap(main.findViewById(R.id.article_count_view));
        ActivityController<ContainerActivity> own = container(main);
        UserDetailFragment ownPage = userPage(own.get(), "林间小鹿", List.of("203", "206", "210"), List.of());
        // Opened from the article counter, the page starts on tab 1, the articles.
        assertEquals(1, ownPage.mViewPager.getCurrentItem());
        assertEquals("8", ownPage.mKarmaView.getText().toString());
        assertEquals("121", ownPage.mEnrollDaysView.getText().toString());
        tap(own.get().findViewById(R.id.iv_back));
        assertTrue(own.get().isFinishing());

        // A post's page, opened at the replies of one of its comments (as a notification opens it).
        Bundle post = new Bundle();
        post.putString("id", "202");
        post.putString("comment_id", "303");
        FragmentLauncher.launchFragment(main, PostDetailFragment.class, post);
        ContainerActivity detail = container(main).get();
        // A one-element array lets the lambda hand the started intent back out.
        Intent[] replies = new Intent[1];
        waitFor(() -> (replies[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(SubCommentListFragment.class.getName(), replies[0].getStringExtra("fragment_class"));
        // The replies screen is built by hand from the intent the post's page started.
        ContainerActivity thread = Robolectric.buildActivity(ContainerActivity.class, replies[0]).setup().get();

        // The post's author.
        waitFor(() -> text(detail, R.id.tv_author).equals("海风"));
        tap(detail.findViewById(R.id.iv_profile));
        UserDetailFragment authorPage = userPage(container(detail).get(), "海风",
                List.of("202", "205", "208", "211", "213", "215"), List.of("402"));
        // Opened from an author's avatar, the page starts on tab 0, the posts.
        assertEquals(0, authorPage.mViewPager.getCurrentItem());

        // The comment's author, from its avatar at the top of its replies.
        waitFor(() -> {
            idleFor(20);
            View bubble = thread.findViewById(R.id.comment_bubble_view);
            return bubble != null && text(bubble, R.id.tv_user_name).equals("老张聊球");
        });
        tap(thread.findViewById(R.id.comment_bubble_view).findViewById(R.id.iv_avatar));
        userPage(container(thread).get(), "老张聊球", List.of("201", "204", "207", "209", "212", "214"), List.of("401"));
    }

    @Test
    public void notificationSwitchesComeFromTheSettingsAndChangesAreSentAndKept() {
        // Sound on, on the server, before the login. The login's settings sync is awaited through
        // the preference below.
        server.locked(st -> st.users.get("10001").switches.put("sound", true));
        loginAs("10001");
        waitFor(() -> SettingsStore.getPrefs().getBoolean("sound", false));
        openMeTab();
        tap(main.findViewById(R.id.notification_setting));
        ActivityController<ContainerActivity> controller = container(main);
        NotificationSettingsFragment screen = shown(controller.get(), NotificationSettingsFragment.class);
        assertTrue(screen.mSwitchPush.switchWidget.isChecked());
        assertFalse(screen.mSwitchPushLike.switchWidget.isChecked());
        assertTrue(screen.mSwitchSound.switchWidget.isChecked());
        assertTrue(screen.mSwitchVibrate.switchWidget.isChecked());

        // Sound off and the push off (which hides the other switches): kept at once, sent on leaving.
        screen.mSwitchSound.switchWidget.performClick();
        // The preference changes on the click, before anything is sent.
        assertFalse(SettingsStore.getPrefs().getBoolean("sound", true));
        screen.mSwitchPush.switchWidget.performClick();
        assertEquals(View.GONE, screen.mSubSettingsContainer.getVisibility());
        // Nothing is uploaded while the screen is open.
        assertEquals(0, count("POST /user/changeSetting"));
        controller.get().onBackPressed();
        controller.pause();
        waitFor(() -> count("POST /user/changeSetting") == 1);
        Store.User u = user("10001");
        assertEquals(false, u.switches.get("sound"));
        // Turning the push off is stored under the key allow.
        assertEquals(false, u.switches.get("allow"));
        assertEquals(true, u.switches.get("vibration"));
        assertFalse(SettingsStore.getPrefs().getBoolean("allow", true));

        // Offline the upload fails, and the app goes on with the change kept.
        tap(main.findViewById(R.id.notification_setting));
        ActivityController<ContainerActivity> again = container(main);
        // The push goes back on, a change that will fail to upload.
        shown(again.get(), NotificationSettingsFragment.class).mSwitchPush.switchWidget.performClick();
        leaveOffline(again);
        // The failed upload leaves the local choice as made, not as it is on the server.
        assertTrue(SettingsStore.getPrefs().getBoolean("allow", false));
    }

    @Test
    public void autoplayChoiceIsStoredSentAndShownOnTheTab() {
        loginAs("10001");
        // 10001 starts at autoplay 1, the Wi-Fi-only choice checked below.
        waitFor(() -> SettingsStore.getPrefs().getInt("autoplay", -1) == 1);
        openMeTab();
        tap(main.findViewById(R.id.settings_autoplay));
        ActivityController<ContainerActivity> controller = container(main);
        AutoPlayVideoSettingFragment screen = shown(controller.get(), AutoPlayVideoSettingFragment.class);
        CheckBox wifi = screen.mCheckboxOnlyWifi.findViewById(R.id.checkbox);
        CheckBox never = screen.mNeverAutoPlay.findViewById(R.id.checkbox);
        assertTrue(wifi.isChecked());
        assertFalse(never.isChecked());

        // The two choices exclude each other: checking never unchecks Wi-Fi and stores 0.
        screen.mNeverAutoPlay.performClick();
        assertTrue(never.isChecked());
        assertFalse(wifi.isChecked());
        assertEquals(0, SettingsStore.getPrefs().getInt("autoplay", -1));
        controller.get().onBackPressed();
        controller.pause();
        waitFor(() -> user("10001").autoplay == 0);
        assertEquals(1, count("POST /user/changeSetting"));

        // Back on the tab, the entry shows the choice.
        mainController.pause().resume();
        String[] autoplay = app().getResources().getStringArray(R.array.video_auto_play);
        assertEquals(autoplay[0], text(main.findViewById(R.id.settings_autoplay), R.id.sub_title));

        // Offline the upload fails, and the app goes on with the choice kept.
        tap(main.findViewById(R.id.settings_autoplay));
        ActivityController<ContainerActivity> again = container(main);
        shown(again.get(), AutoPlayVideoSettingFragment.class).mCheckboxOnlyWifi.performClick();
        leaveOffline(again);
        assertEquals(1, SettingsStore.getPrefs().getInt("autoplay", -1));
    }

    /**
     * Bugly reads the process name from /proc/&lt;pid&gt;/cmdline, which Robolectric's pid 0 lacks, so at
     * Bugly.init its upgrade module takes the host for another process and stays off. It is started
     * here as it starts in the app's process, with the listener UpgradeHelper set before Bugly.init.
     */
    private static void startBetaInThisProcess() {
        Beta.initProcessName = String.valueOf(android.os.Process.myPid());
        Beta.init(app(), false);
    }

    @Test
    public void aboutShowsTheVersionItsPagesAndTheStore() {
        openMeTab();
        tap(main.findViewById(R.id.setting_about));
        ContainerActivity about = container(main).get();
        assertEquals(app().getString(R.string.version_is, "1.0.0"), text(about, R.id.tv_version));

        tap(about.findViewById(R.id.setting_agreement));
        assertEquals("https://app.example/agreement.html", shadowOf(app()).getNextStartedActivity().getStringExtra("url"));
        tap(about.findViewById(R.id.setting_privacy));
        Intent privacy = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://app.example/privacy.html", privacy.getStringExtra("url"));

        // Rating: no app store, a tip; with one, the store's page of the app.
        shadowOf(app()).checkActivities(true);
        tap(about.findViewById(R.id.setting_score));
        assertEquals(app().getString(R.string.no_appstore_tips), ShadowToast.getTextOfLatestToast());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app().getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "store.example.Details";
        // Registers an activity for exactly this market intent, so the second tap finds a store.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, store);
        tap(about.findViewById(R.id.setting_score));
        assertEquals(market.getData(), shadowOf(about).getNextStartedActivity().getData());
    }

    /** Bugly's upgrade service hands a strategy it received, as its server's answer arrives. */
    private static void upgradeArrives(String id, int type, int versionCode, String versionName, String feature) {
        // The size argument of 2,621,440 bytes is 2.5 × 1,048,576, shown as "2.50 MB".
        Beta.onUpgradeReceived("New version", type, feature, System.currentTimeMillis(), 1, versionCode, versionName,
                server.baseUrl() + "app-" + versionName + ".apk", 2_621_440L, "0123456789abcdef0123456789abcdef", "", 0,
                3, 0L, id, true, false, 0, "", 0L);
    }

    @Test
    public void upgradeScreenShowsWhatBuglyHandsIt() {
        startBetaInThisProcess();
        openMeTab();
        // An optional upgrade: the screen shows it and can be dismissed.
        upgradeArrives("s1", 1, 100, "2.0.0", "Faster feeds");
        // peek leaves the intent in the queue for openStarted to take.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        UpgradeActivity optional = openStarted(null);
        assertEquals("2.0.0", optional.mVersionView.getText().toString());
        assertEquals("2.50 MB", optional.mSizeView.getText().toString());
        assertEquals("Faster feeds", optional.mContentView.getText().toString());
        assertEquals(app().getString(R.string.download_update), optional.mActionBtn.getText().toString());
        assertEquals(View.VISIBLE, optional.mCancelBtn.getVisibility());
        tap(optional.mCancelBtn);
        assertTrue(optional.isFinishing());

        // A forced one (type 2): no cancel, and BACK does not leave.
        upgradeArrives("s2", 2, 101, "2.0.1", "Security fix");
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        UpgradeActivity forced = openStarted(null);
        assertEquals("2.0.1", forced.mVersionView.getText().toString());
        assertEquals(View.GONE, forced.mCancelBtn.getVisibility());
        forced.onBackPressed();
        assertFalse(forced.isFinishing());

        // An older version than the app's is no upgrade: nothing opens.
        upgradeArrives("s3", 1, 0, "0.9.0", "Old");
        // Half a second of clock gives any screen time to start before the queue is checked empty.
        idleFor(500);
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    /** Stops System.exit for this JVM, recording its status. */
    private static final class NoExit extends SecurityManager {
        /**
         * Stays null unless System.exit was called.
         */
        Integer status;

        /**
         * Every other check passes, so installing this manager blocks nothing but exit.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkPermission(java.security.Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing here stops System.exit from ending the JVM and unwinds out of the click.
            throw new SecurityException("System.exit(" + status + ")");
        }
    }

    @Test
    public void debugPanelSwitchesTheHostAfterConfirmingAndEndsTheProcess() {
        loginAs("10001");
        openMeTab();
        View entry = main.findViewById(R.id.debug_setting);
        assertEquals(View.GONE, entry.getVisibility());
        // The hidden entry opens the panel as the code does, by name.
        tap(entry);
        ContainerActivity panel = container(main).get();
        DebugPanelFragment screen = shown(panel, DebugPanelFragment.class);
        Switch hostSwitch = DebugPanelFragment.getSwitchTestHost(screen).switchWidget;
        assertFalse(hostSwitch.isChecked());

        // Cancel puts the switch back; nothing is stored.
        tap(panel.findViewById(R.id.setting_test));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.switch_test_host_prompt), shadowOf(ask).getMessage().toString());
        // Cancel, whose effect is checked on both the switch and the stored flag.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(hostSwitch.isChecked());
        assertFalse(KeyValueStore.getBoolean("key_use_debug_host"));

        // OK stores the choice, logs out and ends the process so that it starts on the other host.
        tap(panel.findViewById(R.id.setting_test));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        NoExit noExit = new NoExit();
        // From here until finally, any System.exit in this JVM throws instead of exiting.
        System.setSecurityManager(noExit);
        try {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // fail throws an AssertionError, which the catch below does not take, so a click that
            // returns still fails the test.
            fail("the process goes on");
        } catch (SecurityException e) {
            // The process is ended with status 0.
            assertEquals(Integer.valueOf(0), noExit.status);
        } finally {
            // Removed in finally, so later tests run without the manager even if an assertion
            // failed.
            System.setSecurityManager(null);
        }
        assertTrue(KeyValueStore.getBoolean("key_use_debug_host"));
        assertTrue(hostSwitch.isChecked());
        assertFalse(KeyValueStore.isLoggedIn());
    }
}
