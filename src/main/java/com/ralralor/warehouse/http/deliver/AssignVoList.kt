/*
 * Pairs an order id with its order type, both kept as strings.
 */
package com.ralralor.warehouse.http.deliver

class AssignVoList {
    var id = ""
    var orderType = ""
}
