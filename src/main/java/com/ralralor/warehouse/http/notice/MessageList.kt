/*
 * One page of messages with paging counters and a nullable record list.
 */
package com.ralralor.warehouse.http.notice

import java.util.ArrayList

//消息列表
class MessageList {
    var total = 0
    var size = 0
    var current = 0
    var pages = 0
    var records: ArrayList<MessageInfo>? = null
}
