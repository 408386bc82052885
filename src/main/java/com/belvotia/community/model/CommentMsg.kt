/*
 * Gson model of one comment notification, tied to a post and possibly to a comment or article,
 * with its sender and team.
 */
package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

/**
 * unread is read from the JSON key new and is var, so it can be changed in place.
 */
data class CommentMsg(
    val id: String,
    val type: String,
    val time: String,
    val interaction: String,
    val content: String,
    val quote: String?,
    val user: User,
    @SerializedName("post_id") val postId: String,
    @SerializedName("comment_id") val commentId: String?,
    @SerializedName("article_id") val articleId: String?,
    @SerializedName("team") val group: GroupInfo,
    @SerializedName("new") var unread: Boolean
)
