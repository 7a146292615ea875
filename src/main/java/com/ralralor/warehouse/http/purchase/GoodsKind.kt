/*
 * A goods category; the two-argument constructor sets only id and category and leaves the other
 * fields at their defaults.
 */
package com.ralralor.warehouse.http.purchase

class GoodsKind {
    var delflag = 0
    var sort = 0
    var id = ""
    var category = ""
    var imag = ""

    constructor()
    constructor(id: String, category: String) {
        this.id = id
        this.category = category
    }
}
