package com.belvotia.base.util;

import java.util.List;

final class GrantListener<T> implements com.yanzhenjie.permission.a_2 {
    final a.d.a.b_2 grantFunction;

    GrantListener(a.d.a.b_2 grantFunction) {
        this.grantFunction = grantFunction;
    }

    @Override
    public final void a(Object data) {
        List list = (List) data;
        grantFunction.invoke(list);
    }
}
