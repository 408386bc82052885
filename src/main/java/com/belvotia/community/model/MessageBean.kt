/*
 * Pairs message content with a room name; either may be null.
 */
package com.belvotia.community.model

data class MessageBean(
    val room: String?,
    val content: String?
)
