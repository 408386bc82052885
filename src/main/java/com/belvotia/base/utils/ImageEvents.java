package com.belvotia.base.utils;

import android.net.Uri;

import java.util.List;

/**
 * Events of the image pick bridge (ImagePickerBridgeActivity).
 */
public final class ImageEvents {
    /**
     * Not instantiable. It only holds the nested event classes.
     */
    private ImageEvents() {
    }

    /** The picked (or cropped) images; null when the pick was cancelled or failed. */
    public static final class ImageResultEvent {
        public final List<Uri> uris;

        public ImageResultEvent(List<Uri> uris) {
            this.uris = uris;
        }
    }
}
