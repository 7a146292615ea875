/*
 * Describes one HTTP request: its URL, a method that defaults to POST, a body map, file paths and
 * string parameters. success and fail store the callback lambdas that are set through the
 * functions of the same names.
 */
package com.ralralor.warehouse.http

class Http() {
    lateinit var url: String
    var httpType: HttpType = HttpType.POST
    var body: Map<*, *>? = null
    var filePath: String? = null    //单个文件的本地地址，包含文件名
    var filePaths: List<String>? = null    //集合要上传的文件的本地地址，包含文件名
    var fileName: String = "files"   //文件的名字，和后台约定,默认为files
    var paramsBody: String? = null     //集合要上传的字符串


    internal var success: ((String) -> Unit)? = null
    internal var fail: ((FailureBean) -> Unit)? = null

    fun success(block: (String) -> Unit) {
        this.success = block
    }

    fun fail(block: (FailureBean) -> Unit) {
        this.fail = block
    }
}
