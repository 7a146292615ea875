/*
 * Phone login response wrapping a nullable login entity as its result.
 */
package com.ralralor.warehouse.http.account

import com.ralralor.warehouse.http.DataResult

class PhoneLoginResult : DataResult() {
    var result: LoginEntity? = null
}
