/*
 * Adds no fields of its own to DataResult.
 */
package com.ralralor.warehouse.http.deliver

import com.ralralor.warehouse.http.DataResult

class DeliverAssignResult : DataResult()
