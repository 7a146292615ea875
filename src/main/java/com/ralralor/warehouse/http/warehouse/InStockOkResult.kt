package com.ralralor.warehouse.http.warehouse

import com.ralralor.warehouse.http.DataResult

// 入库单: 完成入库 Result
class InStockOkResult : DataResult() {

}
