package com.belvotia.webview.utils;

import com.belvotia.webview.json.AnnotationExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JSON from web pages; fields marked @JsonExclude are skipped. Each parse returns null for text it cannot read.
 */
public final class JsonParser {
    /**
     * One shared instance. Gson is thread-safe, so page calls on different threads can use it
     * together.
     */
    private static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new AnnotationExclusionStrategy())
            .create();

    private JsonParser() {
    }

    public static <T> T parse(String json, Class<T> cls) {
        try {
            // Only RuntimeException is caught, and Gson's JsonSyntaxException is one. Null or
            // empty json makes fromJson return null.
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> List<T> parseList(String json, Class<T[]> arrayClass) {
        T[] array = parse(json, arrayClass);
        // The array is copied into an ArrayList because Arrays.asList alone is fixed-size. "[]"
        // gives an empty list, not null.
        return array == null ? null : new ArrayList<T>(Arrays.asList(array));
    }
}
