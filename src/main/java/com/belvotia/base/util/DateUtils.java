/*
 * Parses UTC timestamps in one fixed millisecond pattern and turns them into either a localized
 * "how long ago" string or epoch milliseconds. Both methods build a fresh formatter set to UTC and
 * rethrow a parse failure unchecked through sneakyThrow. The relative form gets its strings
 * through KeyValueStore's context, so KeyValueStore.init must run first.
 */
package com.belvotia.base.util;

import android.content.Context;

import com.belvotia.base.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {
    public static final DateUtils INSTANCE = new DateUtils();

    private DateUtils() {
    }

    /**
     * 计算距离现在的时间偏移量
     *
     * @param utcTime UTC 时间，格式为 yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
     */
    public static String formatRelativeTime(String utcTime) {
        try {
            if (utcTime == null) {
                return "";
            }
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = df.parse(utcTime);
            // The gap is absolute, so a time in the future reads the same as one equally far in
            // the past.
            long diffTime = Math.abs(date.getTime() - System.currentTimeMillis());
            long day = diffTime / (24 * 60 * 60 * 1000);
            long hour = diffTime / (60 * 60 * 1000);
            long min = diffTime / (60 * 1000);
            Context context = KeyValueStore.getContext();
            // The largest whole unit above zero wins. A gap of 5,400,000 ms gives day 0 and hour
            // 1, so the hour string with 1 is returned. Anything under 60 seconds gives just_now.
            if (day > 0) {
                return context.getString(R.string.relative_time_day, day);
            } else if (hour > 0) {
                return context.getString(R.string.relative_time_hour, hour);
            } else if (min > 0) {
                return context.getString(R.string.relative_time_minute, min);
            } else {
                return context.getString(R.string.just_now);
            }
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Milliseconds since the epoch of a UTC time in the format formatRelativeTime reads.
     */
    public static long toTimestamp(String utcTime) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            return df.parse(utcTime).getTime();
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception escapes unchanged. The
        // RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
