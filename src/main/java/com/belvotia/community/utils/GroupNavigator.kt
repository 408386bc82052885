package com.belvotia.community.utils

import android.content.Context
import androidx.fragment.app.Fragment
import com.belvotia.base.util.KeyValueStore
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

    @JvmStatic
    fun navigate(type: String, id: String) {
        if (type != "group") return
        FragmentLauncher.launchFragment(KeyValueStore.getContext(), GroupDetailFragment.newInstance(id))
    }
}
