/*
 * Opens the library's CaptureActivity barcode scanner, adding nothing beyond the inherited
 * onCreate.
 */
package com.ralralor.warehouse

import android.os.Bundle
import com.journeyapps.barcodescanner.CaptureActivity

class ScanActivity : CaptureActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
}
