package com.belvotia.community.model

/**
 * EventBus event asking MainActivity to select the bottom tab with this key, e.g. "group".
 */
data class SwitchTabEvent(val tabKey: String)
