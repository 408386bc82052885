package com.belvotia.community.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Where each video (by its url) was when it last played, so that a player started again on the
 * same url resumes there. Kept for the life of the process.
 */
public final class TimestampCache {
    private static final TimestampCache INSTANCE = new TimestampCache();

    private final Map<String, Long> timestamps = new HashMap<>();

    private TimestampCache() {
    }

    public static TimestampCache getInstance() {
        return INSTANCE;
    }

    public Map<String, Long> getTimestamps() {
        return timestamps;
    }
}
