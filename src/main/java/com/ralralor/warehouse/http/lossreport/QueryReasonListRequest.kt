/*
 * Request with no fields of its own, so its parameters are only those BaseRequest supplies.
 */
package com.ralralor.warehouse.http.lossreport

import com.ralralor.warehouse.http.BaseRequest

class QueryReasonListRequest: BaseRequest()
