package com.belvotia.base.util;

import java.util.List;

public final class ForwardingListener<T> implements com.yanzhenjie.permission.a_2 {
    final PermissionRequest permissionRequest;
    final com.yanzhenjie.permission.a_2 listener;

    public ForwardingListener(PermissionRequest permissionRequest, com.yanzhenjie.permission.a_2 listener) {
        this.permissionRequest = permissionRequest;
        this.listener = listener;
    }

    @Override
    public final void a(Object data) {
        List list = (List) data;
        listener.a(list);
        PermissionRequest.handlePermissionResult(permissionRequest, list);
    }
}
