package com.belvotia.community.model

/**
 * WeChat share data: link is the web page, path the mini-program page and image the cover URL.
 */
data class WeiXinShare(
    val link: String,
    val path: String,
    val image: String
)
