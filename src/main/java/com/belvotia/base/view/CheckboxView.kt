/*
 * A clickable row that pairs a CheckBox with a title and reports every checked-state change to an
 * optional OnItemCheckedListener. The checkIconGravity attribute decides whether the check icon
 * sits on the right with a separate title view, or on the left with the title drawn as the
 * checkbox's own text. setChecked changes the state silently, which lets a parent such as a
 * single-choice list update rows without receiving callbacks for its own changes.
 */
package com.belvotia.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.belvotia.community.R

class CheckboxView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), CompoundButton.OnCheckedChangeListener {
    companion object

    /**
     * Notified on both check and uncheck; the listener reads the new state from the view itself.
     */
    interface OnItemCheckedListener {
        fun onItemChecked(checkboxView: CheckboxView)
    }

    private val checkBox: CheckBox
    private val titleView: TextView
    // 0: check icon on the right with a separate title, 1: check icon on the left
    private var checkIconGravity: Int
    private var checkedListener: OnItemCheckedListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.checkbox_view_layout, this)
        titleView = findViewById<TextView>(R.id.title)
        checkBox = findViewById<CheckBox>(R.id.checkbox)
        // Reads the title and gravity from XML; gravity defaults to 0, the right-hand layout.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CheckboxViewStyle)
        val title = ta.getString(R.styleable.CheckboxViewStyle_title)
        checkIconGravity = ta.getInt(R.styleable.CheckboxViewStyle_checkIconGravity, 0)
        // A click anywhere on the row toggles the box, which in turn triggers onCheckedChanged.
        this.setOnClickListener {
            checkBox.isChecked = !checkBox.isChecked
        }
        this.checkBox.setOnCheckedChangeListener(this)
        val rlp = this.checkBox.layoutParams as RelativeLayout.LayoutParams
        // setTitle reads checkIconGravity, so it must run after that value is assigned. Gravity
        // values other than 0 or 1 add no alignment rule and leave the title unset.
        this.setTitle(title)
        when (checkIconGravity) {
            0 -> rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            1 -> rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        ta.recycle()
    }

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        checkedListener?.onItemChecked(this)
    }

    fun setChecked(checked: Boolean) {
        // Detaching the listener before changing the state keeps programmatic changes from
        // notifying checkedListener.
        this.checkBox.setOnCheckedChangeListener(null)
        this.checkBox.isChecked = checked
        this.checkBox.setOnCheckedChangeListener(this)
    }

    fun setOnCheckedChangeListener(listener: OnItemCheckedListener?) {
        this.checkedListener = listener
    }

    /**
     * Gravity 0 shows the separate title view and clears the checkbox text. Gravity 1 hides the
     * title view and puts the title on the checkbox instead.
     */
    fun setTitle(title: String?) {
        when (checkIconGravity) {
            0 -> {
                titleView.text = title
                titleView.visibility = View.VISIBLE
                checkBox.text = null
            }
            1 -> {
                titleView.visibility = View.GONE
                checkBox.text = title
            }
        }
    }
}
