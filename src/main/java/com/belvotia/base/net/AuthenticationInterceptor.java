/*
 * An OkHttp interceptor that copies each outgoing request and, when a user token is stored, adds a
 * Bearer Authorization header before passing the request down the chain.
 */
package com.belvotia.base.net;

import android.text.TextUtils;

import com.belvotia.base.util.KeyValueStore;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthenticationInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        Request.Builder builder = chain.request().newBuilder();
        // A null or empty token sends the request without the header, and header() replaces any
        // Authorization value already on the request.
        String token = KeyValueStore.getStringCompat("user_token");
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", "Bearer " + token);
        }

        Response response = chain.proceed(builder.build());
        Intrinsics.checkExpressionValueIsNotNull(response, "chain.proceed(request)");
        return response;
    }
}
