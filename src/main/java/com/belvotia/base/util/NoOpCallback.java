/*
 * A Function0 that takes no arguments and returns Unit, shared as one INSTANCE. WarningDialog uses
 * it as its default confirm action.
 */
package com.belvotia.base.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpCallback extends Lambda implements Function0 {

    static final NoOpCallback INSTANCE = new NoOpCallback();

    NoOpCallback() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }

}
