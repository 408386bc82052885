package com.belvotia.community.utils

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.belvotia.base.util.KeyValueStore
import com.belvotia.community.activity.ContainerActivity
import com.belvotia.community.fragment.GroupDetailFragment

/**
 * Opens a group's page: from a group row or a search result (openGroup), or from a WeChat
 * mini program's "group/<id>" (navigate).
 */
object GroupNavigator {

    @JvmStatic
    fun openGroup(context: Context?, fragment: Fragment) {
        FragmentLauncher.launchFragment(context, fragment)
    }

    /** The group page reads the group id from its "id" argument. */
    @JvmStatic
    fun navigate(type: String, id: String) {
        if (type != "group") return
        val context = KeyValueStore.getContext()
        val intent = Intent(context, ContainerActivity::class.java)
        intent.putExtra("id", id)
        intent.putExtra("fragment_class", GroupDetailFragment::class.java.name)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
