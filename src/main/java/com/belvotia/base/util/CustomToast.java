/*
 * Wraps a Toast and, on API 25 only, replaces its view's context with a ToastContextWrapper by
 * setting View's mContext field through reflection. On other versions wrap still builds the
 * wrapper but leaves the view untouched.
 */
package com.belvotia.base.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

public final class CustomToast {
    public static final Companion Companion = new Companion();

    final Toast toast;

    private CustomToast(Toast toast) {
        this.toast = toast;
    }

    public static final class Companion {
        private Companion() {
        }

        public static CustomToast wrap(Context context, Toast toast) {
            CustomToast result = new CustomToast(toast);
            // Inject the wrapped context
            injectContext(toast.getView(), new ToastContextWrapper(context));
            return result;
        }

        // Replaces the view's context through reflection, only on API 25
        static void injectContext(View view, Context context) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) { // 25
                try {
                    Field mContextField = View.class.getDeclaredField("mContext");
                    mContextField.setAccessible(true);
                    mContextField.set(view, context);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}
