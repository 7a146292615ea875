/*
 * Holds the backend endpoint addresses the app calls. Each one joins a single base address with a
 * fixed path under /jyy-boot. Every property is a getter, so nothing is stored: each read calls
 * the private NET_URL getter, which looks up the "warehouse.server" system property and falls back
 * to a built-in default when it is unset. Setting that property before a request therefore moves
 * every endpoint, and a later change affects only reads made after it. Paths are grouped by
 * backend controller: warehouse purchase, store delivery, store purchase, messages, returns, loss
 * reports and inventory.
 */
package com.ralralor.warehouse.http

/**
 * A singleton with no mutable fields, so any thread can read it. Each access builds a new String
 * from the current base and the path.
 */
object ServiceUrl {

    val phoneLoginUrl: String get() = NET_URL + "/jyy-boot/sys/mLogin"

    val updatePasswordUrl: String get() = NET_URL + "/jyy-boot/sys/user/updatePassword"

    val logoutUrl: String get() = NET_URL + "/jyy-boot/sys/logout"

    /**
     * Most entries from here on share the "/jyy-boot/warepurchase/purchaseWarehouseEntity" prefix.
     * No constant holds that prefix, so moving that controller means editing each string by hand.
     */
    val selectPersonListUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/selectPersonList"

    val categorylistUrl: String get() = NET_URL + "/jyy-boot/purcategory/purchaseGoodsCategory/categorylist"

    val shopBatchListUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/shopBatchList"

    /**
     * This entry and the next use the shoppurchase/purchaseShopEntity controller, not the
     * warepurchase controller used by their neighbours.
     */
    val purchShopPageListUrl: String get() = NET_URL + "/jyy-boot/shoppurchase/purchaseShopEntity/purchShopPageListNew"

    val queryShopPurchaseByIdUrl: String get() = NET_URL + "/jyy-boot/shoppurchase/purchaseShopEntity/queryShopPurchaseById"

    val batchOperUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/batchOper"

    val selectGoodsKindListUrl: String get() = NET_URL + "/jyy-boot/shopGoods/goodsRelation/selectGoodsKindList"

    /**
     * This path is identical to the one in searchGoodsListUrl. Editing one of the two does not
     * change the other, so both must be updated if the goodsList route moves.
     */
    val selectGoodsByKindIdUrl: String get() = NET_URL + "/jyy-boot/shopGoods/shopGoodsEntity/goodsList"

    /**
     * Resolves to the same goodsList route as selectGoodsByKindIdUrl.
     */
    val searchGoodsListUrl: String get() = NET_URL + "/jyy-boot/shopGoods/shopGoodsEntity/goodsList"
    val purchaseBatchListUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/purchaseBatchList"

    val getpurchaseAssignListUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/getpurchaseAssignList"

    val selectPurchaseInfoNew: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/selectPurchaseInfoNew"

    val assignPurchasePersonUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/assignPurchasePerson"

    val modifyPurchasePersonUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/modifyPurchasePerson"

    /**
     * The path ends in "getStockPageUnion", which the property name does not show. The same
     * applies to the "Union" suffix in the in-stock differ list and deliver list, and "New" in
     * purchShopPageListNew.
     */
    val getStockPageUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/getStockPageUnion"

    val orderDetailUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/orderDetail"

    /**
     * This is the warehouse purchase controller. buyStockInStockOkUrl points to a different
     * controller under store/storePurchase, so the two in-stock confirmations are not
     * interchangeable.
     */
    val inStockOkUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/inStockOk"

    /**
     * Same split as inStockOk. The store-purchase variant is buyStockInStockDifferUrl.
     */
    val inStockDifferUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/inStockDiffer"

    val inStockDifferListUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/inStockDifferListUnion"

    //分拣列表
    val sortingBatchListUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingBatchList"

    //获取所有分拣商品
    val sortingListUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingList"

    /**
     * This is the first of six "Kind" variants, each paired with a per-goods sorting endpoint:
     * sortingList/sortingKindList, sortingAssignList/sortingKindAssignList,
     * sortingAssign/sortingAssignKindId, getSortingOrderDetail/getKindSortingOrderDetail,
     * alreadySortingOrderDetail/alreadySortingOrderDetailKind and sortingOk/sortingKindOk. "Kind"
     * sits at a different place in each path, so none can be derived from its pair.
     */
    val sortingKindList: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingKindList"

    //分拣分配
    val sortingAssignListUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingAssignList"

    val sortingKindAssignList: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingKindAssignList"

    //商品分拣分配
    val sortingAssignUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingAssign"

    /**
     * The path ends in "KindId", unlike the other Kind variants, which end in or contain plain
     * "Kind".
     */
    val sortingAssignKindId: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingAssignKindId"

    //已分拣列表
    val alreadySortingListUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/alreadySortingList"

    //商品分拣
    val getSortingOrderDetailUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/getSortingOrderDetail"

    val getKindSortingOrderDetail: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/getKindSortingOrderDetail"

    //已分拣商品列表
    val alreadySortingOrderDetailUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/alreadySortingOrderDetail"

    val alreadySortingOrderDetailKindUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/alreadySortingOrderDetailKind"

    //分拣确认
    val sortingOkUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingOk"

    val sortingKindOk: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingKindOk"

    //配送列表
    val deliverListUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/deliverListUnion"

    val deliverAssignUrl: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/deliverAssign"

    /**
     * From here the storeDelivery controller is used. Its paths have only one segment between
     * /jyy-boot and the action, not the two segments of the warepurchase entries.
     */
    val queryDeliveryListUrl: String get() = NET_URL + "/jyy-boot/storeDelivery/queryDeliveryList"

    val queryDeliveryDetailUrl: String get() = NET_URL + "/jyy-boot/storeDelivery/queryDeliveryDetail"

    /**
     * The same final segments (addShoppingCart, queryShoppingCartList, updateShoppingCart,
     * deleteShoppingCart, shopCarNum) also appear under store/storePurchase in the buyStock
     * entries. Only the controller prefix separates the delivery cart from the stock-purchase
     * cart.
     */
    val addShoppingCartUrl: String get() = NET_URL + "/jyy-boot/storeDelivery/addShoppingCart"

    val queryShoppingCartListUrl: String get() = NET_URL + "/jyy-boot/storeDelivery/queryShoppingCartList"

    val updateShoppingCartUrl: String get() = NET_URL + "/jyy-boot/storeDelivery/updateShoppingCart"

    val deleteShoppingCartUrl: String get() = NET_URL + "/jyy-boot/storeDelivery/deleteShoppingCart"

    val shopCarNumUrl: String get() = NET_URL + "/jyy-boot/storeDelivery/shopCarNum"

    /**
     * This is the only storeDelivery entry with "Store" in its action name.
     */
    val addStoreDeliveryUrl: String get() = NET_URL + "/jyy-boot/storeDelivery/addStoreDelivery"

    // 库存采购购物车列表
    val buyStockCartListUrl: String get() = NET_URL + "/jyy-boot/store/storePurchase/queryShoppingCartList"

    // 库存采购添加购物车
    val addBuyStockCartUrl: String get() = NET_URL + "/jyy-boot/store/storePurchase/addShoppingCart"

    // 库存采购更新购物车
    val updateBuyStockCartUrl: String get() = NET_URL + "/jyy-boot/store/storePurchase/updateShoppingCart"

    //库存采购清空购物车
    val deleteBuyStockCartUrl: String get() = NET_URL + "/jyy-boot/store/storePurchase/deleteShoppingCart"

    //库存采购购物车数量
    val buyStockCartNumUrl: String get() = NET_URL + "/jyy-boot/store/storePurchase/shopCarNum"

    //获取采购订单列表
    val buyStockListUrl: String get() = NET_URL + "/jyy-boot/store/storePurchase/queryPurchaseList"

    //获取采购订单详情
    val buyStockDetailUrl: String get() = NET_URL + "/jyy-boot/store/storePurchase/queryPurchaseDetail"


    //创建采购订单
    val addStorePurchaseUrl: String get() = NET_URL + "/jyy-boot/store/storePurchase/addStorePurchase"

    //采购分配
    val purchaseAssignUrl: String get() = NET_URL + "/jyy-boot/store/storePurchase/purchaseAssign"

    //入库确认
    val buyStockInStockOkUrl: String get() = NET_URL + "/jyy-boot/store/storePurchase/inStockOk"

    //入库差异
    val buyStockInStockDifferUrl: String get() = NET_URL + "/jyy-boot/store/storePurchase/inStockDiffer"


    /**
     * Both message entries use the message/jpushMessage controller. One lists messages and the
     * other fetches a single message through queryById.
     */
    val messageListUrl: String get() = NET_URL + "/jyy-boot/message/jpushMessage/list"

    val messageDetailUrl: String get() = NET_URL + "/jyy-boot/message/jpushMessage/queryById"

    /**
     * The three return-order entries share the goodsReturn/goodsReturnOrderEntity prefix.
     */
    val goodsReturnPageListUrl: String get() = NET_URL + "/jyy-boot/goodsReturn/goodsReturnOrderEntity/goodsReturnPageList"

    val queryReturnOrderByIdUrl: String get() = NET_URL + "/jyy-boot/goodsReturn/goodsReturnOrderEntity/queryReturnOrderById"

    val checkReturnOrderUrl: String get() = NET_URL + "/jyy-boot/goodsReturn/goodsReturnOrderEntity/checkReturnOrder"

    /**
     * Going by the paths, this property targets selectShopAllList, while selectShopListWithAllUrl
     * targets selectShopList. Choose between the two by path, not by property name.
     */
    val selectShopListUrl: String get() = NET_URL + "/jyy-boot/shopGoods/goodsRelation/selectShopAllList"

    val selectShopListWithAllUrl: String get() = NET_URL + "/jyy-boot/shopGoods/goodsRelation/selectShopList"

    /**
     * The lossStoreReport entries cover a list, a detail, add and edit calls and a separate cart
     * with its own count. The matching edit path, editLossStoreNew, appears further down in the
     * file.
     */
    val lossStoreReportList: String get() = NET_URL + "/jyy-boot/lossStoreReport/lossStoreReportList"

    val lossStoreDetail: String get() = NET_URL + "/jyy-boot/lossStoreReport/lossStoreDetail"

    val addLossStoreNew: String get() = NET_URL + "/jyy-boot/lossStoreReport/addLossStoreNew"

    val storeShopCarList: String get() = NET_URL + "/jyy-boot/lossStoreReport/storeShopCarList"

    val addStoreShopCar: String get() = NET_URL + "/jyy-boot/lossStoreReport/addStoreShopCar"

    val delStoreShopCar: String get() = NET_URL + "/jyy-boot/lossStoreReport/delStoreShopCar"

    /**
     * This count is storeShopCarNum under lossStoreReport. The inventory cart count is
     * shopStoreCarNum under inventoryStore, which differs only in word order. Confusing the two
     * would return a count from the wrong cart.
     */
    val storeShopCarNum: String get() = NET_URL + "/jyy-boot/lossStoreReport/storeShopCarNum"

    //    上传图片
    val uploadImages: String get() = NET_URL + "/jyy-boot/sys/common/uploadImages"

    //    异常原因
    val queryReasonList: String get() = NET_URL + "/jyy-boot/lossReport/queryReasonList"

    //编辑损耗
    val editLossStoreNew: String get() = NET_URL + "/jyy-boot/lossStoreReport/editLossStoreNew"

    //库存盘点记录列表
    val queryInventoryStoreRecord: String get() = NET_URL + "/jyy-boot/inventoryStore/queryInventoryStoreRecord"

    //库存盘点详情
    val getInventoryStoreDetail: String get() = NET_URL + "/jyy-boot/inventoryStore/getInventoryStoreDetail"

    //添加库存盘点
    val addInventoryStore: String get() = NET_URL + "/jyy-boot/inventoryStore/addInventoryStore"

    //库存盘点购物车列表
    val queryShoppingStoreCartList: String get() = NET_URL + "/jyy-boot/inventoryStore/queryShoppingStoreCartList"

    //添加库存盘点购物车
    val addShoppingStoreCart: String get() = NET_URL + "/jyy-boot/inventoryStore/addShoppingStoreCart"

    //删除库存盘点购物车
    val deleteShoppingStoreCart: String get() = NET_URL + "/jyy-boot/inventoryStore/deleteShoppingStoreCart"

    //修改库存盘点购物车
    val updateShoppingStoreCart: String get() = NET_URL + "/jyy-boot/inventoryStore/updateShoppingStoreCart"

    //库存盘点购物数量
    val shopStoreCarNum: String get() = NET_URL + "/jyy-boot/inventoryStore/shopStoreCarNum"

    //获取商品分拣详情缓存
    val getSortingOrderDetailCache: String get() = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/getSortingOrderDetailCache"

    /**
     * This entry is built the same way as the others. When "warehouse.server" is unset,
     * System.getProperty returns null and the elvis operator supplies the default base, so this
     * getter always returns a non-null string.
     */
    val editionUrl: String get() = NET_URL+"/jyy-boot/edition/edtionEntity/edition"

    /**
     * Declared with a getter rather than an initializer, so it is read again on every call and can
     * sit below the properties that use it. Changing this value moves every endpoint in the object
     * at once.
     */
    private val NET_URL: String get() = System.getProperty("warehouse.server") ?: "https://manage.warehouse-server.example"
}
