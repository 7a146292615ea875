/*
 * Upload request adding no fields or overrides to BaseRequest.
 */
package com.ralralor.warehouse.http.upload

import com.ralralor.warehouse.http.BaseRequest

class UploadImageRequest : BaseRequest() {

}
