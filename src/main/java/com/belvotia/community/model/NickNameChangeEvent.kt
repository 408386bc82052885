/*
 * Carries a non-null new nickname; data class equality compares only that value.
 */
package com.belvotia.community.model

data class NickNameChangeEvent(
    val newNickName: String
)
