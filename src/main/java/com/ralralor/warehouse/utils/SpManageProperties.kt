/*
 * Top-level string properties for the stored session values; each getter and setter delegates to
 * its matching get or set function.
 */
package com.ralralor.warehouse.utils

var token: String
    get() = getTokenData()
    set(value) = setToken(value)

var realName: String
    get() = getRealNameData()
    set(value) = setRealName(value)

var userName: String
    get() = getUserNameData()
    set(value) = setUserName(value)

var loginName: String
    get() = getLoginNameData()
    set(value) = setLoginName(value)

var loginPwd: String
    get() = getLoginPwdData()
    set(value) = setLoginPwd(value)
