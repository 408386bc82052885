/*
 * A Retrofit callback base that routes every outcome to one of two abstract hooks. A response with
 * a 2xx status goes to onSuccess, and a non-2xx response or a transport failure goes to onFailure.
 */
package com.belvotia.base.net;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseHttpCallback<T> implements Callback<T> {

    public abstract void onSuccess(Response<T> response);

    public abstract void onFailure(Response<T> response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(response, "response");
        if (response.isSuccessful()) {
            onSuccess(response);
        } else {
            onFailure(response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(t, "t");
        Log.w("ledi", "http error ", t);

        // A transport failure has no response, so onFailure(Response) implementations must accept
        // null.
        onFailure((Response<T>) null);
    }

}
