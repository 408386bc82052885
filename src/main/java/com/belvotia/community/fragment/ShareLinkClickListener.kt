/*
 * Handles the link option of the new-post sheet by launching ShareLinkFragment through
 * FragmentLauncher with an empty bundle and the extra argument 2, then dismissing the sheet.
 */
package com.belvotia.community.fragment

import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belvotia.community.utils.FragmentLauncher

internal class ShareLinkClickListener(private val fragment: LikeMsgListFragment, private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        val bundle = Bundle()
        FragmentLauncher.launchFragment(fragment.context, ShareLinkFragment::class.java, bundle, 2)
        dialog.dismiss()
    }
}
