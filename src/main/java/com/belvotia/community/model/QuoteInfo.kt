package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

/**
 *分享引用的链接
 */
data class QuoteInfo(
        val url: String?, //链接
        val hasVideo: Boolean, //是否有video
        val video: String?, //video地址
        val image: String?, //图片
        val title: String?, //标题
        val type: String?, //媒体源头
        val width: Int,
        val height: Int,
        val description: String?, //描述
        @SerializedName("article_id")
        val articleId: String?)  //对应的id
