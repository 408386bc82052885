package com.belvotia.community.model

/**
 * The "data" claim of the login token: only the user id is read.
 */
data class UserProfile(
    val uid: String
)
