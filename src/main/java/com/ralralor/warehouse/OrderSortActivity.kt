/*
 * Hosts a three-page ViewPager for one batch, which arrives as an intent extra, and opens the page
 * that matches the batch's status. Header clicks and page selection are kept in step through a
 * shared 0–2 index. That index maps to the fragment list, the header click handlers and
 * changeTabState. The screen closes on the back icon or when an EventBus FINISH message arrives.
 */
package com.ralralor.warehouse

import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.ralralor.warehouse.adapter.ViewPagerAdapter
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.fragment.order.StoreFragment
import com.ralralor.warehouse.fragment.order.StoreOverFragment
import com.ralralor.warehouse.fragment.order.StoreWaitFragment
import com.ralralor.warehouse.http.batch.Batch
import com.ralralor.warehouse.utils.Utils

import kotlinx.android.synthetic.main.activity_order_sort.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderSortActivity : CfzBaseActivity(), ViewPager.OnPageChangeListener {
    /**
     * The list order fixes the page positions: index 0 is StoreFragment, 1 is StoreWaitFragment
     * and 2 is StoreOverFragment.
     */
    private val fragments: ArrayList<CfzBaseFragment> by lazy {
        arrayListOf(
            StoreFragment(),
            StoreWaitFragment(),
            StoreOverFragment()
        )
    }
    /**
     * With type 1 the title reads as order sorting, and any other value gives the category-sorting
     * title. It falls back to 1 when the intent has no "type" extra.
     */
    var type = 1
    var batch: Batch? = null

    override fun bindLayout(): Int {
        return R.layout.activity_order_sort
    }

    private fun initTitle() {
        if (type == 1) {
            tvTitle.text = "订单分拣"
        } else {
            tvTitle.text = "分类分拣"
        }
        click(ivBack)
    }

    override fun initWidgets() {
        super.initWidgets()
        // This is null when the "batch" extra is absent.
        batch = intent.getSerializableExtra("batch") as Batch?
        type = intent.getIntExtra("type", 1)
        initTitle()
        // finish() only schedules closing, so the pager setup below still runs, and the null
        // branch further down covers that case.
        if (batch == null) {
            finish()
        }
        // With three pages, a limit of 3 keeps every page's fragment in place while the user
        // switches.
        vpOrder.offscreenPageLimit = 3
        vpOrder.adapter = ViewPagerAdapter(fragments, supportFragmentManager)
        // Selecting a page calls onPageSelected, which restyles the headers to match.
        vpOrder.addOnPageChangeListener(this)

        // Open the tab that matches the batch's current progress
        if (batch != null) {
            // sortingStatus is checked first, so a batch with both statuses at "2" opens page 2,
            // not page 1.
            if (batch!!.sortingStatus == "2") {
                vpOrder.currentItem = 2
            } else if (batch!!.assignStatus == "2") {
                vpOrder.currentItem = 1
            } else {
                vpOrder.currentItem = 0
            }
        } else {
            vpOrder.currentItem = 0
        }
    }

    override fun setListener() {
        super.setListener()
        findViewById<LinearLayout>(R.id.llGoods).setOnClickListener {
            vpOrder.currentItem = 0
        }
        findViewById<LinearLayout>(R.id.llWait).setOnClickListener {
            vpOrder.currentItem = 1
        }
        findViewById<LinearLayout>(R.id.llStore).setOnClickListener {
            vpOrder.currentItem = 2
        }
        // Registers this activity so that onEvent can receive EventBus messages.
        registerEventBus()
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    /**
     * Delivery is on the main thread, so finish() can be called directly. Only Utils.FINISH has an
     * effect, and every other action is just logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        Log.e("TAG", "onEvent: 接到消息了=====" + msg.action)
        when (msg.action) {
            Utils.FINISH -> {
                finish()
            }
        }
    }

    /**
     * This is left empty because only page selection matters here.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        changeTabState(position)
    }

    /**
     * First resets all three headers to grey, normal weight and a hidden underline, then
     * highlights only the chosen one. A tabId outside 0–2 leaves every header unhighlighted.
     */
    private fun changeTabState(tabId: Int) {
        tvGoods.setTextColor(ContextCompat.getColor(this, R.color.gray_33))
        tvGoods.typeface = Typeface.DEFAULT

        tvWait.setTextColor(ContextCompat.getColor(this, R.color.gray_33))
        tvWait.typeface = Typeface.DEFAULT

        tvStore.setTextColor(ContextCompat.getColor(this, R.color.gray_33))
        tvStore.typeface = Typeface.DEFAULT

        viewGoods.visibility = View.INVISIBLE
        viewWait.visibility = View.INVISIBLE
        viewStore.visibility = View.INVISIBLE


        when (tabId) {
            0 -> {
                tvGoods.setTextColor(ContextCompat.getColor(this, R.color.red_main))
                tvGoods.typeface = Typeface.DEFAULT_BOLD
                viewGoods.visibility = View.VISIBLE
            }

            1 -> {
                tvWait.setTextColor(ContextCompat.getColor(this, R.color.red_main))
                tvWait.typeface = Typeface.DEFAULT_BOLD
                viewWait.visibility = View.VISIBLE
            }

            2 -> {
                tvStore.setTextColor(ContextCompat.getColor(this, R.color.red_main))
                tvStore.typeface = Typeface.DEFAULT_BOLD
                viewStore.visibility = View.VISIBLE
            }
        }
    }

    /**
     * This is left empty because scroll state is not used.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

}
