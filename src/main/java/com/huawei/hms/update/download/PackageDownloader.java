package com.huawei.hms.update.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.huawei.hms.update.download.api.UpdateCallback;
import com.huawei.hms.update.download.api.UpdateInfo;
import com.huawei.hms.update.download.api.UpdateManager;
import com.huawei.hms.update.http.DefaultHttpDownloader;
import com.huawei.hms.update.http.DownloadException;
import com.huawei.hms.update.http.HttpDownloader;
import com.huawei.hms.update.provider.UpdateProvider;
import com.huawei.hms.utils.FileUtils;
import com.huawei.hms.utils.HashUtils;
import com.huawei.hms.utils.HmsUtils;
import com.huawei.hms.utils.IoUtils;
import com.mob.pushsdk.base.PLog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The UpdateManager implementation class is responsible for downloading the upgrade package
 */
public class PackageDownloader implements UpdateManager {
    private final Context context;

    /**
     * HTTP downloader class used to initiate requests to download upgrade packages
     */
    private final HttpDownloader httpDownloader = new DefaultHttpDownloader();

    /**
     * Downloaded record data, including file address, file size, file unique identifier, download progress, etc
     */
    private final DownloadRecord record = new DownloadRecord();

    /**
     * Update installation package local file
     */
    private File localFile;

    /**
     * Update download interface callback,In this class,
     * use setCallback () and notifyProgress () to set and send download status and progress information
     */
    private UpdateCallback callback;

    public PackageDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Creates an output stream that saves the download progress and reports it at most once a second
     * and when the download is complete.
     */
    private RandomAccessFileOutputStream createOutputStream(File file, int size, final String token) {
        // Starts counting from the stored progress, so writes after a seek continue the saved
        // total.
        return new RandomAccessFileOutputStream(file, size) {

            private long lastUpdateTime = 0L;

            private int received = record.getReceived();

            @Override
            public void write(byte[] buffer, int offset, int count) throws IOException {
                super.write(buffer, offset, count);
                received += count;

                // 200 MB
                if (received > 209715200) {
                    return;
                }
                // Write normal progress data to cache and file

                long currentTime = System.currentTimeMillis();
                // abs() also lets a backwards clock change trigger an update, rather than stalling
                // reports.
                if (Math.abs(currentTime - lastUpdateTime) > 1000L) {
                    lastUpdateTime = currentTime;
                    onProgress(received);
                }
                // Save the record once the download has completed
                if (received == size) {
                    onProgress(received);
                }
            }

            private void onProgress(int received) {
                record.saveProgress(getContext(), received, token);
                notifyProgress(2100, received, size);
            }
        };
    }

    /**
     * Notifies the callback of the download status and data
     */
    private synchronized void notifyProgress(int retCode, int bytesDownloaded, int bytesTotal) {
        if (callback != null) {
            callback.onDownloadStatus(retCode, bytesDownloaded, bytesTotal, localFile);
        }
    }

    /**
     * Set listener.
     */
    private synchronized void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Verify the data integrity of downloaded resources
     */
    private static boolean verifyHash(String hash, File file) {
        byte[] data = FileUtils.computeDigest(file);
        // The comparison ignores case. A file that cannot be digested counts as a mismatch.
        return data != null && HashUtils.toHexString(data, true).equalsIgnoreCase(hash);
    }

    @Override
    public void cancel() {
        PLog.getInstance().d("MobPush-HUAWEI: Enter cancel.");
        // Clearing the callback first means no status, including the cancel error, reaches the old
        // listener after cancel().
        setCallback(null);

        // Interrupts the download in progress
        httpDownloader.cancel();
    }

    @Override
    public void checkUpdate(UpdateCallback callback, UpdateInfo updateInfo) {
        // Later notifyProgress calls rely on a non-null callback having been set here.
        HmsUtils.checkNotNull(callback, "callback must not be null.");
        setCallback(callback);
        // Verify that update info carries correct data
        if (updateInfo == null || !updateInfo.isValid()) {
            PLog.getInstance().d("MobPush-HUAWEI: In downloadPackage, Invalid update info.");
            notifyProgress(2201, 0, 0);
            return;
        }
        if (! (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))) {
            PLog.getInstance()
               .d("MobPush-HUAWEI: In downloadPackage, Invalid external storage for downloading file.");
            notifyProgress(2204, 0, 0);
            return;
        }
        // Get the name of the file for this download from the update info
        String token = updateInfo.packageName;
        if (TextUtils.isEmpty(token)) {
            PLog.getInstance().d("MobPush-HUAWEI: In DownloadHelper.downloadPackage, Download the package,  packageName is null: ");
            notifyProgress(2201, 0, 0);
            return;
        }

        localFile = UpdateProvider.getLocalFile(context, token + ".apk");
        if (localFile == null) {
            PLog.getInstance().d("MobPush-HUAWEI: In downloadPackage, Failed to get local file for downloading.");
            notifyProgress(2204, 0, 0);
            return;
        }
        File dir = localFile.getParentFile();
        // Verify that the parent directory of the local file of the update installation package exists
        if (dir == null || (! (dir.mkdirs()) && ! (dir.isDirectory()))) {
            PLog.getInstance()
               .d("MobPush-HUAWEI: In downloadPackage, Failed to create directory for downloading file.");
            notifyProgress(2201, 0, 0);
            return;
        }
        // Verify that the space storage space directory space is not less than 3 times the size of the download file
        if (dir.getUsableSpace() < updateInfo.size * 3) {
            PLog.getInstance().d("MobPush-HUAWEI: In downloadPackage, No space for downloading file.");
            notifyProgress(2203, 0, 0);
            return;
        }

        try {
            downloadInternal(updateInfo);
        } catch (DownloadException e) {
            PLog.getInstance()
               .d("MobPush-HUAWEI: In downloadPackage, Canceled to download the update file.");
            // Only DownloadException ends up here. IO errors are reported inside
            // downloadInternal().
            notifyProgress(2101, 0, 0);
        }
    }

    void downloadInternal(UpdateInfo updateInfo) throws DownloadException {
        RandomAccessFileOutputStream outputStream = null;
        try {
            // Retrieve the associated download record from the SharedPreference
            String token = updateInfo.packageName;
            if (TextUtils.isEmpty(token)) {
                PLog.getInstance().d("MobPush-HUAWEI: In DownloadHelper.downloadPackage, Download the package,  packageName is null: ");
                notifyProgress(2201, 0, 0);
                return;
            }
            record.load(getContext(), token);
            // Verify that the download record information is valid
            boolean isContinue = record.matches(updateInfo.uri, updateInfo.size,updateInfo.hash);
            // A matching record means the same file and version can resume from the saved byte
            // count.
            if (isContinue) {
                // Create an output stream
                // If the download has been completed and the integrity check passes, then end directly
                if (record.getReceived() != record.getSize()) {
                    outputStream = createOutputStream(localFile, updateInfo.size, token);
                    // The constructor keeps the file at the full size, so seeking to the saved
                    // offset resumes without losing earlier bytes.
                    outputStream.seek(record.getReceived());
                } else if (verifyHash(updateInfo.hash, localFile)) {
                    notifyProgress(2000, 0, 0);
                    return;
                } else {
                    // The record is complete but the file hash differs, so the download starts
                    // again from zero.
                    record.reset(updateInfo.uri, updateInfo.size, updateInfo.hash);
                    outputStream = createOutputStream(localFile, updateInfo.size, token);
                }
            } else {
                // Reset and initialize the download record
                record.reset(updateInfo.uri, updateInfo.size, updateInfo.hash);
                outputStream = createOutputStream(localFile, updateInfo.size, token);
            }

            // Send file data from intermediate offset to output stream
            int httpStatusCode = httpDownloader
                    .download(updateInfo.uri, outputStream, record
                            .getReceived(), record.getSize());
            // 200 and 206 both count as a finished transfer. The hash check then decides success.
            if (httpStatusCode == HttpURLConnection.HTTP_OK ||
                    httpStatusCode == HttpURLConnection.HTTP_PARTIAL) {
                // Verify that the download is complete and that the file integrity verification passes
                if (verifyHash(updateInfo.hash, localFile)) {
                    notifyProgress(2000, 0, 0);
                    return;
                }
                // Integrity verification failed
                notifyProgress(2202, 0, 0);
                return;
            }
            PLog.getInstance()
                    .d("MobPush-HUAWEI: In DownloadHelper.downloadPackage, Download the package, HTTP code: "
                            + httpStatusCode);
            notifyProgress(2201, 0, 0);
        } catch (IOException e) {
            PLog.getInstance()
                    .d("MobPush-HUAWEI: In DownloadHelper.downloadPackage, Failed to download." + e.getMessage());
            notifyProgress(2201, 0, 0);
        } finally {
            // Runs on every path, including early returns, so the connection and file handle are
            // always released.
            httpDownloader.close();
            IoUtils.closeQuietly(outputStream);
        }
    }

    public Context getContext() {
        return context;
    }
}
