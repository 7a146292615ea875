/*
 * Request for one message's detail, sent with the message id.
 */
package com.ralralor.warehouse.http.notice

import com.ralralor.warehouse.http.BaseRequest

//请求消息详情列表
class MessageDetailRequest :BaseRequest(){
    var id :String =""
    /**
     * Copies the base parameters, then adds id to the copy.
     */
    override fun getParameters(): Map<Any, Any> =
        super.getParameters().toMutableMap().apply {
            put("id",id)
        }.toMap()
}
