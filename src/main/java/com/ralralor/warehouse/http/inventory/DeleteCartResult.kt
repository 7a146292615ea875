/*
 * Response for cart deletion that adds no fields beyond those of DataResult.
 */
package com.ralralor.warehouse.http.inventory

import com.ralralor.warehouse.http.DataResult

class DeleteCartResult : DataResult()
