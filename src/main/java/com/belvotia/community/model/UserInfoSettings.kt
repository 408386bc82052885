package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

/**
 * The logged-in user's account data (user/myInfo). phone is the full number, digits only.
 */
data class UserInfoSettings(
    val nickname: String?,
    val phone: String?,
    @SerializedName("has_password") val hasPassword: Boolean,
    val avatar: String?
)
