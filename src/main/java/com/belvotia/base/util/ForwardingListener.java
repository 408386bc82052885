/*
 * Permission action that hands the result list first to the wrapped listener and then to
 * PermissionRequest.handlePermissionResult, so the always-denied prompt follows the caller's own
 * handling.
 */
package com.belvotia.base.util;

import java.util.List;

public final class ForwardingListener<T> implements com.yanzhenjie.permission.Action {
    final PermissionRequest permissionRequest;
    final com.yanzhenjie.permission.Action listener;

    public ForwardingListener(PermissionRequest permissionRequest, com.yanzhenjie.permission.Action listener) {
        this.permissionRequest = permissionRequest;
        this.listener = listener;
    }

    @Override
    public final void onAction(Object data) {
        List list = (List) data;
        listener.onAction(list);
        PermissionRequest.handlePermissionResult(permissionRequest, list);
    }
}
