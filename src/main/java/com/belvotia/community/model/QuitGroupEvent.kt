/*
 * Event that carries only the id of the group that was quit.
 */
package com.belvotia.community.model

data class QuitGroupEvent(val groupId: String)
