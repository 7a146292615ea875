/*
 * Request with no fields of its own, so it sends only what BaseRequest supplies.
 */
package com.ralralor.warehouse.http.goods

import com.ralralor.warehouse.http.BaseRequest

class GoodsKindsRequest : BaseRequest()
