/*
 * Holds one shared instance that turns string maps into JSON text and tells whether the device
 * runs a non-China ROM, as judged by HmsUtils. getInstance creates that instance lazily under a
 * static lock, so concurrent first calls share one object.
 */
package com.huawei.hms.support.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.utils.HmsUtils;
import com.mob.pushsdk.base.PLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {

    private static final Object lock = new Object();

    private static AnalyticsHelper instance;

    /**
     * Every call takes the lock, not only the first, so the null check and the assignment of
     * instance cannot interleave between threads.
     */
    public static AnalyticsHelper getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new AnalyticsHelper();
            }
            return instance;
        }
    }

    /**
     * Returns null for a null map. If a put fails, the exception is logged and the entries added
     * so far are still serialized and returned.
     */
    private String toJson(Map<String, String> map) {
        String json = null;
        if (map != null) {
            JSONObject jsonObj = new JSONObject();
            try {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    jsonObj.put(entry.getKey(), entry.getValue());
                }
            } catch (final JSONException e) {
                PLog.getInstance().d("MobPush-HUAWEI: AnalyticsHelper create json exception" + e.getMessage());
            }
            json = jsonObj.toString();
        }
        return json;
    }

    public void report(Context context, String mapName, Map<String, String> result) {
        String temp = toJson(result);
        if (TextUtils.isEmpty(temp)) {
            return;
        }
    }

    /**
     * Inverts HmsUtils.isChinaRom, returning true only when that check returns false.
     */
    public boolean isOverseasRom() {
        if(false == HmsUtils.isChinaRom()){
            PLog.getInstance().d("MobPush-HUAWEI: not ChinaROM ");
            return true;
        }
        return false;

    }
}
