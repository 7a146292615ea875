/*
 * Response base whose defaults describe a failure until real values are assigned.
 */
package com.ralralor.warehouse.http

open class DataResult {

    var success: String = "false"//是否成功
    var code: String = "500"//编码

    var message: String = "错误请求"//提示消息
}
