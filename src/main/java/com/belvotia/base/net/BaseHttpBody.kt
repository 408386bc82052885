/*
 * Carries one response: an error number defaulting to -1, message, payload.
 */
package com.belvotia.base.net

data class BaseHttpBody<T : Any?>
constructor(val errno: Int = -1, val error: String?, val data: T?) {
}
