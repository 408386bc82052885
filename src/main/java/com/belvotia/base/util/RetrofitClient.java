/*
 * Builds Retrofit services over one shared OkHttpClient with 60-second connect, read and write
 * timeouts and two interceptors. The base URL is read from ApiConfig once, when the class is
 * initialized, so later changes to the debug-host flag or the system property do not reach it.
 */
package com.belvotia.base.util;

import com.belvotia.base.net.AuthenticationInterceptor;
import com.belvotia.base.net.HeaderInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitClient {
    public static final RetrofitClient INSTANCE = new RetrofitClient();

    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(new AuthenticationInterceptor())
            .addInterceptor(new HeaderInterceptor())
            .build();

    private static final Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(ApiConfig.getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create());

    private RetrofitClient() {
    }

    public static <T> T createService(Class<T> apiClass) {
        return retrofitBuilder.client(okHttpClient).build().create(apiClass);
    }
}
