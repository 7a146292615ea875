/*
 * Detail response holding one DeliveryListRecord, which is null by default.
 */
package com.ralralor.warehouse.http.delivery

import com.ralralor.warehouse.http.DataResult

class QueryDeliveryDetailResult : DataResult() {
    var result: DeliveryListRecord? = null
}
