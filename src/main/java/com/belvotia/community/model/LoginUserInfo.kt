/*
 * Gson maps the JSON keys exp, iat and data to the expiry time, the creation time and a nested
 * UserProfile.
 */
package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

data class LoginUserInfo(
    @SerializedName("exp") val expireTime: Long,
    @SerializedName("iat") val createdTime: Long,
    @SerializedName("data") val user: UserProfile
)
