package com.belvotia.community.model

/**
 * 和{@link QuoteInfo}一样的功能
 */
data class QuoteConvertBean(
        val type: String?, //来源
        val url: String?,
        val hasVideo: Boolean,
        val video: String?,
        val title: String?,
        val description: String?,
        val image: String?,
        val width: Int,
        val height: Int
)
