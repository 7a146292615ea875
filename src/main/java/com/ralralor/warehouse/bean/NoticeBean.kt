/*
 * Notice record holding a notice number and message text, both empty by default.
 */
package com.ralralor.warehouse.bean

class NoticeBean {
    var noticeNo  : String = ""
    var noticeMsg : String = ""
}
