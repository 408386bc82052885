/*
 * Holds one shared post as parsed by Gson, with JSON keys mapped to field names where they differ,
 * and works out its display type from its attached images and quoted link.
 */
package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

/**
 * 分享列表的Bean
 */
data class PostBean(
    val id: String, //动态Id
    val date: String?,
    @SerializedName("team") val group: GroupInfo, //群组
    @SerializedName("user") val user: User,
    @SerializedName("likes") var likeCount: Int, //点赞数
    @SerializedName("comments") var commentCount: Int,
    @SerializedName("modified_date") var modifiedTime: String, //修改时间
    var status: Int,
    var isLike: Boolean, //自己是否 喜欢
    val share: WeiXinShare, //微信分享
    var content: String?,
    @SerializedName("img")
    val imageList: List<ImageItem>?, //用户分享的图片
    @SerializedName("url")
    val quoteInfo: QuoteInfo?,//引用的链接信息
    var convertInfo: QuoteConvertBean?
) {

    /**
     * Each read computes the type from imageList and quoteInfo instead of returning a stored
     * value.
     */
    var type: PostType = PostType.TEXT
        get() {
            return when {
                // Images take precedence over a quote, so a post with two images and a video link
                // reads as IMAGE.
                !imageList.isNullOrEmpty() -> PostType.IMAGE
                quoteInfo != null -> {
                    // A quote with hasVideo true gives VIDEO, and any other quote gives ARTICLE.
                    if (quoteInfo.hasVideo) PostType.VIDEO else PostType.ARTICLE
                }
                else -> {
                    PostType.TEXT
                }
            }
        }
}
