/*
 * Shows a quoted post as a card. The layout is inflated once in init and its four child views are
 * kept. showContent fills them and lays out the title depending on whether a description exists.
 * bindQuote only unpacks a QuoteInfo into showContent, so both entry points follow the same layout
 * rules.
 */
package com.belvotia.community.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belvotia.base.util.ScreenUtils
import com.belvotia.community.R
import com.belvotia.community.model.QuoteInfo

class PostQuoteView  @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

	private lateinit var iconView: ImageView
	private lateinit var titleView: TextView
	private lateinit var descView: TextView
	private lateinit var contentView: LinearLayout

	init {
		LayoutInflater.from(context).inflate(R.layout.post_quote_layout, this)
		setBackgroundColor(Color.parseColor("#F8F8F8"))
		iconView = findViewById(R.id.icon)
		titleView = findViewById(R.id.title)
		descView = findViewById(R.id.desc)
		contentView = findViewById(R.id.content_view)
	}

	fun bindQuote(quote: QuoteInfo) {
		showContent(quote.image, quote.title, quote.description)
	}

	fun showContent(image: String?, title: String?, desc: String?) {
		Glide.with(context).load(image).into(iconView)
		titleView.text = title
		descView.text = desc
		// The title's existing LinearLayout params are changed in place, so the title must be a
		// direct child of a LinearLayout in post_quote_layout or this cast throws.
		val layoutParams = titleView.layoutParams as LinearLayout.LayoutParams
		// Null and empty desc count alike: the title gets two lines and is centred vertically in
		// the space the description would use.
		if (TextUtils.isEmpty(desc)) {
			descView.visibility = View.GONE
			titleView.maxLines = 2
			layoutParams.topMargin = 0
			contentView.gravity = Gravity.CENTER_VERTICAL
		} else {
			descView.visibility = View.VISIBLE
			titleView.maxLines = 1
			layoutParams.topMargin = ScreenUtils.dpToPx(7f)
			contentView.gravity = Gravity.NO_GRAVITY
		}
	}

}
