/*
 * Receives images shared from other apps and hands them to the new post screen. After checking the
 * intent and the login state, it handles a SEND intent with an image MIME type. It requests the
 * storage permission group: on grant it launches NewPostFragment with the shared URI, and on
 * denial it just finishes. Every finishing path closes without a window animation.
 */
package com.belvotia.community.activity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.text.StringsKt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belvotia.base.BaseActivity;
import com.belvotia.base.util.KeyValueStore;
import com.belvotia.base.util.PermissionRequest;
import com.belvotia.base.util.ToastUtils;
import com.belvotia.community.R;
import com.belvotia.community.fragment.NewPostFragment;
import com.belvotia.community.utils.FragmentLauncher;

import java.util.List;

public final class ShareReceiverActivity extends BaseActivity {
    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        String action = intent.getAction();
        Intent intent2 = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent2, "intent");
        String type = intent2.getType();
        // A non-null saved state means the activity is being recreated, so it finishes instead of
        // handling the share a second time. A missing action or type also ends it.
        if (action == null || type == null || bundle != null) {
            finish();
            return;
        }
        // A logged-out user gets a toast, and the activity closes before any layout is set.
        if (!KeyValueStore.isLoggedIn()) {
            ToastUtils.showToast(R.string.error_no_login);
            finish();
            return;
        }
        setContentView(R.layout.fragment_container_layout);
        // The MIME check is case-sensitive, so a type such as "Image/png" does not match.
        if (Intrinsics.areEqual("android.intent.action.SEND", action) && StringsKt.startsWith(type, "image/", false)) {
            final Uri uri = (Uri) getIntent().getParcelableExtra("android.intent.extra.STREAM");
            // A SEND without a stream URI closes the activity.
            if (uri == null) {
                finish();
                return;
            }
            String[] permissions = com.yanzhenjie.permission.runtime.Permission.Group.STORAGE;
            Intrinsics.checkExpressionValueIsNotNull(permissions, "Permission.Group.STORAGE");

            // Opens the new post screen with the shared image.
            final class PermissionGrantedOpenPostAction extends Lambda implements kotlin.jvm.functions.Function1 {
                PermissionGrantedOpenPostAction() {
                    super(1);
                }

                @Override
                public final Object invoke(Object obj) {
                    Intrinsics.checkParameterIsNotNull((List) obj, "it");
                    // The fragment receives 1 under "type" and the shared URI under the stream
                    // key. The launcher gets 2, and this activity finishes right after launching.
                    NewPostFragment fragment = new NewPostFragment();
                    Bundle arguments = new Bundle();
                    arguments.putInt("type", 1);
                    arguments.putParcelable("android.intent.extra.STREAM", uri);
                    fragment.setArguments(arguments);
                    FragmentLauncher.launchFragment(ShareReceiverActivity.this, fragment, 2);
                    ShareReceiverActivity.this.finish();
                    return Unit.INSTANCE;
                }
            }

            final class PermissionDeniedFinishAction extends Lambda implements kotlin.jvm.functions.Function1 {
                PermissionDeniedFinishAction() {
                    super(1);
                }

                @Override
                public final Object invoke(Object obj) {
                    Intrinsics.checkParameterIsNotNull((List) obj, "it");
                    ShareReceiverActivity.this.finish();
                    return Unit.INSTANCE;
                }
            }

            // Nothing is launched until a permission callback runs, and the activity stays open
            // while the request is pending.
            new PermissionRequest(this, permissions).onDenied(new PermissionDeniedFinishAction()).onGranted(new PermissionGrantedOpenPostAction()).start();
        }
    }
}
