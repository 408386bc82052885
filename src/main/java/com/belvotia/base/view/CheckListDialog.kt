/*
 * A single-choice list dialog. Callers configure the title, options and callbacks through chained
 * setters before it is shown. onCreate then builds one CheckboxView per option and registers the
 * dialog as each view's listener. Every check event comes back through onItemChecked, which leaves
 * only the tapped box checked and enables the confirm button. Confirm passes the selected index to
 * the confirm callback and cancel runs the cancel callback; both then dismiss the dialog.
 */
package com.belvotia.base.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.belvotia.community.R

class CheckListDialog constructor(context: Context)
        : Dialog(context, R.style.CommonDialogStyle), CheckboxView.OnItemCheckedListener {
    lateinit var titleView: TextView
    lateinit var checkboxContainer: LinearLayout
    lateinit var yesButton: Button
    lateinit var cancelButton: Button

    /**
     * Set only by setConfirmListener; if it was never called, tapping the confirm button throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var confirmFunc: (Int) -> Unit
    @JvmField var cancelFunc: () -> Unit = NoopAction
    /**
     * Stays -1 until the first option is checked; the confirm button remains disabled while it is
     * out of range.
     */
    private var checkedIndex: Int = -1

    /**
     * Becomes true in onCreate, so setters that call checkNotShown throw once the dialog has been
     * created.
     */
    private var shown = false
    private var confirmText: String? = null

    private var dialogTitle: String? = null
    private var optionItems: List<String>? = null
    @JvmField var checkedFunc: (Int) -> Unit = NoopIntAction

    private fun checkNotShown() {
        if (shown) {
            throw RuntimeException("set after dialog showed is not allowed!")
        }
    }

    /**
     * Also sets the confirm button label to the commit string resource; onCreate applies it to the
     * button.
     */
    fun setConfirmListener (func: (Int) -> Unit): CheckListDialog {
        val text = context.resources.getString(R.string.commit)
        checkNotShown()
        confirmText = text
        confirmFunc = func
        return this;
    }

    fun setDialogTitle (t: String?): CheckListDialog {
        checkNotShown()
        this.dialogTitle = t
        return this;
    }

    fun setOptionItems (ls: List<String>): CheckListDialog {
        this.optionItems = ls
        return this;
    }

    /**
     * yesButton is assigned in onCreate, so calling this before the dialog is created throws
     * UninitializedPropertyAccessException.
     */
    public fun setConfirmText (id: Int) {
        val text = context.resources.getString(id)
        yesButton.text = text
    }

    /**
     * The tag holds the option index assigned in onCreate. With options A, B and C, tapping B
     * gives checkedIndex 1: boxes 0 and 2 are cleared, box 1 stays checked, and confirm is enabled
     * because 1 is in 0 until 3. Tapping B again unchecks it, which fires this method again, and
     * the loop re-checks it, so a selection cannot be cleared.
     */
    override fun onItemChecked(checkboxView: CheckboxView) {
        this.checkedIndex = checkboxView.tag as Int
        this.checkedFunc(this.checkedIndex)

        val lastCount = checkboxContainer.childCount

        // setChecked suppresses the view's listener, so these updates do not call back into this
        // method.
        for (idx in 0 until lastCount) {
            (checkboxContainer.getChildAt(idx) as CheckboxView)
                    .setChecked(idx == this.checkedIndex)
        }
        yesButton.isEnabled = (this.checkedIndex in 0 until checkboxContainer.childCount)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.checklist_dialog_layout)
        shown = true

        this.titleView = findViewById<TextView>(R.id.title)
        titleView.text = dialogTitle

        this.checkboxContainer = findViewById<LinearLayout>(R.id.checkbox_container)
        val optionItems = this.optionItems
        // Option items are required here rather than in the setter. A null or empty list fails as
        // soon as the dialog is created.
        if (optionItems.isNullOrEmpty()) {
            throw RuntimeException("you must assign non-empty option items with setOptionItems method")
        }
        // Clears any children declared in the layout so that child indexes match option indexes.
        checkboxContainer.removeAllViews()

        for (idx in (0 until optionItems!!.size)) {
            val view = LayoutInflater.from(context).inflate(R.layout.option_checkbox_view, null)
            val checkboxView = view as CheckboxView
            checkboxView.setTitle(optionItems[idx])
            checkboxView.tag = idx
            checkboxView.setOnCheckedChangeListener(this)
            checkboxContainer.addView(checkboxView)
        }

        this.yesButton = findViewById<Button>(R.id.btn_yes)
        // Confirm stays disabled until onItemChecked records a valid selection.
        yesButton.isEnabled = false
        this.cancelButton = findViewById<Button>(R.id.btn_cancel)


        cancelButton.setOnClickListener {
            cancelFunc()
            dismiss()
        }


        yesButton.text = confirmText

        yesButton.setOnClickListener {
            confirmFunc(checkedIndex)
            dismiss()
        }

    }

    override fun show() {
        // When the dialog's context is an Activity that is finishing or destroyed, show returns
        // without displaying anything.
        val activity = context
        if (activity is Activity && (activity.isFinishing || activity.isDestroyed)) {
            return
        }
        super.show()
    }

    /**
     * Default callbacks let cancelFunc and checkedFunc be invoked without null checks.
     */
    private object NoopAction : (() -> Unit) {
        override
        fun invoke() { } ;
    }

    private object NoopIntAction : ((Int) -> Unit) {
        override
        fun invoke(p1: Int) { };
    }

}
