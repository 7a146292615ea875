/*
 * Holds a return order's id with its check status code and remark.
 */
package com.ralralor.warehouse.bean

class CheckReturnOrderBean {
    var orderId : String =""
    var checkStatus : Int = 0
    var checkRemark : String = ""
}
