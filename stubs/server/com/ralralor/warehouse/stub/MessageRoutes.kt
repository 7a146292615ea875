// Part of the stand-in for the app's backend: pushed messages (api.md §2.10).
package com.ralralor.warehouse.stub

fun Router.messageRoutes(state: State) {
    get("/jyy-boot/message/jpushMessage/list") { call ->
        call.page(state.messages.sortedByDescending { it.createTime })
    }

    get("/jyy-boot/message/jpushMessage/queryById") { call ->
        state.messages.firstOrNull { it.id == call.param("id") } ?: throw ApiError(500, "消息不存在")
    }
}
