/*
 * Builds an AndPermission runtime request for an Activity, Fragment or Context and, when
 * permissions are denied for good, asks the user to open the settings screen. Each constructor
 * stores its host and registers a denied action that calls handlePermissionResult. onGranted and
 * onDenied add the caller's functions and return this for chaining, and start launches the
 * request. handlePermissionResult uses whichever host field is set to test for always-denied
 * permissions. It then shows a two-button dialog whose button opens settings through
 * RationaleAction, or a toast when no activity is at hand.
 */
package com.belvotia.base.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.belvotia.base.R;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.option.Option;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PermissionRequest {
    private Activity activity;
    private androidx.fragment.app.Fragment fragment;
    private Context context;
    public com.yanzhenjie.permission.runtime.PermissionRequest request;

    public PermissionRequest(Activity activity, String[] perms) {
        this.activity = activity;
        // perms is passed as a single permission group.
        this.request = AndPermission.with(activity).runtime().permission(new String[][]{perms});
        this.request.onDenied(new Action() {
            @Override
            public final void onAction(Object o) {
                handlePermissionResult(PermissionRequest.this, (List) o);
            }
        });
    }

    public PermissionRequest(Context context, String[] perms) {
        this.context = context;
        this.request = AndPermission.with(context).runtime().permission(new String[][]{perms});
        this.request.onDenied(new Action() {
            @Override
            public final void onAction(Object o) {
                handlePermissionResult(PermissionRequest.this, (List) o);
            }
        });
    }

    public PermissionRequest(androidx.fragment.app.Fragment fragment, String[] perms) {
        this.fragment = fragment;
        this.request = AndPermission.with(fragment).runtime().permission(new String[][]{perms});
        this.request.onDenied(new Action() {
            @Override
            public final void onAction(Object o) {
                handlePermissionResult(PermissionRequest.this, (List) o);
            }
        });
    }

    public final PermissionRequest onGranted(Function1<? super List<String>, Unit> grantFunction) {
        request.onGranted(new GrantListener(grantFunction));
        return this;
    }

    public final PermissionRequest onDenied(final Function1<? super List<String>, Unit> deniedFunction) {
        request.onDenied(new Action() {
            @Override
            public final void onAction(Object o) {
                List list = (List) o;
                ((Function1) deniedFunction).invoke(list);
                // The caller's function runs first and the always-denied check second, so the
                // settings prompt still appears when this handler is set.
                handlePermissionResult(PermissionRequest.this, list);
            }
        });
        return this;
    }

    public final void start() {
        request.start();
    }

    public static final void handlePermissionResult(PermissionRequest permissionRequest, List<String> grantedPermissions) {
        final Option rationale;
        boolean needsPrompt;
        // Each constructor sets only one host field. If all three are null, the request was built
        // with a null host and is rejected.
        if (permissionRequest.activity != null) {
            needsPrompt = AndPermission.hasAlwaysDeniedPermission(permissionRequest.activity, grantedPermissions);
            rationale = AndPermission.with(permissionRequest.activity);
        } else if (permissionRequest.fragment != null) {
            needsPrompt = AndPermission.hasAlwaysDeniedPermission(permissionRequest.fragment, grantedPermissions);
            rationale = AndPermission.with(permissionRequest.fragment);
        } else {
            if (permissionRequest.context == null) {
                throw new RuntimeException("no valid constructor");
            }
            needsPrompt = AndPermission.hasAlwaysDeniedPermission(permissionRequest.context, grantedPermissions);
            rationale = AndPermission.with(permissionRequest.context);
        }
        // needsPrompt is false when no listed permission is always denied, and then nothing is
        // shown.
        if (needsPrompt) {
            // Permission names are turned into readable text with KeyValueStore's context, so
            // KeyValueStore.init must have run.
            String permTexts = TextUtils.join(
                    ",",
                    Permission.transformText(
                            KeyValueStore.getContext(),
                            grantedPermissions
                    )
            );
            String message = KeyValueStore.getContext()
                    .getString(R.string.permission_storage_loss_msg, permTexts);
            Activity dialogContext;
            androidx.fragment.app.FragmentActivity fragmentActivity;
            // The dialog needs an Activity: an attached fragment's activity first, then the stored
            // activity, then the context if it is one. A request built from an Application context
            // has none of these, so the message falls back to a toast with no settings button.
            if (permissionRequest.fragment != null
                    && (fragmentActivity = permissionRequest.fragment.getActivity()) != null) {
                dialogContext = fragmentActivity;
            } else {
                dialogContext = permissionRequest.activity;
            }
            if (dialogContext == null) {
                dialogContext = permissionRequest.context instanceof Activity
                        ? (Activity) permissionRequest.context
                        : null;
            }
            if (dialogContext != null) {
                new TwoButtonDialog(dialogContext)
                        .setMessage(message)
                        .setYesButton(R.string.to_grant, ContextCompat.getColor(dialogContext, R.color.dialog_normal_btn_color),
                                new RationaleAction(rationale))
                        .show();
                return;
            }
            ToastUtils.showToast(message);
        }
    }
}
