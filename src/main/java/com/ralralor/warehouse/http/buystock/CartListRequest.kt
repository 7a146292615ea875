package com.ralralor.warehouse.http.buystock

import com.ralralor.warehouse.http.BaseRequest

/**
 * 采购车请求对象
 */
class CartListRequest : BaseRequest()
