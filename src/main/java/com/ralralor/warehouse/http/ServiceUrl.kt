package com.ralralor.warehouse.http

object ServiceUrl {

    fun getPhoneLoginUrl(): String = NET_URL + "/jyy-boot/sys/mLogin"

    fun getUpdatePasswordUrl(): String = NET_URL + "/jyy-boot/sys/user/updatePassword"

    fun getLogoutUrl(): String = NET_URL + "/jyy-boot/sys/logout"

    fun getSelectPersonListUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/selectPersonList"

    fun getCategorylistUrl(): String = NET_URL + "/jyy-boot/purcategory/purchaseGoodsCategory/categorylist"

    fun getShopBatchListUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/shopBatchList"

    fun getPurchShopPageListUrl(): String = NET_URL + "/jyy-boot/shoppurchase/purchaseShopEntity/purchShopPageListNew"

    fun getQueryShopPurchaseByIdUrl(): String = NET_URL + "/jyy-boot/shoppurchase/purchaseShopEntity/queryShopPurchaseById"

    fun getBatchOperUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/batchOper"

    fun getSelectGoodsKindListUrl(): String = NET_URL + "/jyy-boot/shopGoods/goodsRelation/selectGoodsKindList"

    /**
     * This path is identical to the one in getSearchGoodsListUrl. Editing one of the two does not
     * change the other, so both must be updated if the goodsList route moves.
     */
    fun getSelectGoodsByKindIdUrl(): String = NET_URL + "/jyy-boot/shopGoods/shopGoodsEntity/goodsList"

    /**
     * Resolves to the same goodsList route as getSelectGoodsByKindIdUrl.
     */
    fun getSearchGoodsListUrl(): String = NET_URL + "/jyy-boot/shopGoods/shopGoodsEntity/goodsList"
    fun getPurchaseBatchListUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/purchaseBatchList"

    fun getGetpurchaseAssignListUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/getpurchaseAssignList"

    fun getSelectPurchaseInfoNew(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/selectPurchaseInfoNew"

    fun getAssignPurchasePersonUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/assignPurchasePerson"

    fun getModifyPurchasePersonUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/modifyPurchasePerson"

    /**
     * The path ends in "getStockPageUnion", which the function name does not show. The same
     * applies to the "Union" suffix in the in-stock differ list and deliver list, and "New" in
     * purchShopPageListNew.
     */
    fun getGetStockPageUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/getStockPageUnion"

    fun getOrderDetailUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/orderDetail"

    /**
     * This is the warehouse purchase controller. getBuyStockInStockOkUrl points to a different
     * controller under store/storePurchase, so the two in-stock confirmations are not
     * interchangeable.
     */
    fun getInStockOkUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/inStockOk"

    /**
     * Same split as inStockOk. The store-purchase variant is getBuyStockInStockDifferUrl.
     */
    fun getInStockDifferUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/inStockDiffer"

    fun getInStockDifferListUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/inStockDifferListUnion"

    //分拣列表
    fun getSortingBatchListUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingBatchList"

    //获取所有分拣商品
    fun getSortingListUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingList"

    fun getSortingKindList(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingKindList"

    //分拣分配
    fun getSortingAssignListUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingAssignList"

    fun getSortingKindAssignList(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingKindAssignList"

    //商品分拣分配
    fun getSortingAssignUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingAssign"

    fun getSortingAssignKindId(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingAssignKindId"

    //已分拣列表
    fun getAlreadySortingListUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/alreadySortingList"

    //商品分拣
    fun getGetSortingOrderDetailUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/getSortingOrderDetail"

    fun getGetKindSortingOrderDetail(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/getKindSortingOrderDetail"

    //已分拣商品列表
    fun getAlreadySortingOrderDetailUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/alreadySortingOrderDetail"

    fun getAlreadySortingOrderDetailKindUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/alreadySortingOrderDetailKind"

    //分拣确认
    fun getSortingOktUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingOk"

    fun getSortingKindOk(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/sortingKindOk"

    //配送列表
    fun getDeliverListUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/deliverListUnion"

    fun getDeliverAssignUrl(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/deliverAssign"

    /**
     * Start of the storeDelivery cart family. Shopping-cart add, list, update, delete and count
     * also exist under store/storePurchase, lossStoreReport and inventoryStore. Each family has
     * its own path, so a count from one cart does not reflect another.
     */
    fun getQueryDeliveryListUrl(): String = NET_URL + "/jyy-boot/storeDelivery/queryDeliveryList"

    fun getQueryDeliveryDetailUrl(): String = NET_URL + "/jyy-boot/storeDelivery/queryDeliveryDetail"

    fun getAddShoppingCartUrl(): String = NET_URL + "/jyy-boot/storeDelivery/addShoppingCart"

    fun getQueryShoppingCartListUrl(): String = NET_URL + "/jyy-boot/storeDelivery/queryShoppingCartList"

    fun getUpdateShoppingCartUrl(): String = NET_URL + "/jyy-boot/storeDelivery/updateShoppingCart"

    fun getDeleteShoppingCartUrl(): String = NET_URL + "/jyy-boot/storeDelivery/deleteShoppingCart"

    fun getShopCarNumUrl(): String = NET_URL + "/jyy-boot/storeDelivery/shopCarNum"

    fun getAddStoreDeliveryUrl(): String = NET_URL + "/jyy-boot/storeDelivery/addStoreDelivery"

    // 库存采购购物车列表
    fun getBuyStockCartListUrl(): String = NET_URL + "/jyy-boot/store/storePurchase/queryShoppingCartList"

    // 库存采购添加购物车
    fun getAddBuyStockCartUrl(): String = NET_URL + "/jyy-boot/store/storePurchase/addShoppingCart"

    // 库存采购更新购物车
    fun getUpdateBuyStockCartUrl(): String = NET_URL + "/jyy-boot/store/storePurchase/updateShoppingCart"

    //库存采购清空购物车
    fun getDeleteBuyStockCartUrl(): String = NET_URL + "/jyy-boot/store/storePurchase/deleteShoppingCart"

    //库存采购购物车数量
    fun getBuyStockCartNumUrl(): String = NET_URL + "/jyy-boot/store/storePurchase/shopCarNum"

    //获取采购订单列表
    fun getBuyStockListUrl(): String = NET_URL + "/jyy-boot/store/storePurchase/queryPurchaseList"

    //获取采购订单详情
    fun getBuyStockDetailUrl(): String = NET_URL + "/jyy-boot/store/storePurchase/queryPurchaseDetail"


    //创建采购订单
    fun getAddStorePurchaseUrl(): String = NET_URL + "/jyy-boot/store/storePurchase/addStorePurchase"

    //采购分配
    fun getPurchaseAssignUrl(): String = NET_URL + "/jyy-boot/store/storePurchase/purchaseAssign"

    //入库确认
    fun getBuyStockInStockOkUrl(): String = NET_URL + "/jyy-boot/store/storePurchase/inStockOk"

    //入库差异
    fun getBuyStockInStockDifferUrl(): String = NET_URL + "/jyy-boot/store/storePurchase/inStockDiffer"


    fun getMessageListUrl(): String = NET_URL + "/jyy-boot/message/jpushMessage/list"

    fun getMessageDetailUrl(): String = NET_URL + "/jyy-boot/message/jpushMessage/queryById"

    fun getGoodsReturnPageListUrl(): String = NET_URL + "/jyy-boot/goodsReturn/goodsReturnOrderEntity/goodsReturnPageList"

    fun getQueryReturnOrderByIdUrl(): String = NET_URL + "/jyy-boot/goodsReturn/goodsReturnOrderEntity/queryReturnOrderById"

    fun getCheckReturnOrderUrl(): String = NET_URL + "/jyy-boot/goodsReturn/goodsReturnOrderEntity/checkReturnOrder"

    fun getSelectShopListUrl(): String = NET_URL + "/jyy-boot/shopGoods/goodsRelation/selectShopAllList"

    fun getSelectShopListWithAllUrl(): String = NET_URL + "/jyy-boot/shopGoods/goodsRelation/selectShopList"

    fun getLossStoreReportList(): String = NET_URL + "/jyy-boot/lossStoreReport/lossStoreReportList"

    fun getLossStoreDetail(): String = NET_URL + "/jyy-boot/lossStoreReport/lossStoreDetail"

    fun getAddLossStoreNew(): String = NET_URL + "/jyy-boot/lossStoreReport/addLossStoreNew"

    /**
     * Loss-report cart, separate from the delivery, stock-purchase and inventory carts.
     */
    fun getStoreShopCarList(): String = NET_URL + "/jyy-boot/lossStoreReport/storeShopCarList"

    fun getAddStoreShopCar(): String = NET_URL + "/jyy-boot/lossStoreReport/addStoreShopCar"

    fun getDelStoreShopCar(): String = NET_URL + "/jyy-boot/lossStoreReport/delStoreShopCar"

    fun getStoreShopCarNum(): String = NET_URL + "/jyy-boot/lossStoreReport/storeShopCarNum"

    //    上传图片
    fun getUploadImages(): String = NET_URL + "/jyy-boot/sys/common/uploadImages"

    //    异常原因
    fun getQueryReasonList(): String = NET_URL + "/jyy-boot/lossReport/queryReasonList"

    //编辑损耗
    fun getEditLossStoreNew(): String = NET_URL + "/jyy-boot/lossStoreReport/editLossStoreNew"

    //库存盘点记录列表
    fun getQueryInventoryStoreRecord(): String = NET_URL + "/jyy-boot/inventoryStore/queryInventoryStoreRecord"

    //库存盘点详情
    fun getGetInventoryStoreDetail(): String = NET_URL + "/jyy-boot/inventoryStore/getInventoryStoreDetail"

    //添加库存盘点
    fun getAddInventoryStore(): String = NET_URL + "/jyy-boot/inventoryStore/addInventoryStore"

    //库存盘点购物车列表
    fun getQueryShoppingStoreCartList(): String = NET_URL + "/jyy-boot/inventoryStore/queryShoppingStoreCartList"

    //添加库存盘点购物车
    fun getAddShoppingStoreCart(): String = NET_URL + "/jyy-boot/inventoryStore/addShoppingStoreCart"

    //删除库存盘点购物车
    fun getDeleteShoppingStoreCart(): String = NET_URL + "/jyy-boot/inventoryStore/deleteShoppingStoreCart"

    //修改库存盘点购物车
    fun getUpdateShoppingStoreCart(): String = NET_URL + "/jyy-boot/inventoryStore/updateShoppingStoreCart"

    //库存盘点购物数量
    fun getShopStoreCarNum(): String = NET_URL + "/jyy-boot/inventoryStore/shopStoreCarNum"

    //获取商品分拣详情缓存
    fun getGetSortingOrderDetailCache(): String = NET_URL + "/jyy-boot/warepurchase/purchaseWarehouseEntity/getSortingOrderDetailCache"

    /**
     * The path segment "edtionEntity" is used exactly as written and must match the server route
     * character for character.
     */
    fun getEditionUrl():String = NET_URL+"/jyy-boot/edition/edtionEntity/edition"

    /**
     * Declared with a getter rather than an initializer, so it is read again on every call and can
     * sit below the functions that use it. Changing this value moves every endpoint in the object
     * at once.
     */
    private val NET_URL: String get() = "https://manage.warehouse-server.example"
}
