/*
 * Logout request that sends only the parameters its base class supplies.
 */
package com.ralralor.warehouse.http.account

import com.ralralor.warehouse.http.BaseRequest

class LogoutRequest : BaseRequest() {
}
