/*
 * Gson wrapper holding the one comment in a delete payload.
 */
package com.belvotia.community.model

data class DeleteComment(
    val comment: CommentBean
)
