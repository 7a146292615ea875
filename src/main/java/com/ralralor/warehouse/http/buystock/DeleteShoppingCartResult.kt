package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.DataResult

/**
 * 删除采购车返回对象
 */
class DeleteShoppingCartResult : DataResult() {
}
