/*
 * Gson model of one article's details, carrying its author, team and share data.
 */
package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys modified_date and team fill modifyTime and group; vote and voteType are var, so
 * they can change after parsing.
 */
data class ArticleDetail(
    val id: String,
    val date: String?,
    @SerializedName("modified_date") val modifyTime: String?,
    val title: String?,
    val content: String?,
    val html: String?,
    var vote: Int,
    val image: String,
    var voteType: String? = "",
    val user: User,
    @SerializedName("team") val group: Group,
    val share: WeiXinShare
)
