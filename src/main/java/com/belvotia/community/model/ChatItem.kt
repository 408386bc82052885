/*
 * Holds one chat entry with its sender, text and time.
 */
package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

data class ChatItem(
  val user: User,
  val content: String?,
  @SerializedName("time") val utcTime: String,
  var unreadCount: Int = 0
)
