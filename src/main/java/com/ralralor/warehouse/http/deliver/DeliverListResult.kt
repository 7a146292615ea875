/*
 * A DataResult whose result holds a DeliverList; the field is null until it is set.
 */
package com.ralralor.warehouse.http.deliver

import com.ralralor.warehouse.http.DataResult

class DeliverListResult : DataResult() {
    var result: DeliverList? = null
}
