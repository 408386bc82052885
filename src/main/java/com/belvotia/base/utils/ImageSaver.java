/*
 * Copies an image file into the device's shared Images collection through MediaStore and reports
 * the result with a toast. saveToGallery reads only the file header for the MIME type, inserts a
 * new entry, streams the file into it, and deletes the entry again when the copy fails, so a
 * failed save leaves no empty gallery item.
 */
package com.belvotia.base.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.belvotia.base.R;
import com.belvotia.base.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a downloaded image into the device's gallery (the shared Pictures collection).
 */
public final class ImageSaver {
    private ImageSaver() {
    }

    public static void saveToGallery(Context context, File file, String fileName) {
        // Decoding only the bounds reads just the header, so no pixel memory is allocated merely
        // to learn the type.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        // A file the decoder can't identify is still saved, labelled as JPEG.
        values.put(MediaStore.Images.Media.MIME_TYPE, bounds.outMimeType != null ? bounds.outMimeType : "image/jpeg");
        // The relative path column only exists from API 29 on.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                ToastUtils.showToast(R.string.save_img_success);
                return;
            } catch (IOException | RuntimeException e) {
                // Removes the row that insert created, then falls through to the failure toast.
                resolver.delete(uri, null, null);
            }
        }
        ToastUtils.showToast(R.string.save_img_failed);
    }
}
