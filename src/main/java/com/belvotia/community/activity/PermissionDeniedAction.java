package com.belvotia.community.activity;

import a.d.a.b_2;
import a.d.b.g;
import a.d.b.h;
import a.r;

import java.util.List;

/**
 * Permissions denied: continue to the main screen anyway. The app does not block on refused
 * permissions.
 */
final class PermissionDeniedAction extends h implements b_2 {
    private final SplashActivity activity;

    PermissionDeniedAction(SplashActivity splashActivity) {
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
