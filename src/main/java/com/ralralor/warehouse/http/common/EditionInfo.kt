/*
 * Plain holder for edition details; edition starts as "1" and forceUpdate as 2.
 */
package com.ralralor.warehouse.http.common

class EditionInfo {
    var content = ""
    var edition = "1"
    var editionName = ""
    var url = ""
    var forceUpdate = 2
}
