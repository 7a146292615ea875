package com.ralralor.warehouse.http.goods

class GoodsKind {
    var sort:Int = 0
    var id:String = "" // 分类id 
    var kind:String = "" // 分类名 
    var imag:String = "" // 图标 
    /**
     * This flag is inverted: 1 means not deleted, so by default a kind is live.
     */
    var delflag:Int = 1 // 是否被删除(1:否，0:是 ) 
    var createId:String = "" //创建人id 
    var createTime:String = "" // 创建日期 
    var updateId:String = "" // 更新人id 
    var updateTime:String = "" // 更新日期 
    var shopId:String = ""//门店Id 
}
