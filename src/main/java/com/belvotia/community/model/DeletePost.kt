/*
 * Gson wrapper holding the one post in a delete payload.
 */
package com.belvotia.community.model

data class DeletePost(
    val post: PostBean
)
