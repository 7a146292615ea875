/*
 * Shows a notice screen by supplying the fragment_notice layout to the base fragment.
 */
package com.ralralor.warehouse.fragment.notice

import com.ralralor.warehouse.R
import com.ralralor.warehouse.base.CfzBaseFragment

class ReadFragment() : CfzBaseFragment() {

    override fun initWidgets() {
        super.initWidgets()
    }


    override fun bindLayout(): Int {
        return R.layout.fragment_notice
    }
}
