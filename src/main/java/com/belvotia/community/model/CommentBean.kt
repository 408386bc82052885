/*
 * Gson model of one comment, which may nest the comment it quotes.
 */
package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys to, parent and quote fill replayToUser, parentId and quoteComment, all nullable;
 * likes and isLike can change after parsing.
 */
data class CommentBean(
    val id: String,
    @SerializedName("user") val user: User,
    @SerializedName("to") val replayToUser: User?,
    val date: String,
    val content: String,
    var likes: Int,
    val reply: Int,
    var isLike: Boolean,
    @SerializedName("parent") val parentId: String?,
    @SerializedName("quote") val quoteComment: CommentBean?)
