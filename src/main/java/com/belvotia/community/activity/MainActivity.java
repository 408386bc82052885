package com.belvotia.community.activity;

import a.d.b.g;

import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;

import com.belvotia.base.BaseActivity;
import com.belvotia.community.R;
import com.belvotia.community.model.SwitchTabEvent;
import com.belvotia.community.model.UnreadMsgCountInfo;
import com.belvotia.community.view.BottomNaviView;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.c;
import org.greenrobot.eventbus.m;

public final class MainActivity extends BaseActivity {
    @BindView
    public BottomNaviView mBottomNaviView;

    /**
     * Only the action "<package>.default.MAIN" switches to the message tab. A null intent or a
     * null action leaves the current tab unchanged.
     */
    private final void handleIntent(Intent intent) {
        if (g.a(intent != null ? intent.getAction() : null, (Object) getPackageName() + ".default.MAIN")) {
            BottomNaviView bottomNaviView = this.mBottomNaviView;
            if (bottomNaviView == null) {
                g.a("mBottomNaviView");
            }
            bottomNaviView.selectTab("message");
        }
    }

    /**
     * Back sends the whole task to the background rather than finishing the activity.
     */
    @Override
    public final void m_() {
        moveTaskToBack(true);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        handleIntent(getIntent());
        // The registration here is matched by unregistering in onDestroy, so events stop reaching
        // a destroyed activity.
        c.a().a(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        c.a().b(this);
    }

    @m(a = ThreadMode.MAIN)
    public final void onEvent(SwitchTabEvent switchTabEvent) {
        g.b(switchTabEvent, "event");
        BottomNaviView bottomNaviView = this.mBottomNaviView;
        if (bottomNaviView == null) {
            g.a("mBottomNaviView");
        }
        bottomNaviView.selectTab(switchTabEvent.getTabKey());
    }

    @m(a = ThreadMode.MAIN)
    public final void onEvent(UnreadMsgCountInfo unreadMsgCountInfo) {
        boolean z = true;
        g.b(unreadMsgCountInfo, "event");
        BottomNaviView bottomNaviView = this.mBottomNaviView;
        if (bottomNaviView == null) {
            g.a("mBottomNaviView");
        }
        // The dot is shown only for a total of 1 or more. Otherwise it is set to INVISIBLE, so the
        // layout keeps its space.
        if (unreadMsgCountInfo.getTotal() <= 0) {
            z = false;
        }
        if (bottomNaviView.unreadDot != null) {
            bottomNaviView.unreadDot.setVisibility(z ? 0 : 4);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This is needed because a reused instance receives later intents here, not through
        // onCreate.
        handleIntent(intent);
    }
}
