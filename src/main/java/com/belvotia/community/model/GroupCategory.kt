/*
 * Holds one group category that Gson parses from the JSON keys id, display_name and parent_id.
 */
package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

data class GroupCategory(
    @SerializedName("id") val id: String,
    @SerializedName("display_name") val displayName: String,
    @SerializedName("parent_id") val parentId: String
)
