/*
 * Hosts two fragment pages, WaitFragment and OverFragment, in a ViewPager under a two-tab header.
 * initWidgets sets the title and builds the pager with this activity as its page listener, and
 * setListener hooks up the two tab rows. A tab click only changes the pager's current item. The
 * pager then calls onPageSelected, which restyles the tabs through changeTabState, so the tabs
 * follow the page whether the user taps or swipes.
 */
package com.ralralor.warehouse

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.ralralor.warehouse.adapter.ViewPagerAdapter
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.fragment.returngoods.OverFragment
import com.ralralor.warehouse.fragment.returngoods.WaitFragment

class ReturnGoodsActivity : CfzBaseActivity(), ViewPager.OnPageChangeListener {
    /**
     * List order fixes the page indexes: WaitFragment is page 0 and OverFragment is page 1. The
     * llWait/llOver branches in onWidgetsClick and the cases in changeTabState rely on this order.
     */
    private val fragments: ArrayList<CfzBaseFragment> by lazy {
        arrayListOf(
            WaitFragment(),
            OverFragment()
        )
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.tvTitle).text = "退货单审核"
        click(findViewById(R.id.ivBack))
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()

        // With only two pages, a limit of 2 keeps both fragments inside the pager's retained range
        // while the other page is shown.
        findViewById<ViewPager>(R.id.vpPurchase).offscreenPageLimit = 2
        findViewById<ViewPager>(R.id.vpPurchase).adapter =
            ViewPagerAdapter(fragments, supportFragmentManager)
        findViewById<ViewPager>(R.id.vpPurchase).addOnPageChangeListener(this)
        findViewById<ViewPager>(R.id.vpPurchase).currentItem = 0
    }

    override fun setListener() {
        super.setListener()
        click(findViewById(R.id.llWait))
        click(findViewById(R.id.llOver))
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        // Tab clicks only move the pager, and restyling happens afterwards in onPageSelected.
        // Tapping the tab that is already shown selects no new page, so nothing is restyled.
        when (v.id) {
            //返回
            R.id.ivBack -> finish()
            //待审核
            R.id.llWait -> findViewById<ViewPager>(R.id.vpPurchase).currentItem = 0
            //已审核
            R.id.llOver -> findViewById<ViewPager>(R.id.vpPurchase).currentItem = 1
        }
    }

    /**
     * Resets both tabs to gray, normal weight and a hidden indicator, then highlights only the tab
     * for tabId. For example, tabId 1 makes tvOver red and bold and shows viewOver. Any value
     * other than 0 or 1 leaves both tabs plain.
     */
    private fun changeTabState(tabId: Int) {
        findViewById<TextView>(R.id.tvWait).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.gray_33
            )
        )
        findViewById<TextView>(R.id.tvWait).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tvOver).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.gray_33
            )
        )
        findViewById<TextView>(R.id.tvOver).typeface = Typeface.DEFAULT
        findViewById<View>(R.id.viewWait).visibility = View.INVISIBLE
        findViewById<View>(R.id.viewOver).visibility = View.INVISIBLE
        when (tabId) {
            0 -> {
                findViewById<TextView>(R.id.tvWait).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.red_main
                    )
                )
                findViewById<TextView>(R.id.tvWait).typeface = Typeface.DEFAULT_BOLD
                findViewById<View>(R.id.viewWait).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<TextView>(R.id.tvOver).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.red_main
                    )
                )
                findViewById<TextView>(R.id.tvOver).typeface = Typeface.DEFAULT_BOLD
                findViewById<View>(R.id.viewOver).visibility = View.VISIBLE
            }
        }
    }

    override fun bindLayout() = R.layout.activity_return_goods

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        changeTabState(position)
    }
}
