/*
 * Login response data: an optional user profile plus a token, empty by default.
 */
package com.ralralor.warehouse.http.account

import com.ralralor.warehouse.http.DataResult

class LoginEntity : DataResult() {
    var userInfo: UserInfo? = null
    var token: String = ""
}
