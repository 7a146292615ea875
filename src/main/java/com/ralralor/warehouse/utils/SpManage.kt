/*
 * Stores user session data, location choices, the chosen store, search history and first-launch
 * flags as key-value preferences through the spGet/spSet helpers. Each setter writes under a fixed
 * key, and the matching getter reads the same key with a default. Most string keys default to
 * empty, the location keys default to a fixed place, and both boolean flags default to true. A
 * getter and its setter must use the same key literal, or reads silently return the default.
 */
package com.ralralor.warehouse.utils

import pers.victor.ext.spGetBoolean
import pers.victor.ext.spGetString
import pers.victor.ext.spSetBoolean
import pers.victor.ext.spSetString

//============================================== user start ==============================================


fun setToken(token: String) {
    spSetString("token", token)
}

/**
 * getToken and getTokenData return the same stored value; the same pattern repeats for real name,
 * user name, login name and password.
 */
fun getToken() = getTokenData()

fun getTokenData(): String {
    return spGetString("token", "")
}

//真实姓名
fun setRealName(realName: String) {
    spSetString("realName", realName)
}

fun getRealName() = getRealNameData()

fun getRealNameData(): String {
    return spGetString("realName", "")
}

//用户昵称
fun setUserName(realName: String) {
    spSetString("userName", realName)
}

fun getUserName() = getUserNameData()

fun getUserNameData(): String {
    return spGetString("userName", "")
}

fun setLoginName(loginName: String) {
    spSetString("loginName", loginName)
}

fun getLoginName() = getLoginNameData()

fun getLoginNameData(): String {
    return spGetString("loginName", "")
}

fun setLoginPwd(loginPwd: String) {
    spSetString("loginPwd", loginPwd)
}

fun getLoginPwd() = getLoginPwdData()

fun getLoginPwdData(): String {
    return spGetString("loginPwd", "")
}

//个人中心展示的id
fun setMid(mid: String) {
    spSetString("mid", mid)
}

fun getMid() = spGetString("mid", "")

//============================================== user end ==============================================

fun getLocationProvince() = spGetString("province", "山东省")
/**
 * The province is written as given, even when empty, unlike city, district and address, which
 * replace an empty value with their default.
 */
fun setLocationProvince(data: String) {
    spSetString("province", data)
}

fun getLocationCity() = spGetString("city", "临沂市")

fun setLocationCity(data: String) {
    // An empty argument is stored as the default city, so getLocationCity never returns an empty
    // string that came from this setter.
    spSetString("city", if ("" == data) "临沂市" else data)
}

fun getLocationDistrict() = spGetString("district", "兰山区")

fun setLocationDistrict(data: String) {
    spSetString("district", if ("" == data) "兰山区" else data)
}

fun getLocationAddress() = spGetString("address", "鲁商中心")

fun setLocationAddress(data: String) {
    spSetString("address", if ("" == data) "鲁商中心" else data)
}

/**
 * Coordinates are kept as strings and default to empty, so callers must parse them and handle the
 * empty case.
 */
fun getLocationLatitude() = spGetString("latitude", "")
fun setLocationLatitude(data: String) {
    spSetString("latitude", data)
}

fun getLocationLongitude() = spGetString("longitude", "")
fun setLocationLongitude(data: String) {
    spSetString("longitude", data)
}

fun getCheckedStoreId() = spGetString("storeId", "")
fun setCheckedStoreId(data: String) {
    spSetString("storeId", data)
}

//具体的某个门店名字
fun getCheckedStoreName() = spGetString("storeName", "")
fun setCheckedStoreName(data: String) {
    spSetString("storeName", data)
}

/**
 * The whole history is one string; how entries are joined inside it is left to the callers.
 */
fun getSearchHistory() = spGetString("searchHistory", "")
fun setSearchHistory(data: String) {
    spSetString("searchHistory", data)
}


/**
 * 是否第一次打开app
 */
fun isFirstOpen() = spGetBoolean("isFirstOpen", true)
/**
 * isFirstOpen keeps reading true until this is called with false.
 */
fun setIsFirst(isFirst: Boolean) {
    spSetBoolean("isFirstOpen", isFirst)
}

/**
 * 是否是第一次打开授权协议 尽管第一次就已经是true 但保证后面可以显示授权协议
 */
fun isFirstXieyi() = spGetBoolean("isFirstXieyi", true)
/**
 * This flag is independent of isFirstOpen, so the agreement prompt can be shown again by setting
 * it back to true.
 */
fun setIsFirstXieyi(isFirstXieyi: Boolean) {
    spSetBoolean("isFirstXieyi", isFirstXieyi)
}
