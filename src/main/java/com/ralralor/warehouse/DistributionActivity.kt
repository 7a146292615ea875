/*
 * Switches between two fragment pages, WaitFragment at index 0 and OverFragment at index 1, inside
 * the vpOrder ViewPager. Tapping llWait or llOver sets the current page by index. onPageSelected
 * then passes that index to changeTabState, which restyles the two tab headers. The fragment
 * order, the click indices and the cases in changeTabState must all keep matching.
 */
package com.ralralor.warehouse

import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.ralralor.warehouse.adapter.ViewPagerAdapter
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.fragment.distribution.OverFragment
import com.ralralor.warehouse.fragment.distribution.WaitFragment
import kotlinx.android.synthetic.main.activity_distribution.*

/**
 * 配送分配
 */
class DistributionActivity : CfzBaseActivity(), ViewPager.OnPageChangeListener {

    // Built on first access, when the adapter is created in initWidgets. The list order decides
    // which page each tab index opens.
    private val fragments: ArrayList<CfzBaseFragment> by lazy {
        arrayListOf(
            WaitFragment(),
            OverFragment()
        )
    }

    override fun bindLayout(): Int = R.layout.activity_distribution

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // With only two pages, a limit of 2 keeps both fragments retained while the user switches
        // pages.
        vpOrder.offscreenPageLimit = 2
        vpOrder.adapter = ViewPagerAdapter(fragments, supportFragmentManager)
        vpOrder.addOnPageChangeListener(this)
        vpOrder.currentItem = 0
    }

    override fun setListener() {
        super.setListener()
        llWait.setOnClickListener {
            vpOrder.setCurrentItem(0)
        }
        llOver.setOnClickListener {
            vpOrder.setCurrentItem(1)
        }
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> finish()
        }
    }

    private fun initTitle() {
        tvTitle.text = "配送分配"
        click(ivBack)
    }

    // First resets both tabs to gray, normal weight and a hidden underline, then highlights only
    // the matching tab. A tabId other than 0 or 1 leaves both tabs unhighlighted.
    private fun changeTabState(tabId: Int) {
        tvWait.setTextColor(ContextCompat.getColor(this, R.color.gray_33))
        tvWait.typeface = Typeface.DEFAULT
        tvOver.setTextColor(ContextCompat.getColor(this, R.color.gray_33))
        tvOver.typeface = Typeface.DEFAULT
        viewWait.visibility = View.INVISIBLE
        viewOver.visibility = View.INVISIBLE

        when (tabId) {
            0 -> {
                tvWait.setTextColor(ContextCompat.getColor(this, R.color.red_main))
                tvWait.typeface = Typeface.DEFAULT_BOLD
                viewWait.visibility = View.VISIBLE
            }
            1 -> {
                tvOver.setTextColor(ContextCompat.getColor(this, R.color.red_main))
                tvOver.typeface = Typeface.DEFAULT_BOLD
                viewOver.visibility = View.VISIBLE
            }
        }
    }

    // Only onPageSelected does anything. The other two callbacks are empty because the listener
    // interface requires them.
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        changeTabState(position)
    }
}
