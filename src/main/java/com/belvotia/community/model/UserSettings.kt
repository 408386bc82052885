package com.belvotia.community.model

/**
 * The user's settings (user/setting), with the same keys user/changeSetting takes. autoplay is an
 * index into R.array.video_auto_play; the booleans are the notification switches.
 */
data class UserSettings(
    val autoplay: Int,
    val allow: Boolean,
    val like: Boolean,
    val comment: Boolean,
    val detail: Boolean,
    val sound: Boolean,
    val vibration: Boolean
)
