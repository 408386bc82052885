/*
 * Wraps another UpdateManager so that checkUpdate runs off the caller's thread and its callbacks
 * arrive on the main thread. Each checkUpdate is queued on one static single-thread executor
 * shared by all instances. There the delegate is called with a wrapped callback whose methods post
 * to the main Looper. cancel skips the queue and goes straight to the delegate, so it can act
 * while a queued check is running.
 */
package com.huawei.hms.update.download;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.update.download.api.UpdateCallback;
import com.huawei.hms.update.download.api.UpdateInfo;
import com.huawei.hms.update.download.api.UpdateManager;
import com.huawei.hms.utils.HmsUtils;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Upgrade client implementation class
 */
public class UpdateClient implements UpdateManager {

    /**
     * Static and single-threaded, so checks from every UpdateClient run one at a time in
     * submission order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private final UpdateManager update;

    public UpdateClient(UpdateManager updateManager) {
        HmsUtils.checkNotNull(updateManager, "update must not be null.");
        update = updateManager;
    }

    /**
     * 将原始回调包装为在主线程执行的回调
     * Wrap the original callback as a callback executed on the main thread
     */
    private static UpdateCallback wrapCallback(final UpdateCallback callback) {
        // Each event is posted as its own Runnable, so the original callback sees events in
        // posting order, after the main thread's current work.
        return new UpdateCallback() {
            @Override
            public final void onCheckUpdate(final int status, final UpdateInfo info) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCheckUpdate(status, info);
                    }
                });
            }

            @Override
            public final void onDownloadStatus(final int rcode, final int received, final int total, final File file) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloadStatus(rcode, received, total, file);
                    }
                });
            }
        };
    }

    @Override
    public void cancel() {
        update.cancel();
    }

    @Override
    public void checkUpdate(final UpdateCallback callback,final UpdateInfo updateInfo) {
        // The callback is wrapped inside the task, on the executor thread, before the delegate is
        // called.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                update.checkUpdate(UpdateClient.wrapCallback(callback),updateInfo);
            }
        });
    }
}
