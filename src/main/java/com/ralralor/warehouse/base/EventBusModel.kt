/*
 * Event payload pairing an integer action code with any message object.
 */
package com.ralralor.warehouse.base

class EventBusModel(var action:Int,var msg:Any)
