/*
 * Kotlin no-argument function holding an AndPermission option. Invoking it starts the permission
 * settings screen with request code 0 and returns Unit.
 */
package com.belvotia.base.util;

final class RationaleAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    final com.yanzhenjie.permission.option.Option rationale;

    RationaleAction(com.yanzhenjie.permission.option.Option rationale) {
        super(0);
        this.rationale = rationale;
    }

    @Override
    public final Object invoke() {
        rationale
                .runtime()
                .setting()
                .start(0);
        return kotlin.Unit.INSTANCE;
    }
}
