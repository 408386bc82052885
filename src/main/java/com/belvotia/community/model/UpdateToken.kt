package com.belvotia.community.model

/**
 * The fresh login token returned by account/updateToken.
 */
data class UpdateToken(
    val token: String?
)
