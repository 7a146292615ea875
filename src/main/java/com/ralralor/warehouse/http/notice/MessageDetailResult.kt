/*
 * Response wrapper whose result holds one message's detail, or null.
 */
package com.ralralor.warehouse.http.notice

import com.ralralor.warehouse.http.DataResult

//消息详情的数据
class MessageDetailResult :DataResult(){
    var result : MessageInfo? = null
}
