package com.belvotia.webview.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this Annotation to exclude field from generating Json object.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonExclude {
    /**
     * Setting this to false keeps the annotation but lets the field be serialized.
     */
    boolean enabled() default  true;
}
