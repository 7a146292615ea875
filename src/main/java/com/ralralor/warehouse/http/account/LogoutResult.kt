/*
 * Logout response carrying one result string, empty by default.
 */
package com.ralralor.warehouse.http.account

import com.ralralor.warehouse.http.DataResult

class LogoutResult : DataResult() {
    var result: String = ""
}
