/*
 * isEmpty counts null, empty and whitespace-only strings as empty, through isBlank.
 */
package com.ralralor.warehouse.jpush

object ExampleUtil {

    @JvmStatic
    fun isEmpty(s: String?): Boolean {
        return s == null || s.isBlank()
    }
}
