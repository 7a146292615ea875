/*
 * Shows a three-page ViewPager of warehouse stock-in lists, with a row of tappable headers above
 * it. Tapping a header only sets the pager's current item, and the pager then calls onPageSelected
 * to restyle the headers, so taps and swipes take the same path. Page indexes 0, 1 and 2 must
 * match in three places: the order of the fragments list, the click listeners and the cases in
 * changeTabState. The back icon is registered through click in initTitle and finishes the
 * activity.
 */
package com.ralralor.warehouse

import android.graphics.Typeface
import android.view.View

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.ralralor.warehouse.adapter.ViewPagerAdapter
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.fragment.warehouse.AllFragment
import com.ralralor.warehouse.fragment.warehouse.OverFragment
import com.ralralor.warehouse.fragment.warehouse.WaitFragment

import kotlinx.android.synthetic.main.activity_warehouse.*

class WarehouseActivity : CfzBaseActivity(), ViewPager.OnPageChangeListener {
    override fun bindLayout(): Int = R.layout.activity_warehouse

    // Built on first access, when initWidgets hands it to the adapter. Its order sets each
    // fragment's page index.
    private val fragments by lazy {
        arrayListOf<CfzBaseFragment>(AllFragment(), WaitFragment(), OverFragment())
    }

    private fun initTitle() {
        tvTitle.text = "仓库入库"
        click(ivBack)
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // With only three pages, a limit of 3 keeps every fragment retained, so switching tabs
        // does not destroy and rebuild any of them.
        vpWarehouse.offscreenPageLimit = 3
        vpWarehouse.adapter = ViewPagerAdapter(fragments, supportFragmentManager)
        vpWarehouse.addOnPageChangeListener(this)
        vpWarehouse.currentItem = 0
    }

    override fun setListener() {
        super.setListener()
        llAll.setOnClickListener {
            vpWarehouse.currentItem = 0
        }
        llWait.setOnClickListener {
            vpWarehouse.currentItem = 1
        }
        llOver.setOnClickListener {
            vpWarehouse.currentItem = 2
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    // Runs for both swipes and header taps, which keeps the header styles in step with the visible
    // page.
    override fun onPageSelected(position: Int) {
        changeTabState(position)
    }

    // Only ivBack is handled here; other ids go only to the base class.
    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    // Resets all three headers to gray text, regular weight and a hidden underline, then
    // highlights only the one at tabId in red bold with its underline shown. For example, tabId 1
    // makes tvWait red and bold and shows viewWait. A value outside 0 to 2 leaves every header in
    // the reset state.
    private fun changeTabState(tabId: Int) {
        //全部
        tvAll.setTextColor(ContextCompat.getColor(this@WarehouseActivity, R.color.gray_33))
        tvAll.typeface = Typeface.DEFAULT
        //待入库
        tvWait.setTextColor(ContextCompat.getColor(this@WarehouseActivity, R.color.gray_33))
        tvWait.typeface = Typeface.DEFAULT
        //已完成
        tvOver.setTextColor(ContextCompat.getColor(this@WarehouseActivity, R.color.gray_33))
        tvOver.typeface = Typeface.DEFAULT

        viewAll.visibility = View.INVISIBLE
        viewWait.visibility = View.INVISIBLE
        viewOver.visibility = View.INVISIBLE

        when (tabId) {
            0 -> {
                tvAll.setTextColor(
                    ContextCompat.getColor(
                        this@WarehouseActivity,
                        R.color.red_main
                    )
                )
                tvAll.typeface = Typeface.DEFAULT_BOLD
                viewAll.visibility = View.VISIBLE
            }
            1 -> {
                tvWait.setTextColor(
                    ContextCompat.getColor(
                        this@WarehouseActivity,
                        R.color.red_main
                    )
                )
                tvWait.typeface = Typeface.DEFAULT_BOLD
                viewWait.visibility = View.VISIBLE
            }
            2 -> {
                tvOver.setTextColor(
                    ContextCompat.getColor(
                        this@WarehouseActivity,
                        R.color.red_main
                    )
                )
                tvOver.typeface = Typeface.DEFAULT_BOLD
                viewOver.visibility = View.VISIBLE
            }
        }
    }
}
