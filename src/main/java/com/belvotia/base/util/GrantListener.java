/*
 * Adapts a Kotlin function to an AndPermission action, passing the permission list the library
 * reports straight to that function.
 */
package com.belvotia.base.util;

import java.util.List;

final class GrantListener<T> implements com.yanzhenjie.permission.Action {
    final kotlin.jvm.functions.Function1 grantFunction;

    GrantListener(kotlin.jvm.functions.Function1 grantFunction) {
        this.grantFunction = grantFunction;
    }

    @Override
    public final void onAction(Object data) {
        List list = (List) data;
        grantFunction.invoke(list);
    }
}
