/*
 * Describes a tab by its name, type and url.
 */
package com.belvotia.community.model

data class GroupTab(val name: String, val type: String, val url: String)
