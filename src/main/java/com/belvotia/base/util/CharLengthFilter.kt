/*
 * Limits text input by display width rather than by character count, so a character that takes
 * three or more bytes in UTF-8 (such as CJK text) counts as 2 and any other counts as 1. The
 * Android input framework calls filter on each edit. It measures the text that stays, then
 * accepts, rejects or shortens the incoming text. The companion's getDisplayLength and truncate do
 * the measuring and cutting, and other code can also call them directly.
 */
package com.belvotia.base.util

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

class CharLengthFilter(private val maxLength:Int = 16,
                       private val ellipsisStr:String = "" // 省略，...会有显示长度，不能直接放到文本最末尾统计字符串
) : InputFilter {

    /**
     * Returning "" drops the inserted text, while returning source keeps it as typed. An empty
     * source (a pure deletion) is never blocked.
     */
    override fun filter(source:CharSequence, start:Int, end:Int, dest:Spanned, dstart:Int, dend:Int):CharSequence? {
        if (TextUtils.isEmpty(source)) {
            return ""
        }
        // The range being replaced (dstart until dend) leaves the text, so it is not counted.
        val destLength = getDisplayLength(dest.toString().removeRange(dstart, dend))
        // 已到达最大可输入长度，不允许输入
        if (destLength >= maxLength){
            // The remaining text already fills maxLength, so nothing more fits.
            return ""
        }
        val sourceLength = getDisplayLength(source.toString())
        // 允许输入所有字符
        if (destLength + sourceLength <= maxLength) {
            // Example: maxLength 16, remaining text "ab中" (1+1+2 = 4) and source "你好" (4) give 8,
            // so the source passes whole. Otherwise it is cut to the width still free, and that
            // width includes ellipsisStr.
            return source
        }
        // 超出最大可输入长度，部分截取，其余丢弃
        return truncate(source.toString(), maxLength - destLength, ellipsisStr)
    }

    companion object {
        /**
         * Uses the UTF-8 byte count. 1 or 2 bytes (ASCII, Latin, Cyrillic) give width 1, and 3 or
         * more give width 2.
         */
        private fun charWidth(char:Char):Int {
            val bytes = char.toString().toByteArray()
            return if (bytes.size > 2) 2 else 1
        }

        /**
         * Applies the same rule as charWidth to each char and sums the results, for example "a中b"
         * gives 1+2+1 = 4.
         */
        fun getDisplayLength(string:String):Int {
            if (TextUtils.isEmpty(string)) {
                return 0
            }
            return string.sumBy { char ->
                val bytes = char.toString().toByteArray()
                if (bytes.size > 2) 2 else 1
            }
        }
        /**
         * If the string is wider than maxLength, room is kept for the ellipsis. Example: "abcdef"
         * with maxLength 4 and "..." gives 4-3 = 1 width, so the result is "a...". An ellipsis
         * wider than maxLength leaves room for no characters at all.
         */
        fun truncate(string:String?, maxLength:Int, ellipsisStr:String = ""):String {
            if (TextUtils.isEmpty(string)) {
                return ""
            }
            // 限制显示长度
            val displayMaxLength =  if (getDisplayLength(string!!) > maxLength) maxLength - getDisplayLength(ellipsisStr) else maxLength
            var displayLength = 0
            var result = ""
            for (char in string) {
                val width = charWidth(char)
                // Stops at the first char that would overflow and does not skip ahead to narrower
                // ones.
                if (displayLength + width > displayMaxLength) {
                    break
                }
                displayLength += width
                result += char
            }
            // A cut between the two halves of a surrogate pair (an emoji) drops the lone high half.
            if (result.isNotEmpty() && Character.isHighSurrogate(result.last())) result = result.dropLast(1)
            // 是否需要显示省略信息
            if (getDisplayLength(string) > maxLength) {
                return result + ellipsisStr
            }
            return result
        }
    }
}
