package com.belvotia.community.activity;

import a.d.b.g;
import a.d.b.h;
import a.i.f;
import a.r;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.d;

import com.belvotia.base.BaseActivity;
import com.belvotia.base.util.KeyValueStore;
import com.belvotia.base.util.PermissionRequest;
import com.belvotia.base.util.ToastUtils;
import com.belvotia.community.R;
import com.belvotia.community.fragment.NewPostFragment;
import com.belvotia.community.utils.FragmentLauncher;

import java.util.List;

import me.yokeyword.fragmentation.c_2;

/**
 * Entry point for content shared from other apps. Only a single image sent with SEND is turned
 * into a post.
 */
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
        g.a(intent, "intent");
        String action = intent.getAction();
        Intent intent2 = getIntent();
        g.a(intent2, "intent");
        String type = intent2.getType();
        // A non-null bundle means the activity is being recreated. It finishes then so the share
        // is not handled twice.
        if (action == null || type == null || bundle != null) {
            finish();
            return;
        }
        KeyValueStore keyValueStore = KeyValueStore.INSTANCE;
        // A user who is not logged in sees a toast and the screen closes before any layout is set.
        if (!KeyValueStore.isLoggedIn()) {
            ToastUtils toastUtils = ToastUtils.INSTANCE;
            ToastUtils.showToast(R.string.error_no_login);
            finish();
            return;
        }
        setContentView(R.layout.fragment_container_layout);
        // Any type starting with "image/" is accepted. Other actions or types leave the activity
        // open with an empty container.
        if (g.a("android.intent.action.SEND", (Object) action) && f.a(type, "image/")) {
            final Uri uri = (Uri) getIntent().getParcelableExtra("android.intent.extra.STREAM");
            // A share that carries no stream URI closes the activity.
            if (uri == null) {
                finish();
                return;
            }
            String[] permissions = com.yanzhenjie.permission.e.f.a_2.k;
            g.a(permissions, "Permission.Group.STORAGE");

            // Opens the new post screen with the shared image.
            final class PermissionGrantedOpenPostAction extends h implements a.d.a.b_2 {
                PermissionGrantedOpenPostAction() {
                    super(1);
                }

                @Override
                public final Object invoke(Object obj) {
                    g.b((List) obj, "it");
                    NewPostFragment fragment = new NewPostFragment();
                    Bundle arguments = new Bundle();
                    arguments.putInt("type", 1);
                    arguments.putParcelable("android.intent.extra.STREAM", (Parcelable) uri);
                    fragment.setArguments(arguments);
                    ShareReceiverActivity.this.a((c_2) fragment);
                    FragmentLauncher fragmentLauncher = FragmentLauncher.INSTANCE;
                    FragmentLauncher.launch((Context) ShareReceiverActivity.this, (d) fragment, 2);
                    ShareReceiverActivity.this.finish();
                    return r.a;
                }
            }

            // If access is denied, nothing is shared and the activity closes.
            final class PermissionDeniedFinishAction extends h implements a.d.a.b_2 {
                PermissionDeniedFinishAction() {
                    super(1);
                }

                @Override
                public final Object invoke(Object obj) {
                    g.b((List) obj, "it");
                    ShareReceiverActivity.this.finish();
                    return r.a;
                }
            }

            new PermissionRequest((Activity) this, permissions).onDenied(new PermissionDeniedFinishAction()).onGranted(new PermissionGrantedOpenPostAction()).start();
        }
    }
}
