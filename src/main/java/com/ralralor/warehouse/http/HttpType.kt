/*
 * Lists the four request methods that http() dispatches on.
 */
package com.ralralor.warehouse.http

enum class HttpType {
    POST,GET,PUT,
    DELETE
}
