/*
 * A load-more footer for BaseQuickAdapter lists that points the library at this module's layout
 * and view ids. When endText is set, it replaces the text shown once loading has reached the end.
 */
package com.belvotia.base.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.belvotia.community.R
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.LoadMoreView

class LoadMoreFooter : LoadMoreView() {
    var endText : String? = null

    /**
     * Assumes the load-end view is a FrameLayout whose first child is a TextView. If endText is
     * null, the layout's own end text is kept.
     */
    override fun convert(holder: BaseViewHolder?) {
        super.convert(holder)
        if (holder == null) {
            return
        }
        if (endText == null) {
            return
        }
        (holder
                .getView<View>(loadEndViewId) as FrameLayout)
                .getChildAt(0)
                .let<View?, Unit> {
                    it as TextView
                    it.text = endText
                }
    }

    /**
     * The three view ids below must exist inside this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.base_quick_view_load_more
    }

    override fun getLoadingViewId(): Int {
        return R.id.load_more_loading_view
    }

    override fun getLoadFailViewId(): Int {
        return R.id.load_more_load_fail_view
    }

    override fun getLoadEndViewId(): Int {
        return R.id.load_more_load_end_view
    }

}
