package com.belvotia.base.util;

final class RationaleAction extends a.d.b.h implements a.d.a.a_2 {
    final com.yanzhenjie.permission.c.a_2 rationale;

    RationaleAction(com.yanzhenjie.permission.c.a_2 rationale) {
        super(0);
        this.rationale = rationale;
    }

    @Override
    public final Object a() {
        rationale
                .a()
                .a()
                .a();
        return a.r.a;
    }
}
