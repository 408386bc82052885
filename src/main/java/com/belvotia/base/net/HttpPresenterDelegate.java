/*
 * Runs Retrofit calls on behalf of an owner reached through INetCallback, and tracks them so they
 * can be cancelled together. sendRequest records the call, signals startLoading and enqueues it.
 * Each completion removes the call, signals stopLoading and, only while the owner reports isAlive,
 * routes the result. A 2xx response whose BaseHttpBody has errno 0 goes to onSuccess. Anything
 * else goes to onError, and when onError returns false the delegate shows the error itself.
 * requestCode and params travel through unchanged so the owner can tell requests apart.
 */
package com.belvotia.base.net;

import com.belvotia.base.util.ErrorHandler;
import com.belvotia.base.util.GsonUtils;
import com.belvotia.base.util.Logger;
import com.belvotia.base.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class HttpPresenterDelegate {
    /**
     * Holds the calls still in flight. Entries are added in sendRequest, removed in either
     * completion callback, and emptied all at once by cancelAllCalls.
     */
    private final List<Call<? extends Object>> callList = new ArrayList<>();
    private final HttpPresenterDelegate.INetCallback netCallback;

    /**
     * Cancels every tracked call first and then clears the list, so nothing stays referenced after
     * a bulk cancel.
     */
    public final void cancelAllCalls() {
        Iterable calls = (Iterable) this.callList;
        Iterator iterator = calls.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            Call pending = (Call) element;
            pending.cancel();
        }

        this.callList.clear();
    }

    public final List<Call<? extends Object>> getCallList() {
        return this.callList;
    }

    public final HttpPresenterDelegate.INetCallback getNetCallback() {
        return this.netCallback;
    }

    /**
     * params is not read here; it is only handed back to the owner's callbacks.
     */
    public final void sendRequest(final Call<Object> call, final int requestCode, final Map<String, ? extends Object> params) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        this.callList.add(call);
        HttpPresenterDelegate.INetCallback callback = this.netCallback;
        if (callback != null) {
            callback.startLoading(requestCode);
        }

        call.enqueue(new Callback<Object>() {
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Intrinsics.checkParameterIsNotNull(call, "call");
                Intrinsics.checkParameterIsNotNull(t, "t");
                Logger.error("http error ", t);
                // The call is removed before the alive check, so a finished call leaves the list
                // even when the owner is gone.
                HttpPresenterDelegate.this.getCallList().remove(call);
                HttpPresenterDelegate.INetCallback listener = HttpPresenterDelegate.this.getNetCallback();
                if (listener != null) {
                    listener.stopLoading(requestCode);
                }

                Boolean aliveFallback = (Boolean) null;
                listener = HttpPresenterDelegate.this.getNetCallback();
                // When the owner is no longer alive, the failure is discarded after stopLoading
                // has already run.
                if (!(listener != null ? listener.isAlive() : (boolean) aliveFallback)) {
                    return;
                }

                listener = HttpPresenterDelegate.this.getNetCallback();
                if (listener != null) {
                    listener.onError(requestCode, (BaseHttpBody) null, t, params);
                }

            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Intrinsics.checkParameterIsNotNull(call, "call");
                Intrinsics.checkParameterIsNotNull(response, "response");
                // The same ordering as onFailure applies: remove, then stopLoading, then the alive
                // check, then delivery.
                HttpPresenterDelegate.this.getCallList().remove(call);
                HttpPresenterDelegate.INetCallback listener = HttpPresenterDelegate.this.getNetCallback();
                if (listener != null) {
                    listener.stopLoading(requestCode);
                }

                Boolean fallback = (Boolean) null;
                listener = HttpPresenterDelegate.this.getNetCallback();
                if (!(listener != null ? listener.isAlive() : (boolean) fallback)) {
                    return;
                }

                Object rawBody = response.body();
                // A body that is not a BaseHttpBody, including null, is treated as absent and
                // sends the response down the error path.
                BaseHttpBody body = (BaseHttpBody) (!(rawBody instanceof BaseHttpBody) ? null : rawBody);

                if (response.isSuccessful() && body != null && body.getErrno() == 0) {
                    listener = HttpPresenterDelegate.this.getNetCallback();
                    if (listener != null) {
                        listener.onSuccess(requestCode, body.getData(), params);
                    }

                } else {
                    listener = HttpPresenterDelegate.this.getNetCallback();
                    // A true return from onError means the owner handled the error, and nothing
                    // more happens. A false return, which is what DefaultImpls.onError gives,
                    // falls through to the default display below.
                    if (!(listener != null ? listener.onError(requestCode, body, (Throwable) null, params) : (boolean) fallback)) {
                        // The fallbacks run in order: the parsed body's errno and text, then the
                        // error body read as JSON, then a toast with the HTTP status code.
                        if (body != null) {
                            ErrorHandler.handleError(body.getErrno(), body.getError());
                            return;
                        }
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody != null) {
                            String errorJson;
                            try {
                                errorJson = errorBody.string();
                            } catch (IOException e) {
                                // rethrow lets the checked IOException escape the Retrofit
                                // callback method, which does not declare it.
                                throw rethrow(e);
                            }
                            BaseHttpBody errorHttpBody = (BaseHttpBody) GsonUtils.Companion.fromJson(errorJson, BaseHttpBody.class);
                            boolean hasError;
                            // Errno -1 or null text in the error JSON means there is no usable
                            // server message. For example, a 500 whose error JSON has errno -1
                            // ends at the status-code toast showing 500.
                            if (errorHttpBody != null && errorHttpBody.getErrno() != -1 && errorHttpBody.getError() != null) {
                                hasError = true;
                            } else {
                                hasError = false;
                            }

                            if (hasError) {
                                // hasError already required a non-null body, so this check does
                                // not throw.
                                if (errorHttpBody == null) {
                                    Intrinsics.throwNpe();
                                }

                                ErrorHandler.handleError(errorHttpBody.getErrno(), errorHttpBody.getError());
                                return;
                            }
                        }

                        ToastUtils.showToast("网络错误: " + response.code());
                        Logger.warn("", "server error " + response.code());
                    }
                }

            }
        });
    }

    public HttpPresenterDelegate(HttpPresenterDelegate.INetCallback netCallback) {
        Intrinsics.checkParameterIsNotNull(netCallback, "netCallback");
        this.netCallback = netCallback;
    }

    // Rethrows a checked exception unchanged
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // E is inferred as RuntimeException where this is called, so the checked exception passes
        // through without a throws clause.
        throw (E) thrown;
    }

    /**
     * The owner's side of the contract: startLoading and stopLoading bracket each request, isAlive
     * gates delivery, and onError returns whether it handled the error.
     */
    public interface INetCallback {
        void startLoading(int requestCode);

        void stopLoading(int requestCode);

        boolean isAlive();

        boolean onError(int requestCode, BaseHttpBody<Object> body, Throwable t, Map<String, ? extends Object> params);

        /**
         * This method is not called from the delegate itself.
         */
        void sendRequest(Call<Object> call, int requestCode, Map<String, ? extends Object> params);

        void onSuccess(int requestCode, Object data, Map<String, ? extends Object> params);

        /**
         * Supplies the default onError, which returns false so errors fall through to the
         * delegate's own handling.
         */
        final class DefaultImpls {
            public static boolean onError(INetCallback callback, int requestCode, BaseHttpBody<Object> body, Throwable t,
                    Map<String, ? extends Object> params) {
                return false;
            }
        }
    }
}
