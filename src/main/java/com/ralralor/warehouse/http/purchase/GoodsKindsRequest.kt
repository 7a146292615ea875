/*
 * Request for the goods category list, sending only the base parameters.
 */
package com.ralralor.warehouse.http.purchase

import com.ralralor.warehouse.http.BaseRequest

class GoodsKindsRequest :BaseRequest()
