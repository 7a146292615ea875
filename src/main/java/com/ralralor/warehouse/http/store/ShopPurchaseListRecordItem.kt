/*
 * Pairs a nullable record with an isInDetail flag; record defaults to null.
 */
package com.ralralor.warehouse.http.store

class ShopPurchaseListRecordItem(
    var isInDetail: Boolean,
    var record: ShopPurchaseListRecord? = null
)
