/*
 * Response wrapper whose result is the purchasing member list, or null.
 */
package com.ralralor.warehouse.http.person

import com.ralralor.warehouse.http.DataResult

import java.util.ArrayList

//采购人员列表的结果
class PersonResult : DataResult() {
    var result: ArrayList<Person>? = null
}
