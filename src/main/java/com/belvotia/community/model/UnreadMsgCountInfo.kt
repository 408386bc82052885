package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

/**
 * Unread notification counts (data of notify/unread, also posted on EventBus). The JSON keys
 * "reply" and "like" match the push extras MobPushHelper reads.
 */
data class UnreadMsgCountInfo(
    val total: Int,
    @SerializedName("reply") val replyMe: Int,
    @SerializedName("like") val likeMe: Int
)
