package com.belvotia.base.util;

import com.belvotia.base.net.AuthenticationInterceptor;
import com.belvotia.base.net.HeaderInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.x;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitClient {
    public static final RetrofitClient INSTANCE = new RetrofitClient();

    /**
     * Connect, read and write limits are each sixty seconds; both interceptors run on every
     * request.
     */
    private static final x okHttpClient = new x.a_2()
            .a(TimeUnit.SECONDS)
            .a(60L, TimeUnit.SECONDS)
            .b(60L, TimeUnit.SECONDS)
            .c(60L, TimeUnit.SECONDS)
            .a(new AuthenticationInterceptor())
            .a(new HeaderInterceptor())
            .a();

    private static final Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(ApiConfig.getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create());

    private RetrofitClient() {
    }

    public static <T> T createService(Class<T> apiClass) {
        // Builds a new Retrofit on each call but always shares one OkHttp client and base URL.
        return retrofitBuilder.client(okHttpClient).build().create(apiClass);
    }
}
