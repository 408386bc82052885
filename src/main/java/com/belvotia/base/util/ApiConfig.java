package com.belvotia.base.util;

public final class ApiConfig {
    public static final ApiConfig INSTANCE = new ApiConfig();

    private ApiConfig() {
    }

    public static String getBaseUrl() {
        // DEBUG is false, so the first branch never runs and the public host is always used.
        if (KeyValueStore.DEBUG && KeyValueStore.getBoolean("key_use_debug_host")) {
            return "http://203.0.113.10:2340/";
        }
        // The system property community.api.url points the app at another server (the backend
        // stand-in in tests and the start command).
        return System.getProperty("community.api.url", "https://api.app.example/");
    }
}
