package com.belvotia.base.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.belvotia.base.R.StringRes;

import java.util.List;

public final class PermissionRequest {
    private Activity activity;
    private androidx.fragment.app.d fragment;
    private Context context;
    public com.yanzhenjie.permission.e.g request;

    public PermissionRequest(Activity activity, String[] perms) {
        this.activity = activity;
        // Each constructor records only its own host; handlePermissionResult picks activity, then
        // fragment, then context.
        this.request = com.yanzhenjie.permission.b_2.a(activity).a().a(new String[][]{perms});
        // Registers the denial handler so a rationale is offered even when onDenied is never
        // called.
        this.request.b(new com.yanzhenjie.permission.a_2() {
            @Override
            public final void a(Object o) {
                handlePermissionResult(PermissionRequest.this, (List) o);
            }
        });
    }

    public PermissionRequest(Context context, String[] perms) {
        this.context = context;
        this.request = com.yanzhenjie.permission.b_2.a(context).a().a(new String[][]{perms});
        this.request.b(new com.yanzhenjie.permission.a_2() {
            @Override
            public final void a(Object o) {
                handlePermissionResult(PermissionRequest.this, (List) o);
            }
        });
    }

    public PermissionRequest(androidx.fragment.app.d fragment, String[] perms) {
        this.fragment = fragment;
        this.request = com.yanzhenjie.permission.b_2.a(fragment).a().a(new String[][]{perms});
        this.request.b(new com.yanzhenjie.permission.a_2() {
            @Override
            public final void a(Object o) {
                handlePermissionResult(PermissionRequest.this, (List) o);
            }
        });
    }

    public final PermissionRequest onGranted(a.d.a.b_2<? super List<String>, a.r> grantFunction) {
        request.a(new GrantListener(grantFunction));
        return this;
    }

    public final PermissionRequest onDenied(final a.d.a.b_2<? super List<String>, a.r> deniedFunction) {
        // Replaces the denial listener set in the constructor, so the rationale handling is
        // repeated here after the caller's callback.
        request.b(new com.yanzhenjie.permission.a_2() {
            @Override
            public final void a(Object o) {
                List list = (List) o;
                deniedFunction.invoke(list);
                handlePermissionResult(PermissionRequest.this, list);
            }
        });
        return this;
    }

    public final void start() {
        request.n_();
    }

    public static final void handlePermissionResult(PermissionRequest permissionRequest, List<String> grantedPermissions) {
        final com.yanzhenjie.permission.c.a_2 rationale;
        boolean needsPrompt;
        if (permissionRequest.activity != null) {
            needsPrompt = com.yanzhenjie.permission.b_2.a(permissionRequest.activity, grantedPermissions);
            rationale = com.yanzhenjie.permission.b_2.a(permissionRequest.activity);
        } else if (permissionRequest.fragment != null) {
            needsPrompt = com.yanzhenjie.permission.b_2.a(permissionRequest.fragment, grantedPermissions);
            rationale = com.yanzhenjie.permission.b_2.a(permissionRequest.fragment);
        } else {
            if (permissionRequest.context == null) {
                // Reached only when all three hosts are null.
                throw new RuntimeException("no valid constructor");
            }
            needsPrompt = com.yanzhenjie.permission.b_2.a(permissionRequest.context, grantedPermissions);
            rationale = com.yanzhenjie.permission.b_2.a(permissionRequest.context);
        }
        // The prompt shows only when the library says permissions need settings-level granting.
        if (needsPrompt) {
            String permTexts = TextUtils.join(
                    ",",
                    com.yanzhenjie.permission.e.f.a(
                            AppConfig.getAppContext(),
                            grantedPermissions
                    )
            );
            String message = AppConfig.getAppContext()
                    .getString(StringRes.permission_storage_loss_msg, permTexts);
            Activity dialogContext;
            androidx.fragment.app.e fragmentActivity;
            // The fragment's activity is preferred, then the stored activity, then a context that
            // is itself an activity.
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
                        .setYesButton(StringRes.to_grant, TwoButtonDialog.defaultButtonStyle(),
                                new RationaleAction(rationale))
                        .show();
                return;
            }
            // With no activity to host a dialog, the same message falls back to a toast.
            ToastUtils.showToast(message);
        }
    }
}
