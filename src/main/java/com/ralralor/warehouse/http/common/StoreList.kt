/*
 * Holds one store's details, location and audit fields, and is Serializable so instances can go
 * through Java serialization.
 */
package com.ralralor.warehouse.http.common

import java.io.Serializable

class StoreList : Serializable {
    var id = ""
    var shopName = ""
    var province = ""
    var city = ""
    var area = ""
    var address = ""
    var tel = ""
    var isPostpal = 0
    var shopImg = ""
    var shopCharateristic = ""
    var delflag = 1
    var createId = ""
    var createTime = ""
    var updateId = ""
    var updateTime = ""
    var appId = ""
    var appKey = ""
    /**
     * Latitude and longitude start at 0.0 until they are filled in.
     */
    var latitude = 0.00
    var longitude = 0.00
    var storeIsChecked = false
}
