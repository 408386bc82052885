/*
 * Main screen holding the bottom navigation view, which it drives from intents and EventBus
 * events. An intent whose action is the package name plus ".default.MAIN" selects the "message"
 * tab, both on creation and when the running activity receives a new intent. A SwitchTabEvent
 * selects any tab by key, and the sticky UnreadMsgCountInfo shows or hides the unread dot. The
 * activity stays registered with EventBus from onCreate until onDestroy.
 */
package com.belvotia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.belvotia.base.BaseActivity;
import com.belvotia.community.R;
import com.belvotia.community.model.SwitchTabEvent;
import com.belvotia.community.model.UnreadMsgCountInfo;
import com.belvotia.community.view.BottomNaviView;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MainActivity extends BaseActivity {
    @BindView(R.id.navi_view)
    public BottomNaviView mBottomNaviView;

    private final void handleIntent(Intent intent) {
        // A null intent or action compares unequal, so no tab is selected.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, getPackageName() + ".default.MAIN")) {
            BottomNaviView bottomNaviView = this.mBottomNaviView;
            if (bottomNaviView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBottomNaviView");
            }
            bottomNaviView.selectTab("message");
        }
    }

    @Override
    public final void onBackPressedSupport() {
        // Back sends the whole task to the background instead of finishing the activity.
        moveTaskToBack(true);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        handleIntent(getIntent());
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(SwitchTabEvent switchTabEvent) {
        Intrinsics.checkParameterIsNotNull(switchTabEvent, "event");
        BottomNaviView bottomNaviView = this.mBottomNaviView;
        if (bottomNaviView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBottomNaviView");
        }
        bottomNaviView.selectTab(switchTabEvent.getTabKey());
    }

    /**
     * Because the subscription is sticky, the last count posted before registration is delivered
     * as soon as the activity registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onEvent(UnreadMsgCountInfo unreadMsgCountInfo) {
        boolean hasUnread = true;
        Intrinsics.checkParameterIsNotNull(unreadMsgCountInfo, "event");
        BottomNaviView bottomNaviView = this.mBottomNaviView;
        if (bottomNaviView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBottomNaviView");
        }
        // Any total of zero or below hides the dot. INVISIBLE keeps the dot's space in the layout.
        if (unreadMsgCountInfo.getTotal() <= 0) {
            hasUnread = false;
        }
        if (bottomNaviView.unreadDot != null) {
            bottomNaviView.unreadDot.setVisibility(hasUnread ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
}
