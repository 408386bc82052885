/*
 * An OkHttp interceptor that sets the User-Agent header on each request. The value is built from
 * the Android release, the app version name, the device brand and the board. It is cached in a
 * static field shared by every instance, so later requests reuse the same string without
 * rebuilding it.
 */
package com.belvotia.base.net;

import android.os.Build;

import com.belvotia.base.util.ErrorHandler;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HeaderInterceptor implements Interceptor {
    public static final Companion Companion = new Companion(null);

    private static String sUserAgent;


    private final String getUserAgent() {
        // The value is built only while the cache is null or empty. For example, release 10,
        // version 1.2, brand X and board Y give "Android 10;ledi 1.2;X Y".
        if (sUserAgent == null || sUserAgent.length() == 0) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("Android ");
            String value = android.os.Build.VERSION.RELEASE;
            builder = builder.append(value).append(";ledi ");
            builder = builder.append(ErrorHandler.getVersionName()).append(";");
            value = Build.BRAND;
            builder = builder.append(value).append(" ");
            value = Build.BOARD;
            StringBuilder result = builder.append(value);
            Intrinsics.checkExpressionValueIsNotNull(result, "StringBuilder()\n        \u2026     .append(Build.BOARD)");
            sUserAgent = result.toString();
        }

        String userAgent = sUserAgent;
        if (userAgent == null) {
            // The branch above always stores a non-null string, so this check does not throw.
            Intrinsics.throwNpe();
        }

        return userAgent;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        Request.Builder builder = chain.request().newBuilder();
        // header() replaces any User-Agent value already present on the request.
        builder.header("User-Agent", getUserAgent());
        Response response = chain.proceed(builder.build());
        Intrinsics.checkExpressionValueIsNotNull(response, "chain.proceed(request)");
        return response;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
