/*
 * Holds one purchasing member's record id, member id and member name.
 */
package com.ralralor.warehouse.http.person

//分配列表采购人员
class Person {
    var id: String = ""
    var memberId: String = ""
    var memberName: String = ""
}
