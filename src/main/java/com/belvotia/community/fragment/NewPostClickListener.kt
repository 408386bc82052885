/*
 * Handles the image option of the new-post sheet by starting NewPostFragment with a null argument,
 * then dismissing the sheet.
 */
package com.belvotia.community.fragment

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class NewPostClickListener(private val fragment: LikeMsgListFragment, private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        NewPostFragment.Companion.start(fragment.context!!, null)
        dialog.dismiss()
    }
}
