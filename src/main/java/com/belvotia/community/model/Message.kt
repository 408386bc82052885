/*
 * Carries one chat message deserialized by Gson and lets a multi-type list adapter pick a layout
 * by comparing the stored user_uid with the sender's uid.
 */
package com.belvotia.community.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import com.belvotia.base.util.DateUtils
import com.belvotia.base.util.KeyValueStore

data class Message(
    val id: Long,
    val type: String,
    val content: String?,
    @SerializedName("is_read")
    val read: Boolean = false,
    @SerializedName("createdAt")
    val utcTime: String,
    val user: User
) : MultiItemEntity {

    /**
     * View-type ids returned by getItemType; any uid mismatch yields TYPE_OTHER_TEXT_MSG.
     */
    companion object {
        const val TYPE_MY_TEXT_MSG = 1
        const val TYPE_OTHER_TEXT_MSG = 2
    }

    override fun getItemType(): Int {
        // 这里需要根据uid判断当前是否自己发送的消息
        return if (KeyValueStore.getStringCompat("user_uid") == user.uid) TYPE_MY_TEXT_MSG else TYPE_OTHER_TEXT_MSG
    }

    /**
     * Both time helpers parse utcTime, the JSON createdAt string, through DateUtils.
     */
    fun getReadableTime(): String {
        return DateUtils.formatRelativeTime(utcTime)
    }

    fun getTimeStamp(): Long {
        return DateUtils.toTimestamp(utcTime)
    }
}
