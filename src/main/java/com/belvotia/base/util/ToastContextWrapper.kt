/*
 * Wraps a Context so that its application context hands out a WindowManager whose addView ignores
 * WindowManager.BadTokenException. ToastContextWrapper replaces getApplicationContext with
 * WindowContextWrapper. That class in turn answers WINDOW_SERVICE with WindowManagerWrapper and
 * passes every other service name through. The remaining WindowManager calls go to the real
 * manager by Kotlin delegation.
 */
package com.belvotia.base.util

import android.content.Context
import android.content.ContextWrapper
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

class ToastContextWrapper(base:Context) : ContextWrapper(base) {
    internal class WindowContextWrapper(base:Context) : ContextWrapper(base) {
        override fun getSystemService(name:String):Any? {
            if (Context.WINDOW_SERVICE == name) {
                // A new wrapper is created on each WINDOW_SERVICE request, around the base
                // context's real manager.
                return WindowManagerWrapper(baseContext.getSystemService(name) as WindowManager)
            }
            return super.getSystemService(name)
        }
    }
    override fun getApplicationContext():Context {
        // Only getApplicationContext is redirected, and other Context calls on this wrapper reach
        // base unchanged.
        return WindowContextWrapper(baseContext.applicationContext)
    }

    internal class WindowManagerWrapper(private val manager: WindowManager): WindowManager by manager {
        override fun addView(view:View, params: ViewGroup.LayoutParams) {
            try {
                // An addView that fails with a bad token is dropped silently, so the view is never
                // shown.
                manager.addView(view,params)
            }catch (ignore: WindowManager.BadTokenException){
                // 窗口令牌已失效时忽略
            }
        }

        override fun removeViewImmediate(view:View) {
            // This and the overrides below forward unchanged, so only addView differs from plain
            // delegation.
            manager.removeViewImmediate(view)
        }

        override fun removeView(view:View) {
            manager.removeView(view)
        }

        override fun updateViewLayout(view:View, params: ViewGroup.LayoutParams) {
            manager.updateViewLayout(view,params)
        }

        override fun getDefaultDisplay():Display {
            return manager.defaultDisplay
        }
    }
}
