/*
 * Pairs a name with an integer image value, which defaults to zero.
 */
package com.ralralor.warehouse.bean

class MainBean {
    var name  : String = ""
    var image : Int    = 0
}
