package com.ralralor.warehouse.http.purchase

import com.ralralor.warehouse.http.DataResult

//修改采购人员
class ModifyPurchasePeopleResult :DataResult()
