/*
 * Stand-in for Matisse (not served by Maven Central): only the members this app calls, written
 * from its call sites.
 */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/** The media types the picker can offer. The app only picks images. */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    /** The MIME type name, e.g. "image/jpeg". */
    @Override
    public String toString() {
        return mimeTypeName;
    }
}
