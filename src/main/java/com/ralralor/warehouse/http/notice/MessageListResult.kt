/*
 * Response wrapper whose result holds a paged message list, or null.
 */
package com.ralralor.warehouse.http.notice

import com.ralralor.warehouse.http.DataResult

//消息列表的数据
class MessageListResult : DataResult() {
    var result: MessageList? = null
}
