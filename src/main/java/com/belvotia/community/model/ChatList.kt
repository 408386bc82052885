/*
 * Pairs a room with the messages loaded for it.
 */
package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

data class ChatList(val room: RoomInfo, @SerializedName("message") val messageList: MutableList<Message>)
