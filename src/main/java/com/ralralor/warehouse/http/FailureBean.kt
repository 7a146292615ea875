/*
 * Error code and message for an Http fail callback; -999 when unset.
 */
package com.ralralor.warehouse.http

data class FailureBean(var errorCode: Int = -999, var msg: String = "")
