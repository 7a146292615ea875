/*
 * Response for a detail request, holding one return record or null.
 */
package com.ralralor.warehouse.http.returngoods

import com.ralralor.warehouse.http.DataResult

class ReturnDetailResult : DataResult() {
    var result: ReturnListRecord? = null
}
