/*
 * Wraps one nullable message string; copy() and equality come from the data class.
 */
package com.belvotia.community.model

data class MessageBodyBean(
    val message: String?
)
