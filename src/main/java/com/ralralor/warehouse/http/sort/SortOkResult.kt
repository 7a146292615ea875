/*
 * Result type that adds nothing to the shared result base type.
 */
package com.ralralor.warehouse.http.sort

import com.ralralor.warehouse.http.DataResult

class SortOkResult: DataResult(){

}
