/*
 * One line's id and real quantity, both kept as strings.
 */
package com.ralralor.warehouse.http.warehouse

class InStockDifferBean {
    var realNum = ""
    var id = ""
}
