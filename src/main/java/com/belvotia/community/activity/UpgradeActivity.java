/*
 * Shows an app upgrade reported by the Bugly Beta SDK and drives its download. onCreate reads the
 * upgrade info and closes at once when there is none. Otherwise it fills in the version, size and
 * release notes, and upgrade type 2 turns on forced mode. updateButtons maps the Beta download
 * task's status to button labels, both at creation and on every download callback. In forced mode
 * back is ignored, and confirm toggles the download while listening for progress. In optional mode
 * confirm starts the download and closes the screen, and cancel cancels the download and closes
 * it.
 */
package com.belvotia.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belvotia.base.util.ErrorHandler;
import com.belvotia.base.util.Logger;
import com.belvotia.community.R;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

public final class UpgradeActivity extends com.belvotia.base.BaseActivity implements DownloadListener {
    /**
     * Set once in onCreate; it stays false when no upgrade info exists, because finish runs before
     * the assignment.
     */
    private boolean forceUpdate;
    @BindView(R.id.btn_action)
    public Button mActionBtn;
    @BindView(R.id.btn_cancel)
    public Button mCancelBtn;
    @BindView(R.id.tv_content)
    public TextView mContentView;
    @BindView(R.id.tv_size)
    public TextView mSizeView;
    @BindView(R.id.tv_version)
    public TextView mVersionView;

    private final void updateButtons(DownloadTask downloadTask) {
        // In forced mode cancel is hidden and the action label tracks the task status; otherwise
        // cancel is visible and the label is only install or download.
        if (this.forceUpdate) {
            Button button = this.mCancelBtn;
            button.setVisibility(View.GONE);
            int status = downloadTask.getStatus();
            if (status == DownloadTask.COMPLETE) {
                Button button2 = this.mActionBtn;
                button2.setText(R.string.install);
            } else if (status == DownloadTask.DOWNLOADING) {
                // The percent is saved length over total length times 100 as a float, so 5 of 20
                // bytes gives 25.0, which is formatted into the progress string.
                String string = getResources().getString(R.string.download_progress, Float.valueOf(downloadTask.getSavedLength() * 100.0f / downloadTask.getTotalLength()));
                Button button3 = this.mActionBtn;
                button3.setText(string);
            } else if (status == DownloadTask.PAUSED) {
                Button button4 = this.mActionBtn;
                button4.setText(R.string.continue_download);
            } else if (status == DownloadTask.INIT || status == DownloadTask.DELETED || status == DownloadTask.FAILED) {
                Button button5 = this.mActionBtn;
                button5.setText(R.string.download_update);
            } else {
                Button button6 = this.mActionBtn;
                button6.setText(R.string.download_update);
            }
        } else {
            Button button7 = this.mCancelBtn;
            button7.setVisibility(View.VISIBLE);
            // In optional mode only a completed download changes the label; a paused or running
            // download still reads as download.
            if (downloadTask.getStatus() == DownloadTask.COMPLETE) {
                Button button8 = this.mActionBtn;
                button8.setText(R.string.install);
                return;
            }
            Button button9 = this.mActionBtn;
            button9.setText(R.string.download_update);
        }
    }

    @OnClick(R.id.btn_cancel)
    public final void cancel() {
        // Cancels any download in progress before closing, so leaving an optional upgrade also
        // stops its transfer.
        Beta.cancelDownload();
        finish();
    }

    @OnClick(R.id.btn_action)
    public final void confirm() {
        // Forced mode stays open and toggles: a running download pauses, every other listed status
        // starts or resumes; the listener is registered here so progress reaches updateButtons.
        if (this.forceUpdate) {
            // A status outside the listed ones only registers the listener and starts or pauses
            // nothing.
            DownloadTask downloadTask = Beta.getStrategyTask();
            Beta.registerDownloadListener(this);
            int status = downloadTask.getStatus();
            if (status == DownloadTask.INIT || status == DownloadTask.COMPLETE) {
                Beta.startDownload();
            } else if (status == DownloadTask.DOWNLOADING) {
                Beta.cancelDownload();
            } else if (status == DownloadTask.PAUSED) {
                Beta.startDownload();
            } else if (status == DownloadTask.DELETED || status == DownloadTask.FAILED) {
                Beta.startDownload();
            }
        } else {
            // Optional upgrades close right away without registering a listener, so this screen is
            // never updated with progress.
            Beta.startDownload();
            finish();
        }
    }

    @Override // android.app.Activity
    public void finish() {
        super.finish();
        // Zero resource ids turn off the closing animation for every exit path, including cancel,
        // confirm and the missing-info case in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // The cancel button is also hidden in forced mode, so neither a button nor back press
        // leaves the screen.
        if (!this.forceUpdate) {
            super.onBackPressed();
        }
    }

    @Override // com.tencent.bugly.beta.download.DownloadListener
    public void onCompleted(DownloadTask downloadTask) {
        Logger.debugWithTag("update", "onCompleted");
        // A null task is only logged; the buttons keep their current labels.
        if (downloadTask != null) {
            updateButtons(downloadTask);
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_layout);
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if (upgradeInfo == null) {
            finish();
            return;
        }
        boolean force = true;
        // Only upgrade type 2 is forced; every other type is optional.
        if (upgradeInfo.upgradeType != 2) {
            force = false;
        }
        this.forceUpdate = force;
        TextView textView = this.mVersionView;
        textView.setText(upgradeInfo.versionName);
        TextView textView2 = this.mSizeView;
        textView2.setText(ErrorHandler.formatFileSize(upgradeInfo.fileSize));
        TextView textView3 = this.mContentView;
        textView3.setText(upgradeInfo.newFeature);
        // The first labels come from the task's current status, so a download that finished
        // earlier shows install straight away.
        DownloadTask strategyTask = Beta.getStrategyTask();
        updateButtons(strategyTask);
    }

    @Override // android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops later download callbacks from updating this activity's views after
        // it is destroyed.
        Beta.unregisterDownloadListener();
    }

    @Override // com.tencent.bugly.beta.download.DownloadListener
    public void onFailed(DownloadTask downloadTask, int code, String msg) {
        // The failure code and message are logged, then the buttons are refreshed from the task's
        // status when a task is given.
        Logger.warn("", "update failed, code: " + code + " msg: " + msg);
        if (downloadTask != null) {
            updateButtons(downloadTask);
        }
    }

    @Override // com.tencent.bugly.beta.download.DownloadListener
    public void onReceive(DownloadTask downloadTask) {
        Logger.debugWithTag("update", "onReceive");
        if (downloadTask != null) {
            updateButtons(downloadTask);
        }
    }
}
