/*
 * Holds one message's type, id, author, creation time, title and content.
 */
package com.ralralor.warehouse.http.notice

//消息详情内容
class MessageInfo {
    var msgType = 0
    var id = ""
    var createName = ""
    var createTime = ""
    var msgTitle = ""
    var msgContent = ""
}
