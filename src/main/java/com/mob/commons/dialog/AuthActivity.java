/*
 * Hosts a consent dialog inside a FakeActivity and turns the user's answer into a Boolean result.
 * onCreate applies a theme and a content layout. The first onResume shows an AuthDialog built from
 * the shared AuthDialogManager config. Each dialog outcome flows into finishWithResult, which
 * submits the answer through MobSDK, hands it to the callback and finishes the activity.
 */
package com.mob.commons.dialog;

import android.os.Handler;
import android.os.Message;

import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.mob.RHolder;
import com.mob.commons.dialog.layout.AuthLayout;
import com.mob.commons.dialog.utils.ResHelper;
import com.mob.tools.FakeActivity;
import com.mob.tools.MobHandlerThread;
import com.mob.tools.MobLog;

public class AuthActivity extends FakeActivity {

    /**
     * May be null; every use is guarded, so the activity still runs without a listener and simply
     * reports nothing.
     */
    private OperationCallback<Boolean> callback;
    private boolean dialogShown;

    public AuthActivity(OperationCallback<Boolean> callback) {
        this.callback = callback;
    }

    /**
     * 显示dialog
     */
    private void showDialog() {
        // The config comes from the AuthDialogManager singleton, so it has to be set there before
        // the activity resumes. AuthDialog skips all customizing when the config is null and keeps
        // its layout defaults.
        DialogConfig config = AuthDialogManager.getInstance().getDialogConfig();
        AuthDialog authDialog = new AuthDialog(activity, config, new OnDialogListener() {
            @Override
            public void onAgree() {
                finishWithResult(true);
            }

            @Override
            public void onDisagree() {
                finishWithResult(false);
            }

            @Override
            public void onError(Throwable t) {
                // An error while the dialog is being built reaches the callback as a refusal
                // (false), not through onFailure.
                activity.finish();
                finishWithResult(false);
            }
        });
        authDialog.show();
    }

    /**
     * 提交用户结果
     */
    private void submitResult(boolean result) {
        // Submission runs independently of the callback: success or failure is only logged and
        // never changes what the callback receives.
        MobSDK.submitPermissionGrantResult(result, AuthDialogManager.getInstance().getSubmitParam(), new OperationCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                MobLog.getInstance().d("Submit pp grnt rst: S.");
            }

            @Override
            public void onFailure(Throwable t) {
                MobLog.getInstance().d("Submit pp grnt rst: F.");
            }
        });
    }

    /**
     * 处理用户结果
     */
    private void finishWithResult(final boolean result) {

        // 提交结果
        submitResult(result);

        if (callback != null) {
            // The callback is delivered by posting message 0 to a handler from
            // MobHandlerThread.newHandler. onComplete therefore runs later, when that handler
            // processes the message, and not inside the button's click handler.
            MobHandlerThread.newHandler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    callback.onComplete(result);
                    return false;
                }
            }).sendEmptyMessage(0);
        }
        // The activity finishes right away, without waiting for the submission or the posted
        // callback to run.
        activity.finish();
    }

    @Override
    public void onCreate() {
        // Theme setup falls back in two steps: first the id from RHolder, then the style looked up
        // by name. If both throw, the callback gets onFailure with the first error, not the
        // second, and the activity is finished.
        int activityTheme = RHolder.getInstance().getActivityThemeId();
        try {
            activity.setTheme(activityTheme);
        } catch (Throwable t) {
            MobLog.getInstance().e(t);
            try {
                activityTheme = ResHelper.getStyleRes(activity, "mobcommon_TranslucentTheme");
                activity.setTheme(activityTheme);
            } catch (Throwable t1) {
                MobLog.getInstance().e(t1);
                if (callback != null) {
                    callback.onFailure(t);
                }
                activity.finish();
            }
        }
        super.onCreate();
        // This is only the activity's own content; the consent UI is the separate AuthDialog shown
        // on the first resume.
        setContentView(new AuthLayout(activity).build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown on the first resume only, so returning to the activity keeps the one dialog.
        if (!dialogShown) {
            dialogShown = true;
            showDialog();
        }
    }
}
