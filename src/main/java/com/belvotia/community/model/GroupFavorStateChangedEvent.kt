/*
 * Carries the group whose favourite state has changed.
 */
package com.belvotia.community.model

data class GroupFavorStateChangedEvent(val group: GroupInfo)
