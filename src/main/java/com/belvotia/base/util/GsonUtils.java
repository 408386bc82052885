/*
 * Gives the app one shared Gson with default settings, built once in GsonHolder and copied into a
 * static field. JSON conversion goes through static methods that forward to Companion.
 */
package com.belvotia.base.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public final class GsonUtils {
    public static final Companion Companion = new Companion();

    private static final Gson gson = GsonHolder.getGson();

    public static final Gson getGson() {
        return gson;
    }

    public static <T> T fromJson(String json, Class<T> classObject) {
        return Companion.fromJson(json, classObject);
    }

    public static String toJson(Object obj) {
        return Companion.toJson(obj);
    }

    static final class GsonHolder {
        public static final GsonHolder INSTANCE = new GsonHolder();

        private static final Gson gson = new GsonBuilder().create();

        private GsonHolder() {
        }

        public static Gson getGson() {
            return gson;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public static <T> T fromJson(String json, Class<T> classObject) {
            try {
                return GsonUtils.getGson().fromJson(json, classObject);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return null;
            }
        }

        public static String toJson(Object obj) {
            return GsonUtils.getGson().toJson(obj);
        }
    }
}
