/*
 * Grant callback for the splash screen's permission request. After checking that the granted list
 * is not null, it continues through proceedAfterPermissions, which switches to the main screen
 * after 1.5 s.
 */
package com.belvotia.community.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class PermissionGrantedAction extends Lambda implements Function1 {
    private final SplashActivity activity;

    PermissionGrantedAction(SplashActivity splashActivity) {
        super(1);
        this.activity = splashActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        Intrinsics.checkParameterIsNotNull((List) obj, "it");
        SplashActivity.proceedAfterPermissions(this.activity);
        return Unit.INSTANCE;
    }
}
