/*
 * Holds a room's id and name, both non-null strings.
 */
package com.belvotia.community.model

data class RoomInfo (
    val id: String,
    val name: String
)
