/*
 * Carries no members of its own beyond DataResult.
 */
package com.ralralor.warehouse.http.store

import com.ralralor.warehouse.http.DataResult

class BatchOperResult : DataResult()
