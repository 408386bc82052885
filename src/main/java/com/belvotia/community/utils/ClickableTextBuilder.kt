package com.belvotia.community.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.belvotia.base.util.KeyValueStore
import com.belvotia.community.activity.WebViewActivity

/**
 * Text followed by links: each clickable part is drawn in its colour and opens its address in the
 * in-app browser. Show it in a TextView whose movement method is LinkMovementMethod.
 */
class ClickableTextBuilder(text: String, clickableText: String, @ColorRes color: Int, url: String) : SpannableStringBuilder(text) {

    init {
        appendClickableSpan(clickableText, color, url)
    }

    fun appendClickableSpan(text: String, @ColorRes color: Int, url: String): ClickableTextBuilder {
        val start = length
        append(text)
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.Companion.start(url)
            }

            override fun updateDrawState(paint: TextPaint) {
                paint.color = ContextCompat.getColor(KeyValueStore.getContext(), color)
            }
        }, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
