/*
 * Password change response that adds nothing to the base result.
 */
package com.ralralor.warehouse.http.account

import com.ralralor.warehouse.http.DataResult

class UpdatePwdResult : DataResult() {
}
