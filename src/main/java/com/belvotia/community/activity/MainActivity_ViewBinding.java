/*
 * Looks up the bottom navigation view by id into the activity's field when constructed. Unbind
 * only drops the reference to the activity.
 */
package com.belvotia.community.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvotia.community.R;
import com.belvotia.community.view.BottomNaviView;

public final class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity mainActivity, View view) {
        this.target = mainActivity;
        // Throws if the id is missing or the view has another type.
        mainActivity.mBottomNaviView = Utils.findRequiredViewAsType(view, R.id.navi_view, "field 'mBottomNaviView'", BottomNaviView.class);
    }

    @Override
    public void unbind() {
        this.target = null;
    }
}
