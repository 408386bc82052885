/*
 * Inflates a layout holding an icon and a title into this RelativeLayout, binds both child views,
 * and styles them once from the IconButton attributes read in the constructor. After that, only
 * the title text can change, through either setText overload.
 */
package com.belvotia.community.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.belvotia.community.R

class IconButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.icon)
    lateinit var mIconView: ImageView
    @BindView(R.id.title)
    lateinit var mTitleView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.icon_button_layout, this)
        // Binding must follow inflation, because the bound views exist only once the layout has
        // been added to this view.
        ButterKnife.bind(this)

        gravity = Gravity.CENTER

        val array = context.obtainStyledAttributes(attrs, R.styleable.IconButton)
        mTitleView.text = array.getString(4)
        // The size is set in raw pixels because getDimension already returns pixels; without the
        // attribute, the default button text size resource is used.
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimension(6,
                resources.getDimension(R.dimen.default_button_text_size)))
        // Without a text colour attribute the layout's own colour stays.
        array.getColorStateList(5)?.let { mTitleView.setTextColor(it) }

        mIconView.setImageResource(array.getResourceId(0, 0))
        // The offset becomes the icon's right margin, so it widens the space on the icon's right
        // side; when the attribute is absent it is 0.
        val padding = array.getDimensionPixelOffset(2, 0)
        val layoutParams = mIconView.layoutParams as MarginLayoutParams
        layoutParams.rightMargin = padding

        array.recycle()
    }
    fun setText(resId: Int) {
        mTitleView.setText(resId)
    }

    fun setText(text: CharSequence) {
        mTitleView.text = text
    }
}
