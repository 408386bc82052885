/*
 * Robolectric tests of MainActivity's bottom tabs and of FragmentLauncher. Tabs are switched by
 * taps, by a SwitchTabEvent on the default bus, and by the package's .default.MAIN intent action.
 * The unread dot follows posted UnreadMsgCountInfo counts, and BACK leaves the activity running. A
 * fragment class named in the launch intent is shown inside ContainerActivity with its arguments
 * and transition.
 */
package com.belvotia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.belvotia.base.BaseActivity;
import com.belvotia.community.activity.ContainerActivity;
import com.belvotia.community.activity.MainActivity;
import com.belvotia.community.fragment.LoginWithPasswordFragment;
import com.belvotia.community.utils.FragmentLauncher;
import com.belvotia.community.model.SwitchTabEvent;
import com.belvotia.community.model.UnreadMsgCountInfo;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Main shell: the bottom tabs, tab switching by event and intent, the unread dot and BACK. */
public class MainShellTest extends AppTestBase {

    /**
     * A tab counts as current when its view is in the selected state.
     */
    private static boolean selected(MainActivity main, int tabId) {
        return main.findViewById(tabId).isSelected();
    }

    @Test
    public void tabsFollowTapsEventsAndTheUnreadCount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(selected(main, R.id.tab_home));

        main.findViewById(R.id.tab_me).performClick();
        assertTrue(selected(main, R.id.tab_me));
        assertFalse(selected(main, R.id.tab_home));

        // Checked right after posting with no looper turn, so the switch happens during the post
        // on the main thread.
        EventBus.getDefault().post(new SwitchTabEvent("group"));
        assertTrue(selected(main, R.id.tab_group));

        View dot = main.mBottomNaviView.unreadDot;
        assertEquals(View.INVISIBLE, dot.getVisibility());
        // Counts of 3, 2 and 1 light the dot; all zeros hide it again.
        EventBus.getDefault().post(new UnreadMsgCountInfo(3, 2, 1));
        assertEquals(View.VISIBLE, dot.getVisibility());
        EventBus.getDefault().post(new UnreadMsgCountInfo(0, 0, 0));
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }

    @Test
    public void mainActionOpensTheMessageTabAndBackKeepsTheScreen() {
        // The action is the package name plus ".default.MAIN"; it selects the message tab instead
        // of home.
        Intent intent = new Intent(app().getPackageName() + ".default.MAIN");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(selected(main, R.id.tab_message));

        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void fragmentLauncherOpensTheFragmentInAContainer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("phone", "13800000001");
        FragmentLauncher.launchFragment(main, LoginWithPasswordFragment.class, args, BaseActivity.SLIDE_UP);
        ContainerActivity container = openStarted(main);
        // The transition chosen at launch travels to the container as an intent extra.
        assertEquals(BaseActivity.SLIDE_UP, container.getIntent().getIntExtra(BaseActivity.EXTRA_TRANSITION_ANIM, -1));
        Fragment shown = container.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof LoginWithPasswordFragment);
        assertTrue(shown.isVisible());
        assertEquals("13800000001", shown.getArguments().getString("phone"));

        // A class name that is no fragment of the app leaves nothing to show.
        Intent wrong = new Intent(app(), ContainerActivity.class).putExtra("fragment_class", String.class.getName());
        assertTrue(Robolectric.buildActivity(ContainerActivity.class, wrong).setup().get().isFinishing());
    }
}
