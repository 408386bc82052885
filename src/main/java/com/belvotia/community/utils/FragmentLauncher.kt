package com.belvotia.community.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import com.belvotia.base.BaseActivity
import com.belvotia.community.activity.ContainerActivity
import com.belvotia.community.fragment.PhoneInputFragment

/**
 * Opens a fragment in its own ContainerActivity: the fragment's class name goes in the extra
 * "fragment_class", its arguments become the other extras, and "extra_transition_anim" picks the
 * activity animation.
 */
object FragmentLauncher {

    @JvmStatic
    @JvmOverloads
    fun launchFragment(context: Context?, fragmentClass: Class<out Fragment>, args: Bundle? = null, anim: Int = BaseActivity.SLIDE) {
        context ?: return
        val intent = Intent(context, ContainerActivity::class.java)
        args?.let { intent.putExtras(it) }
        intent.putExtra("fragment_class", fragmentClass.name)
        intent.putExtra(BaseActivity.EXTRA_TRANSITION_ANIM, anim)
        // Started from the application context, the activity needs a task of its own.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    @JvmStatic
    @JvmOverloads
    fun launchFragment(context: Context?, fragment: Fragment, anim: Int = BaseActivity.SLIDE) {
        launchFragment(context, fragment.javaClass, fragment.arguments, anim)
    }

    /**
     * The login flow: its first screen takes the phone number.
     */
    @JvmStatic
    fun launchLogin(context: Context?) {
        launchFragment(context, PhoneInputFragment::class.java)
    }

    /**
     * The options carry a shared-element transition into the new screen.
     */
    @JvmStatic
    fun launchFragmentByName(activity: Activity?, className: String, args: Bundle? = null, options: ActivityOptionsCompat? = null) {
        activity ?: return
        val intent = Intent(activity, ContainerActivity::class.java)
        args?.let { intent.putExtras(it) }
        intent.putExtra("fragment_class", className)
        ActivityCompat.startActivity(activity, intent, options?.toBundle())
    }

    /**
     * Starts an activity from below (the slide-up animation) for a result.
     */
    @JvmStatic
    fun startWithAnim(activity: Activity?, intent: Intent, requestCode: Int) {
        activity ?: return
        intent.putExtra(BaseActivity.EXTRA_TRANSITION_ANIM, BaseActivity.SLIDE_UP)
        activity.startActivityForResult(intent, requestCode)
    }
}
