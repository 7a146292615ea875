/*
 * A DataResult whose result holds a list of StoreList entries; the list starts as null.
 */
package com.ralralor.warehouse.http.common

import com.ralralor.warehouse.http.DataResult

class StoreListResult : DataResult() {
    var result: ArrayList<StoreList>? = null
}
