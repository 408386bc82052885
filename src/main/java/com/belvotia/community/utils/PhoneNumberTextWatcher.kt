package com.belvotia.community.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Groups a phone number as it is typed, 3-4-4 ("138 0013 8000"). Subclasses that override
 * onTextChanged call super first, so they read the formatted text.
 */
open class PhoneNumberTextWatcher(private val editText: EditText) : TextWatcher {
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (formatting || s == null) return
        val plain = s.toString().replace(" ", "")
        val formatted = StringBuilder()
        plain.forEachIndexed { i, c ->
            if (i == 3 || i == 7) formatted.append(' ')
            formatted.append(c)
        }
        if (formatted.toString() == s.toString()) return
        // The cursor stays after the same number of characters, spaces not counted.
        val cursor = start + count
        val kept = s.subSequence(0, cursor.coerceAtMost(s.length)).count { it != ' ' }
        var selection = 0
        var seen = 0
        while (selection < formatted.length && seen < kept) {
            if (formatted[selection] != ' ') seen++
            selection++
        }
        formatting = true
        editText.setText(formatted)
        editText.setSelection(selection)
        formatting = false
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
