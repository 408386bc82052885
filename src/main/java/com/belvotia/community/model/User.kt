package com.belvotia.community.model

/**
 * A user as embedded in posts, comments, articles, notifications and chat messages. nickname is
 * var because BasePostListFragment renames the user in place after a NickNameChangeEvent; it is null
 * until the user has set one.
 */
data class User(
    val uid: String,
    var nickname: String?,
    val avatar: String?
)
