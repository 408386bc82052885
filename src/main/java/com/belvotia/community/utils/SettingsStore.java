package com.belvotia.community.utils;

import com.belvotia.community.model.UserSettings;
import com.tencent.mmkv.MMKV;

/**
 * The user's settings as the server last sent them (user/setting), kept on the device under the
 * same keys that user/changeSetting takes: "autoplay" (an index into R.array.video_auto_play) and
 * the switches "allow", "like", "comment", "detail", "sound" and "vibration".
 */
public final class SettingsStore {
    private SettingsStore() {
    }

    public static MMKV getPrefs() {
        return MMKV.mmkvWithID("user_settings");
    }

    public static void saveUserSettings(UserSettings settings) {
        getPrefs().putInt("autoplay", settings.getAutoplay())
                .putBoolean("allow", settings.getAllow())
                .putBoolean("like", settings.getLike())
                .putBoolean("comment", settings.getComment())
                .putBoolean("detail", settings.getDetail())
                .putBoolean("sound", settings.getSound())
                .putBoolean("vibration", settings.getVibration());
    }
}
