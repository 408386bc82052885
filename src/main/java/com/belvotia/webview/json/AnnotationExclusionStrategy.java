/*
 * Gson exclusion strategy that keeps every class and skips any field marked with JsonExclude whose
 * enabled flag is true.
 */
package com.belvotia.webview.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.annotation.Annotation;

public final class AnnotationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipClass(Class<?> arg0) {
        return false;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // A JsonExclude with enabled set to false leaves the field included.
        for (Annotation a : f.getAnnotations()) {
            if (a.annotationType() == JsonExclude.class &&
                    ((JsonExclude) a).enabled()) {
                return true;
            }
        }
        return false;

    }
}
