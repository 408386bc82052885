package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

/**
 * Gson can leave non-null fields such as icon or share null if the JSON omits them. memberCount,
 * postCount, joined and favorite are var, so they can be updated in place after a join, post or
 * favourite toggle.
 */
data class GroupInfo(
    @SerializedName("crew_count") var memberCount: Int, // 帖圈成员数
    @SerializedName("description") val desc: String?, //帖圈描述
    @SerializedName("display_name") val displayName: String?,  //帖圈名称
    val id: String, //帖圈ID
    @SerializedName("image") val icon: String, //帖圈icon地址
    @SerializedName("post_count") var postCount: Int, // 帖圈帖子总数
    val color: String?,
    @SerializedName("join_date") val joinDateUTC: String, // UTC时间，加入帖圈的时间
    @SerializedName("userInTeam") var joined: Boolean, //用户是否是帖圈的成员
    val share: WeiXinShare,
    @SerializedName("favorite") var favorite: Int // 1 if the user marked the group as a favourite, else 0
)
