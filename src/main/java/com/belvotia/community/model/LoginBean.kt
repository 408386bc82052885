/*
 * Carries a login result: a nullable token and a hasNickName flag.
 */
package com.belvotia.community.model

data class LoginBean(
    val token: String?,
    val hasNickName: Boolean
)
