/*
 * Declares an empty request type with no fields or parameter logic.
 */
package com.ralralor.warehouse.http.sort

class OrderSortDetailRequest
