// Part of the stand-in for the app's backend: account and app edition (api.md §2.1).
package com.ralralor.warehouse.stub

import java.util.UUID

fun Router.accountRoutes(state: State) {
    post("/jyy-boot/sys/mLogin", open = true) { call ->
        val user = state.users.firstOrNull { it.username == call.param("username") && it.password == call.param("password") }
            ?: throw ApiError(500, "用户名或密码错误")
        val token = UUID.randomUUID().toString().replace("-", "")
        state.tokens[token] = user
        call.message = "登录成功"
        mapOf(
            "token" to token,
            "userInfo" to mapOf("id" to user.id, "username" to user.username, "realname" to user.realname, "phone" to user.username)
        )
    }

    get("/jyy-boot/sys/logout") { call ->
        state.tokens.remove(call.token)
        call.message = "退出登录成功"
        null
    }

    put("/jyy-boot/sys/user/updatePassword") { call ->
        val user = state.users.firstOrNull { it.username == call.param("username") } ?: throw ApiError(500, "用户不存在")
        if (user.password != call.param("oldpassword")) throw ApiError(500, "旧密码输入错误")
        val password = call.param("password").orEmpty()
        if (password.isEmpty()) throw ApiError(500, "新密码不能为空")
        if (password != call.param("confirmpassword")) throw ApiError(500, "两次输入的密码不一致")
        user.password = password
        call.message = "密码修改成功"
        null
    }

    get("/jyy-boot/edition/edtionEntity/edition", open = true) { call ->
        val edition = state.editions.firstOrNull { it.type.toString() == call.param("type") } ?: throw ApiError(500, "未找到版本信息")
        mapOf(
            "edition" to edition.edition,
            "editionName" to edition.editionName,
            "content" to edition.content,
            "url" to if (edition.url == "") "" else "${call.baseUrl}/files/${edition.url}"
        )
    }
}
