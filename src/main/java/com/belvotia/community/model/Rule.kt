/*
 * One rule with an id and a title, whose content may be null.
 */
package com.belvotia.community.model

data class Rule(
    val id: String,
    val title: String,
    val content: String?
)
