/*
 * Carries the id of the group that was joined.
 */
package com.belvotia.community.model

data class JoinGroupEvent(val groupId: String)
