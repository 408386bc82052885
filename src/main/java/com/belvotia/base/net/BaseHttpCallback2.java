/*
 * A Retrofit callback base for responses wrapped in BaseHttpBody, where errno 0 marks success.
 * onResponse hands a successful body's data to onSuccess. Otherwise it reports errno and error
 * text to onFailed, taken from the parsed body or, when that is null, from the error body read as
 * JSON. A transport failure reaches onFailed with errno -1, null text and the throwable.
 */
package com.belvotia.base.net;

import android.text.TextUtils;
import android.util.Log;

import com.belvotia.base.util.ErrorHandler;
import com.belvotia.base.util.GsonUtils;
import com.belvotia.base.util.ToastUtils;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseHttpCallback2<T> implements Callback<BaseHttpBody<T>> {

    public abstract void onSuccess(T t);

    public void onFailed(int errno, String message, Throwable t) {
        if (t != null) {
            Log.w("ledi", "http error ", t);
        }
        // handleError toasts the text when there is one, so the server's text shows once;
        // transport failures are logged and handled but show no toast.
        ErrorHandler.handleError(errno, message);
    }

    @Override
    public void onResponse(Call<BaseHttpBody<T>> call, Response<BaseHttpBody<T>> response) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(response, "response");
        BaseHttpBody<T> body = response.body();
        // Success needs all three conditions: a 2xx status, a parsed body, and errno 0. For
        // example, a 200 whose body has errno 20507 goes to onFailed with 20507.
        if (response.isSuccessful() && body != null && body.getErrno() == 0) {
            onSuccess(body.getData());
            return;
        }
        if (body != null) {
            onFailed(body.getErrno(), body.getError(), null);
            return;
        }

        if (response.errorBody() != null) {
            String errorJson;
            try {
                errorJson = response.errorBody().string();
            } catch (IOException e) {
                // rethrow lets the checked IOException leave this method even though the method
                // does not declare it.
                throw rethrow(e);
            }
            BaseHttpBody<T> obj = GsonUtils.Companion.fromJson(errorJson, BaseHttpBody.class);
            // An error body with errno -1 or null error text is dropped, and no callback runs for
            // that response.
            if (obj != null && obj.getErrno() != -1 && obj.getError() != null) {
                onFailed(obj.getErrno(), obj.getError(), null);
            }
        }
    }

    @Override
    public void onFailure(Call<BaseHttpBody<T>> call, Throwable t) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(t, "t");
        onFailed(-1, null, t);
    }

    // Rethrows a checked exception unchanged
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // At the call site E is inferred as RuntimeException, so the caller needs no throws
        // clause. The cast is unchecked and erased, and the original exception propagates
        // unchanged.
        throw (E) thrown;
    }

}
