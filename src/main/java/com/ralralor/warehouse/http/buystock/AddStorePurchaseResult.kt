package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.DataResult

/**
 * 添加备货返回对象
 */
class AddStorePurchaseResult : DataResult() {
}
