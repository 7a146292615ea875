package com.ralralor.warehouse.http.purchase

import com.ralralor.warehouse.http.DataResult

//分配采购人员的数据
class AssignPurchasePersonResult : DataResult()
