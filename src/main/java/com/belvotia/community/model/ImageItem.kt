/*
 * Gson maps one image entry: the JSON key full becomes originalUrl, and the other keys match their
 * property names.
 */
package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

data class ImageItem(
    val id: Int,  // 压缩图和全尺寸图的id
    val url: String,  // 压缩图的地址
    val width: Int,  // 压缩图的宽
    val height: Int,  // 压缩图的高
    @SerializedName("full") val originalUrl: String // 原尺寸大图地址
)
