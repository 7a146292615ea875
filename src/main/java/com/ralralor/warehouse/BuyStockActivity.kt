/*
 * Runs the purchase-management screen: a two-page ViewPager with a pending page (WaitFragment) and
 * a finished page (OverFragment). Tapping llGoods or llStore switches pages, and each page change
 * restyles the two tab headers. At start-up, selectPersonList loads the staff list into persons.
 * choicePurchaser is the BuyStockAdapter callback: it offers that list in SelectPeopleDialog and
 * sends the chosen person to purchaseAssign. After a successful assignment, or after a 502
 * failure, an EventBus refresh event is posted so listening code can reload its lists.
 */
package com.ralralor.warehouse

import android.graphics.Typeface
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.ralralor.warehouse.adapter.BuyStockAdapter
import com.ralralor.warehouse.adapter.ViewPagerAdapter
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.SelectPeopleDialog
import com.ralralor.warehouse.fragment.buystock.OverFragment
import com.ralralor.warehouse.fragment.buystock.WaitFragment
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.buystock.PurchaseAssignRequest
import com.ralralor.warehouse.http.buystock.PurchaseAssignResult
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.person.Person
import com.ralralor.warehouse.http.person.PersonRequest
import com.ralralor.warehouse.http.person.PersonResult
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_buy_stock.*
import org.greenrobot.eventbus.EventBus

class BuyStockActivity : CfzBaseActivity(), ViewPager.OnPageChangeListener, BuyStockAdapter.OnItemClick {

    override fun bindLayout(): Int {
        return R.layout.activity_buy_stock
    }

    private fun initTitle() {
        tvTitle.text = "进货管理"

        click(ivBack)
    }


    /**
     * The list order ties pages to headers: index 0 (WaitFragment) pairs with llGoods, tvGoods and
     * viewGoods, and index 1 (OverFragment) pairs with the store views. changeTabState relies on
     * the same numbering.
     */
    private val fragments: ArrayList<CfzBaseFragment> by lazy {
        arrayListOf(WaitFragment(), OverFragment())
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()

        selectPersonList()

        vpOrder.apply {
            // With only two pages, a limit of 2 keeps both fragments alive when the user switches
            // tabs.
            offscreenPageLimit = 2
            adapter = ViewPagerAdapter(fragments, supportFragmentManager)
            addOnPageChangeListener(this@BuyStockActivity)
            currentItem = 0
        }
    }

    /**
     * persons is filled by selectPersonList and read by choicePurchaser. It stays empty until a
     * request succeeds with a non-null result.
     */
    var persons: ArrayList<Person> = ArrayList()
    private fun selectPersonList() {
        val request = PersonRequest()
        http {
            url = ServiceUrl.selectPersonListUrl
            httpType = HttpType.GET
            body = request.getParameters()
            success {
                // The response may arrive after the activity has started closing, so it is ignored
                // then.
                if (isFinishing) return@success
                val personResult = Gson().fromJson(it, PersonResult::class.java)
                // The list is cleared before refilling, so a repeat fetch replaces entries instead
                // of adding duplicates. A null result leaves the list empty.
                persons.clear()
                personResult.result?.let {
                    persons.addAll(it)
                }
            }
            fail {
                if (isFinishing) return@fail
                HttpUtil.errorLogic(this@BuyStockActivity, it)

            }
        }
    }

    override fun setListener() {
        super.setListener()
        llGoods.setOnClickListener {
            vpOrder.currentItem = 0
        }
        llStore.setOnClickListener {
            vpOrder.currentItem = 1
        }
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            ivBack.id -> finish()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }


    /**
     * Both headers are first reset to gray, normal weight and hidden indicators, and then only the
     * selected one is highlighted. A position other than 0 or 1 leaves both headers plain.
     */
    private fun changeTabState(position: Int) {
        tvGoods.setTextColor(ContextCompat.getColor(this, R.color.gray_33))
        tvGoods.typeface = Typeface.DEFAULT
        tvStore.setTextColor(ContextCompat.getColor(this, R.color.gray_33))
        tvStore.typeface = Typeface.DEFAULT

        viewGoods.visibility = View.INVISIBLE
        viewStore.visibility = View.INVISIBLE

        when (position) {
            0 -> {
                tvGoods.setTextColor(ContextCompat.getColor(this, R.color.red_main))
                tvGoods.typeface = Typeface.DEFAULT_BOLD

                viewGoods.visibility = View.VISIBLE
            }
            1 -> {
                tvStore.setTextColor(ContextCompat.getColor(this, R.color.red_main))
                tvStore.typeface = Typeface.DEFAULT_BOLD

                viewStore.visibility = View.VISIBLE
            }
        }
    }

    /*进货单页面*/
    override fun onPageSelected(position: Int) {
        changeTabState(position)
    }


    /*分配采购人员回调*/
    override fun choicePurchaser(id: String) {
        // If the list is still empty (the first fetch failed or has not returned), the user is
        // asked to retry and the fetch is restarted, so a later tap can open the dialog.
        if (persons.size > 0) {
            SelectPeopleDialog(this, "采购人员", persons) {
                // A null selection means the dialog was cancelled, so no assignment request is
                // sent.
                if (it == null) {
                    Log.e("采购人员", "取消了")
                } else {
                    Log.e("采购人员", "${it.memberId}----${it.memberName}")
                    purchaseAssign(id, it.memberId, it.memberName)
                }
            }.show()
        } else {
            Utils.myToast("未找到采购人员，请重试")
            selectPersonList()
        }
    }

    /*分配采购人员*/
    private fun purchaseAssign(id: String, memberId: String, memberName: String) {
        // The loading dialog is dismissed in both the success and fail branches, but not when the
        // activity is finishing.
        showLoadingDialog(false, "分配中...")
        val request = PurchaseAssignRequest().apply {
            this.id = id
            this.memberId = memberId
            this.memberName = memberName
        }
        http {
            url = ServiceUrl.purchaseAssignUrl
            httpType = HttpType.POST
            body = request.getParameters()
            success {
                if (isFinishing) {
                    return@success
                }
                dismissLoadingDialog()
                val result = Gson().fromJson(it, PurchaseAssignResult::class.java)

                Utils.myToast(result.message)
                // The refresh event is posted whenever the response parses, whatever text
                // result.message carries.
                EventBus.getDefault().post(EventBusModel(Utils.REFRESH_BUY_STOCK_SORT, true))
            }
            fail {
                if (isFinishing) {
                    return@fail
                }
                dismissLoadingDialog()
                HttpUtil.errorLogic(this@BuyStockActivity, it)

                if (it.errorCode == 502) {//出现502错误，重新拉取最新列表
                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_BUY_STOCK_SORT, true))
                }
            }
        }
    }
}
