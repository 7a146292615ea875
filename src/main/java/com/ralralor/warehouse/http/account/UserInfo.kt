/*
 * User profile with a numeric identity and string account, contact and audit fields, each starting
 * at zero or an empty string; the login entity holds it as its userInfo.
 */
package com.ralralor.warehouse.http.account

class UserInfo {

    var identity: Int = 0
    var id : String  = ""
    var username : String  = ""
    var realname : String  = ""
    var avatar : String  = ""
    var birthday : String  = ""
    var sex : String  = ""
    var email : String  = ""
    var phone : String  = ""
    var orgCode : String  = ""
    var status : String  = ""
    var delFlag : String  = ""
    var workNo : String  = ""
    var post : String  = ""
    var telephone : String  = ""
    var createBy : String  = ""
    var createTime : String  = ""
    var updateBy : String  = ""
    var updateTime : String  = ""
    var activitiSync : String  = ""
    var shopName : String  = ""
}
