/*
 * One assignment group: a category with its goods, the assigned member, the assignment time and
 * the operator.
 */
package com.ralralor.warehouse.http.purchase

import java.util.ArrayList

class AssignListRecord{
    var goodsList :ArrayList<AssignListRecordGoods>? = null
    var recordChoice = false    //是否被选择了
    var kindId = ""
    var kind = ""
    var memberName = ""
    var assignTime = ""
    var operName = ""
}
