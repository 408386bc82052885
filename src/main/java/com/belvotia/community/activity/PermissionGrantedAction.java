package com.belvotia.community.activity;

import a.d.a.b_2;
import a.d.b.g;
import a.d.b.h;
import a.r;

import java.util.List;

/**
 * Permissions granted: continue to the main screen.
 */
final class PermissionGrantedAction extends h implements b_2 {
    private final SplashActivity activity;

    PermissionGrantedAction(SplashActivity splashActivity) {
        super(1);
        this.activity = splashActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        g.b((List) obj, "it");
        SplashActivity.proceedAfterPermissions(this.activity);
        return r.a;
    }
}
