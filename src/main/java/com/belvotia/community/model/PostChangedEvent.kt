package com.belvotia.community.model

/**
 * 动态发生改变
 */
data class PostChangedEvent(val post: PostBean)
