/*
 * Builds a three-tab screen whose ViewPager pages show AllFragment, WaitFragment and OverFragment
 * in that order. The page index ties the parts together: tapping a tab row sets the pager's
 * current item, and onPageSelected passes that same index to changeTabState, which restyles the
 * tab headers. The layout comes from bindLayout, and widgets and click handlers are set up in
 * initWidgets and setListener, which override CfzBaseActivity hooks.
 */
package com.ralralor.warehouse

import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.ralralor.warehouse.adapter.ViewPagerAdapter
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.fragment.lossreport.AllFragment
import com.ralralor.warehouse.fragment.lossreport.OverFragment
import com.ralralor.warehouse.fragment.lossreport.WaitFragment

class LossReportActivity : CfzBaseActivity(),ViewPager.OnPageChangeListener {
  /**
   * Sets the header text and passes the back icon to click. onWidgetsClick finishes the activity
   * when a view with that icon's id arrives.
   */
  private fun initTitle(){
      val tvTitle=findViewById<TextView>(R.id.tvTitle)
      tvTitle.text="报损管理"
      click(findViewById(R.id.ivBack))
  }
  override fun initWidgets() {
      super.initWidgets()
      initTitle()
      // There are three pages, so a limit of 3 keeps every page's fragment alive while swiping.
      findViewById<ViewPager>(R.id.vpPurchase).offscreenPageLimit = 3
      // This first access to fragments builds the lazy list, so the adapter receives the same
      // three instances every later access returns.
      findViewById<ViewPager>(R.id.vpPurchase).adapter=ViewPagerAdapter(fragments,supportFragmentManager)
      findViewById<ViewPager>(R.id.vpPurchase).addOnPageChangeListener(this)
      findViewById<ViewPager>(R.id.vpPurchase).currentItem=0
  }

    override fun setListener() {
        super.setListener()
        // The indexes 0, 1 and 2 set here must match both the order of the fragments list and the
        // cases in changeTabState.
        findViewById<LinearLayout>(R.id.llAll).setOnClickListener {
            findViewById<ViewPager>(R.id.vpPurchase).currentItem=0
        }

        findViewById<LinearLayout>(R.id.llWait).setOnClickListener {
            findViewById<ViewPager>(R.id.vpPurchase).currentItem=1
        }

        findViewById<LinearLayout>(R.id.llOver).setOnClickListener {
            findViewById<ViewPager>(R.id.vpPurchase).currentItem=2
        }
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> finish()
        }
    }

    /**
     * 改变tab的选中状态
     */
    private fun changeTabState(tabId:Int) {
        // First resets all three headers to gray, regular weight and hidden underline views, then
        // marks only the tab at tabId in red bold with its underline shown. An index outside 0 to
        // 2 leaves every tab unmarked.
        findViewById<TextView>(R.id.tvAll).setTextColor(ContextCompat.getColor(this,R.color.gray_33))
        findViewById<TextView>(R.id.tvAll).typeface = Typeface.DEFAULT

        findViewById<TextView>(R.id.tvWait).setTextColor(ContextCompat.getColor(this,R.color.gray_33))
        findViewById<TextView>(R.id.tvWait).typeface = Typeface.DEFAULT

        findViewById<TextView>(R.id.tvOver).setTextColor(ContextCompat.getColor(this,R.color.gray_33))
        findViewById<TextView>(R.id.tvOver).typeface = Typeface.DEFAULT

        findViewById<View>(R.id.viewAll).visibility=View.INVISIBLE
        findViewById<View>(R.id.viewWait).visibility=View.INVISIBLE
        findViewById<View>(R.id.viewOver).visibility=View.INVISIBLE

        when (tabId) {
            0->{
                findViewById<TextView>(R.id.tvAll).setTextColor(ContextCompat.getColor(this,R.color.red_main))
                findViewById<TextView>(R.id.tvAll).typeface = Typeface.DEFAULT_BOLD
                findViewById<View>(R.id.viewAll).visibility=View.VISIBLE
            }
            1->{
                findViewById<TextView>(R.id.tvWait).setTextColor(ContextCompat.getColor(this,R.color.red_main))
                findViewById<TextView>(R.id.tvWait).typeface = Typeface.DEFAULT_BOLD
                findViewById<View>(R.id.viewWait).visibility=View.VISIBLE
            }
            2->{
                findViewById<TextView>(R.id.tvOver).setTextColor(ContextCompat.getColor(this,R.color.red_main))
                findViewById<TextView>(R.id.tvOver).typeface = Typeface.DEFAULT_BOLD
                findViewById<View>(R.id.viewOver).visibility=View.VISIBLE
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Keeps the headers in step whether the page changed by a swipe or by a tab click.
     */
    override fun onPageSelected(position: Int) {
        changeTabState(position)
    }

    /** fragment集合  */
    private val fragments: ArrayList<CfzBaseFragment> by lazy {
        arrayListOf<CfzBaseFragment>(
            AllFragment(),
            WaitFragment(),
            OverFragment()

        )
    }

    override fun bindLayout(): Int {
        return R.layout.activity_loss_report
    }
}
