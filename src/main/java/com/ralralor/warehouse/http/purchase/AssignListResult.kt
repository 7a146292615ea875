/*
 * Response wrapper whose result holds the assignment list, or null.
 */
package com.ralralor.warehouse.http.purchase

import com.ralralor.warehouse.http.DataResult

//查询备货和采购人员信息
class AssignListResult :DataResult(){
    var result: AssignList? = null
}
