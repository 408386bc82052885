/*
 * Keeps download metadata (source uri, expected size, hash and bytes received) and persists it to
 * a private SharedPreferences file named from a fixed prefix plus the caller's key, so a later
 * load with the same key can resume the download. matches decides whether a loaded record still
 * fits a requested download.
 */
package com.huawei.hms.update.download;

import android.content.Context;
import android.content.SharedPreferences;

class DownloadRecord {
    private String hash;

    private String uri;

    private int size;

    private int received;

    /**
     * commit writes synchronously, so the progress is on disk by the time saveProgress returns.
     */
    private void save(Context context, String key) {
        SharedPreferences.Editor editor = context
            .getSharedPreferences("com.huawei.hms.update.DOWNLOAD_RECORD" + String.valueOf(key),
                Context.MODE_PRIVATE)
            .edit();
        editor.putString("uri", uri);
        editor.putInt("size", size);
        editor.putString("hash", hash);
        editor.putInt("received", received);
        editor.commit();
    }

    public int getSize() {
        return size;
    }

    public void saveProgress(Context context, int received, String key) {
        this.received = received;
        save(context, key);
    }

    /**
     * Missing values default to empty strings and zero, so a key that was never saved loads as an
     * empty record.
     */
    public void load(Context context, String key) {
        SharedPreferences sp = context
            .getSharedPreferences("com.huawei.hms.update.DOWNLOAD_RECORD" + String.valueOf(key),
                Context.MODE_PRIVATE);
        uri = sp.getString("uri", "");
        size = sp.getInt("size", 0);
        hash = sp.getString("hash", "");
        received = sp.getInt("received", 0);
    }

    /**
     * Only changes the fields in memory; nothing is persisted until saveProgress is called.
     */
    public void reset(String uri, int size, String hash) {
        this.uri = uri;
        this.size = size;
        this.hash = hash;
        received = 0;
    }

    int getReceived() {
        return received;
    }

    /**
     * Example: with saved uri u, size 1000 and received 400, matches(u, 1000, h) is true and the
     * download can resume at byte 400. Any null argument, any differing field, or received above
     * size gives false.
     */
    public boolean matches(String uri, int size, String hash) {
        return uri != null && hash != null && this.uri != null && this.uri.equals(uri) &&
            this.size == size && this.hash != null && this.hash.equals(hash) &&
            received <= this.size;
    }
}
