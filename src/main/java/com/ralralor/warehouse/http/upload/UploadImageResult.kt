/*
 * Upload response carrying an ImageUrl in result, null until set.
 */
package com.ralralor.warehouse.http.upload

import com.ralralor.warehouse.http.DataResult

class UploadImageResult : DataResult() {
    var result : ImageUrl? = null
}
