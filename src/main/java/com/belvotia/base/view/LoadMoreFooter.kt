package com.belvotia.base.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.belvotia.community.R

class LoadMoreFooter : com.a.a.a.a.b.a_2() {
    var endText : String? = null

    /**
     * Only overrides the end-view text when endText is set; otherwise the layout's own text stays.
     */
    override fun a(holder: com.a.a.a.a.b_2?) {
        super.a(holder)
        if (holder == null) {
            return
        }
        if (endText == null) {
            return
        }
        (holder
                .a(e()) as FrameLayout)
                .getChildAt(0)
                .let<View?, Unit> {
                    it as TextView
                    it.text = endText
                }
    }

    override fun b(): Int {
        return R.layout.base_quick_view_load_more
    }

    override fun c(): Int {
        return R.id.load_more_loading_view
    }

    override fun d(): Int {
        return R.id.load_more_load_fail_view
    }

    override fun e(): Int {
        return R.id.load_more_load_end_view
    }

}
