package com.ralralor.warehouse.http.person

import com.ralralor.warehouse.http.BaseRequest

/**
 * 请求采购人员列表
 */
class PersonRequest : BaseRequest()
