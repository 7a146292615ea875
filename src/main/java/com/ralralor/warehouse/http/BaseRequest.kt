/*
 * Serializable request base; subclasses override getParameters, which parameters reads and which
 * defaults to empty.
 */
package com.ralralor.warehouse.http

import java.io.Serializable

abstract class BaseRequest: Serializable {
    val parameters: Map<Any, Any> @JvmName("parametersProp") get() = getParameters()
    open fun getParameters(): Map<Any, Any> {
        return HashMap<Any, Any>()
    }
}
