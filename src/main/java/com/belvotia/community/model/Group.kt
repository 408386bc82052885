package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

//领地的详细信息
data class Group(
    val id: String,
    @SerializedName("display_name") val name: String,
    val image: String?,
    val description: String?
)
