/*
 * Holds a group card's image, text, update time and the group it belongs to, mapped from JSON
 * keys.
 */
package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

data class GroupCard(
  @SerializedName("card_image") var imgUrl: String?,
  @SerializedName("card_text") var content: String?,
  @SerializedName("card_update") var time: String?,
  @SerializedName("team_name") var groupName: String?,
  @SerializedName("team_id") var groupId: String?
)
