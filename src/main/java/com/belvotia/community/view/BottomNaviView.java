package com.belvotia.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvotia.community.R;
import com.belvotia.community.fragment.GroupHomeFragment;
import com.belvotia.community.fragment.HomeTabsFragment;
import com.belvotia.community.fragment.MessageTabsFragment;
import com.belvotia.community.fragment.UserProfileFragment;
import com.belvotia.community.model.HomeTabClickEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Main screen's tab host: the page of the selected tab above a bar of tabs (home, group, message,
 * me). Each page is a fragment of the activity, made on first selection and then shown or hidden.
 * A tap on the home tab while it is selected posts HomeTabClickEvent, which refreshes the feed.
 */
public final class BottomNaviView extends LinearLayout {
    private static final Map<String, Class<? extends Fragment>> TAB_FRAGMENTS = new LinkedHashMap<>();
    static {
        TAB_FRAGMENTS.put("home", HomeTabsFragment.class);
        TAB_FRAGMENTS.put("group", GroupHomeFragment.class);
        TAB_FRAGMENTS.put("message", MessageTabsFragment.class);
        TAB_FRAGMENTS.put("me", UserProfileFragment.class);
    }

    private final Map<String, View> tabs = new LinkedHashMap<>();
    public View unreadDot;
    private String selectedKey;

    public BottomNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.bottom_navi_layout, this);
        unreadDot = findViewById(R.id.unread_dot);
        tabs.put("home", findViewById(R.id.tab_home));
        tabs.put("group", findViewById(R.id.tab_group));
        tabs.put("message", findViewById(R.id.tab_message));
        tabs.put("me", findViewById(R.id.tab_me));
        for (final Map.Entry<String, View> tab : tabs.entrySet()) {
            tab.getValue().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("home".equals(tab.getKey()) && "home".equals(selectedKey)) {
                        EventBus.getDefault().post(new HomeTabClickEvent());
                    }
                    selectTab(tab.getKey());
                }
            });
        }
        selectTab("home");
    }

    public void selectTab(String key) {
        if (!tabs.containsKey(key) || key.equals(selectedKey)) {
            return;
        }
        FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (String tabKey : tabs.keySet()) {
            Fragment page = manager.findFragmentByTag(tabKey);
            if (page != null && !tabKey.equals(key)) {
                transaction.hide(page);
            }
            tabs.get(tabKey).setSelected(tabKey.equals(key));
        }
        Fragment page = manager.findFragmentByTag(key);
        if (page != null) {
            transaction.show(page);
        } else if (TAB_FRAGMENTS.containsKey(key)) {
            try {
                transaction.add(R.id.tab_container, TAB_FRAGMENTS.get(key).newInstance(), key);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        transaction.commitAllowingStateLoss();
        selectedKey = key;
    }
}
