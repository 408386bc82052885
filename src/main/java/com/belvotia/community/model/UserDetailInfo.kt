package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

/**
 * A user's public profile (user/info). age is the number of days since sign-up; the counts are
 * the user's posts, articles and joined groups.
 */
data class UserDetailInfo(
    val nickname: String?,
    val avatar: String?,
    val karma: Int,
    val age: Int,
    @SerializedName("post_count") val postCount: Int,
    @SerializedName("article_count") val articleCount: Int,
    @SerializedName("team_count") val teamCount: Int
)
