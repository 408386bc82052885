/*
 * Startup screen that gates the first launch behind a privacy consent dialog and a permission
 * request, then moves on to MainActivity. When the consent flag is not stored as true, it shows a
 * non-cancelable dialog with clickable agreement and privacy links. Confirming stores the flag and
 * requests location, phone state and storage permissions, and either permission outcome continues.
 * Later launches go straight to the delayed switch, which is carried by the single Handler that
 * finish clears.
 */
package com.belvotia.community.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.belvotia.base.BaseActivity;
import com.belvotia.base.util.KeyValueStore;
import com.belvotia.base.util.PermissionRequest;
import com.belvotia.base.util.WarningDialog;
import com.belvotia.community.R;
import com.belvotia.community.utils.ClickableTextBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SplashActivity extends BaseActivity {
    /**
     * Shared by navigateToMain and finish, so a pending switch can be cancelled.
     */
    private final Handler handler = new Handler();

    public static final void checkPermissions(SplashActivity splashActivity) {
        // Both the granted and the denied callback call proceedAfterPermissions, so the switch
        // happens whatever the user chooses.
        new PermissionRequest(splashActivity, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}).onGranted(new PermissionGrantedAction(splashActivity)).onDenied(new PermissionDeniedAction(splashActivity)).start();
    }

    public static final void proceedAfterPermissions(SplashActivity splashActivity) {
        splashActivity.navigateToMain();
    }

    private final void navigateToMain() {
        // After 1.5 s the main screen is started, then the splash finishes with no transition
        // animation. MainActivity is therefore already launched when this one closes.
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
                SplashActivity.this.overridePendingTransition(0, 0);
            }
        }, 1500L);
    }

    @Override
    public final void finish() {
        super.finish();
        // Removing every pending callback stops the delayed switch from launching MainActivity
        // after the splash has already been closed.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splash_activity_layout);
        if (!KeyValueStore.getBoolean("key_user_allow_privacy")) {
            String string = getString(R.string.user_privacy_guide_message);
            Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.user_privacy_guide_message)");
            String string2 = getString(R.string.user_agreement_brace);
            Intrinsics.checkExpressionValueIsNotNull(string2, "getString(R.string.user_agreement_brace)");
            // The message gets two clickable spans, one for the user agreement and one for the
            // privacy policy. Each is coloured with the privacy warning colour and opens its own
            // page.
            ClickableTextBuilder clickableTextBuilder = new ClickableTextBuilder(string, string2, R.color.privacy_warning_color, "https://app.example/agreement.html");
            String string3 = getString(R.string.user_privacy_brace);
            Intrinsics.checkExpressionValueIsNotNull(string3, "getString(R.string.user_privacy_brace)");
            clickableTextBuilder.appendClickableSpan(string3, R.color.privacy_warning_color, "https://app.example/privacy.html");
            WarningDialog warningDialog = new WarningDialog(this);
            warningDialog.title = warningDialog.getContext().getString(R.string.user_info_protect_guide);
            warningDialog.checkNotShown();
            warningDialog.message = clickableTextBuilder;

            // Stores the consent and moves on to the permission request.
            final class PrivacyAgreedAction extends Lambda implements Function0 {
                PrivacyAgreedAction() {
                    super(0);
                }

                @Override
                public final Object invoke() {
                    KeyValueStore.putBoolean("key_user_allow_privacy", true);
                    SplashActivity.checkPermissions(SplashActivity.this);
                    return Unit.INSTANCE;
                }
            }

            Function0 confirmAction = new PrivacyAgreedAction();
            String confirmText = warningDialog.getContext().getString(R.string.ok_title);
            warningDialog.checkNotShown();
            warningDialog.yesText = confirmText;
            warningDialog.confirmFunc = confirmAction;
            // Neither outside touches nor cancelling dismiss the dialog. The key listener below
            // handles BACK instead.
            warningDialog.setCanceledOnTouchOutside(false);
            warningDialog.setCancelable(false);
            warningDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // BACK closes the app. Every other key is consumed and ignored.
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    // No switch has been posted before consent, so closing here leaves no delayed
                    // launch behind.
                    SplashActivity.this.finish();
                    return true;
                }
            });
            warningDialog.show();
            return;
        }
        // Consent is already stored, so the permission request is skipped and only the delayed
        // switch runs.
        navigateToMain();
    }
}
