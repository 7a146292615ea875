/*
 * Shows a notification screen with a title bar, one tab header and a ViewPager holding a single
 * UnreadFragment page. initWidgets sets the title, attaches the adapter and registers the activity
 * as the pager's page listener. Tapping llUnread moves the pager to page 0, and each page
 * selection repaints the tab header through changeTabState.
 */
package com.ralralor.warehouse

import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.ralralor.warehouse.adapter.ViewPagerAdapter
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.fragment.notice.UnreadFragment
import kotlinx.android.synthetic.main.activity_notice.*

class NoticeActivity : CfzBaseActivity(), ViewPager.OnPageChangeListener {
    // Built lazily on first use in initWidgets, when the adapter is created; it holds one page, so
    // index 0 is the only valid position.
    private val fragments: ArrayList<UnreadFragment> by lazy {
        arrayListOf(
            UnreadFragment()
        )
    }

    override fun bindLayout(): Int = R.layout.activity_notice

    private fun initTitle(){
        click(ivBack)
        tvTitle.text = "通知"
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        vpNotice.offscreenPageLimit = 1
        vpNotice.adapter = ViewPagerAdapter(fragments, supportFragmentManager)
        vpNotice.addOnPageChangeListener(this)
        vpNotice.currentItem = 0
    }

    override fun setListener() {
        super.setListener()
        click(llUnread)
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when(v.id){
            R.id.ivBack -> finish()
            R.id.llUnread -> vpNotice.currentItem = 0
        }
    }

    // Resets both tabs to gray regular text with hidden indicators, then highlights only tab 0 in
    // red bold with its indicator shown. For example, tabId 1 leaves both tabs in the reset state.
    private fun changeTabState(tabId: Int) {
        tvUnread.setTextColor(ContextCompat.getColor(this, R.color.gray_33))
        tvUnread.typeface = Typeface.DEFAULT
        tvRead.setTextColor(ContextCompat.getColor(this, R.color.gray_33))
        tvRead.typeface = Typeface.DEFAULT
        viewUnread.visibility = View.INVISIBLE
        viewRead.visibility = View.INVISIBLE
        when(tabId){
            0 -> {
                tvUnread.setTextColor(ContextCompat.getColor(this, R.color.red_main))
                tvUnread.typeface = Typeface.DEFAULT_BOLD
                viewUnread.visibility = View.VISIBLE
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    // The selected page index is passed on unchanged as the tab id, so page 0 highlights the
    // unread tab.
    override fun onPageSelected(position: Int) {
        changeTabState(position)
    }

}
