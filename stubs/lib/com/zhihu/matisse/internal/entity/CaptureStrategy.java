/*
 * Stand-in for Matisse (not served by Maven Central): only the members this app calls, written
 * from its call sites.
 */
package com.zhihu.matisse.internal.entity;

/** Where a camera capture is saved: the FileProvider authority, and public Pictures or app-private. */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
