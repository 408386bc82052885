package com.belvotia.community.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.belvotia.community.R;
import com.belvotia.community.view.BottomNaviView;

/**
 * Binds the bottom navigation view by its id.
 */
public final class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity mainActivity, View view) {
        this.target = mainActivity;
        mainActivity.mBottomNaviView = (BottomNaviView) b_2.a(view, R.id.navi_view, "field 'mBottomNaviView'", BottomNaviView.class);
    }
}
