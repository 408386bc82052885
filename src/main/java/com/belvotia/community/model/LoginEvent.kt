/*
 * Carries a nullable uid; as a data class, its equality compares only uid.
 */
package com.belvotia.community.model

data class LoginEvent(
    val uid: String?
)
