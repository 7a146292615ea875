/*
 * Response type for the check request, adding nothing beyond DataResult.
 */
package com.ralralor.warehouse.http.returngoods

import com.ralralor.warehouse.http.DataResult

class CheckReturnOrderResult : DataResult()
