package com.belvotia.base.util;

import android.text.InputFilter;
import android.text.Spanned;

public final class AlphanumericInputFilter implements InputFilter {

    @Override
    public final CharSequence filter(
            CharSequence source,
            int start,
            int end,
            Spanned dest,
            int dstart,
            int dend
    ) {
        if (source == null || source.length() == 0) {
            return null;
        }
        // Underscore is accepted alongside letters and digits; every char of the inserted text is
        // checked.
        for (int i = start; i < end; i++) {
            if (source.charAt(i) != '_' && !Character.isLetterOrDigit(source.charAt(i))) {
                // Empty replacement drops the whole insertion.
                return "";
            }
        }
        return null;
    }
}
