/*
 * Shows short, centered toasts with a custom layout from any thread; a call made off the main
 * thread reposts itself to the main looper and returns at once. The message goes into the layout's
 * text view. On API 25 the view is attached through a CustomToast wrapper, with a
 * ToastContextWrapper around the view's context; other API levels attach it directly. The
 * string-resource overload resolves the text and calls the String overload.
 */
package com.belvotia.base.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.belvotia.base.R;

import kotlin.jvm.internal.Intrinsics;

public final class ToastUtils {
    public static final ToastUtils INSTANCE = new ToastUtils();

    private ToastUtils() {
    }


    public static void showToast(final String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        // Callers such as image download listeners run on worker threads; a toast needs the main one.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted lambda calls showToast again on the main thread, where this branch no
            // longer applies.
            new Handler(Looper.getMainLooper()).post(() -> showToast(msg));
            return;
        }

        Context appContext = KeyValueStore.INSTANCE.getContext();
        // An empty message shows nothing. Because this check comes after the thread hop, an empty
        // message from a worker thread is posted first and only then dropped.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        final Toast theToast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        if (theToast == null) {
            return;
        }
        theToast.setGravity(Gravity.CENTER, 0, 0);
        LayoutInflater inflater = LayoutInflater.from(appContext);
        final View view = inflater.inflate(R.layout.common_ui_toast, null);



        TextView tvToast = view.findViewById(R.id.text);
        tvToast.setText(msg);

        // On API 25 the view is set through the wrapped toast and gets a wrapped context
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) {
            CustomToast customToast = CustomToast.Companion.wrap(appContext, theToast);
            // If the wrapper holds no toast, the custom view is not attached and the toast is
            // shown without it.
            if (customToast.toast != null) {
                customToast.toast.setView(view);
                if (view != null) {
                    Context viewContext = view.getContext();
                    Intrinsics.checkExpressionValueIsNotNull(viewContext, "it.context");
                    CustomToast.Companion.injectContext(view, (Context) new ToastContextWrapper(viewContext));
                }
            }
        } else {
            theToast.setView(view);
        }
        theToast.show();
    }

    public static void showToast(@StringRes final int resId) {
        // Resolves the string with the stored application context, so the text follows that
        // context's locale and resources.
        showToast(KeyValueStore.getContext().getResources().getString(resId));
    }
}
