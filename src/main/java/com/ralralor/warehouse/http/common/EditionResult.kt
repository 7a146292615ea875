/*
 * Wraps a DataResult whose result field holds one EditionInfo; the field starts as null.
 */
package com.ralralor.warehouse.http.common

import com.ralralor.warehouse.http.DataResult

class EditionResult : DataResult() {
    var result: EditionInfo? = null
}
