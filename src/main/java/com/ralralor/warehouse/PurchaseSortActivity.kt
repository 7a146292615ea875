/*
 * Shows a purchase-assignment screen as a two-page pager whose tab headers follow the selected
 * page. On start it loads a person list into peoples, reads the Batch from the intent and picks
 * the first or second page from the batch's assignStatus. When the goods adapter reports a new
 * purchaser, the change is posted to the server. After a successful reply, or a failure with code
 * 502, a REFRESH_PURCHASE_SORT event is posted over EventBus. Every network callback is skipped
 * once the activity is finishing.
 */
package com.ralralor.warehouse

import android.graphics.Typeface
import android.view.View

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.ralralor.warehouse.adapter.GoodsPurchaseAdapter
import com.ralralor.warehouse.adapter.ViewPagerAdapter
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.fragment.purchase.OverFragment
import com.ralralor.warehouse.fragment.purchase.WaitFragment
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.batch.Batch
import com.ralralor.warehouse.http.person.Person
import com.ralralor.warehouse.http.person.PersonRequest
import com.ralralor.warehouse.http.person.PersonResult
import com.ralralor.warehouse.http.purchase.ModifyPurchasePeopleRequest
import com.ralralor.warehouse.http.purchase.ModifyPurchasePeopleResult
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_purchase_sort.*

import org.greenrobot.eventbus.EventBus

class PurchaseSortActivity : CfzBaseActivity(), ViewPager.OnPageChangeListener,
    GoodsPurchaseAdapter.OnChangePurchaser {

    /**
     * Order fixes the page indices: WaitFragment is page 0 (llWait tab), OverFragment is page 1
     * (llOver tab), matching changeTabState and the click handlers.
     */
    private val fragments by lazy {
        arrayListOf<CfzBaseFragment>(
            WaitFragment(),
            OverFragment()
        )
    }

    var batch: Batch? = null

    /**
     * Filled only by selectPersonList. It is cleared first, so it stays empty until a reply
     * arrives, and stays empty if that reply has a null result.
     */
    var peoples = ArrayList<Person>()
    override fun bindLayout(): Int = R.layout.activity_purchase_sort

    private fun initTitle() {
        tvTitle.text = "采购分配"
        click(ivBack)
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // The person request is sent before the intent is read, so it goes out even when the batch
        // is missing.
        selectPersonList()
        batch = intent.getSerializableExtra("batch") as Batch?
        if (batch == null) finish()
        // With only two pages, a limit of 3 keeps both fragments alive rather than recreating one
        // on each swipe.
        vpPurchase.offscreenPageLimit = 3
        vpPurchase.adapter = ViewPagerAdapter(fragments, supportFragmentManager)
        vpPurchase.addOnPageChangeListener(this)
        vpPurchase.currentItem = 0
        // An assignStatus of exactly "2" opens page 1. Any other value, or a null batch, stays on
        // page 0.
        if (batch?.assignStatus == "2") vpPurchase.currentItem = 1
    }

    override fun setListener() {
        super.setListener()
        llWait.setOnClickListener {
            vpPurchase.currentItem = 0
        }
        llOver.setOnClickListener {
            vpPurchase.currentItem = 1
        }
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> finish()
        }
    }

    /**
     * Resets both tabs to plain gray with the underline hidden, then highlights the one at tabId.
     * Any index other than 0 or 1 leaves both tabs plain.
     */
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

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    /**
     * The only pager callback in use. Swipes and tab clicks both reach changeTabState through
     * here.
     */
    override fun onPageSelected(position: Int) {
        changeTabState(position)
    }

    /**
     * A null person is dropped silently, so nothing is sent and no refresh event is posted.
     */
    override fun changePurchaser(person: Person?, goodsId: String) {
        if (person != null) changePeople(person, goodsId)
    }

    private fun changePeople(person: Person, goodsId: String) {
        val request = ModifyPurchasePeopleRequest()
        // The request's id field carries the goods id from the adapter callback, not the batch id.
        request.id = goodsId
        request.memberId = person.memberId
        request.memberName = person.memberName
        http {
            url = ServiceUrl.modifyPurchasePersonUrl
            httpType = HttpType.POST
            body = request.getParameters()
            success {
                if (!isFinishing) {
                    val result = Gson().fromJson(it, ModifyPurchasePeopleResult::class.java)
                    Utils.myToast(result.message)
                    // Announces that the assignment changed, so any subscriber to
                    // REFRESH_PURCHASE_SORT can reload.
                    EventBus.getDefault()
                        .post(
                            EventBusModel(
                                Utils.REFRESH_PURCHASE_SORT,
                                true
                            )
                        )
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@PurchaseSortActivity, it)
                    // A 502 failure posts the same refresh event as a success, after errorLogic
                    // has handled the error. Other error codes only get errorLogic.
                    if (it.errorCode == 502) {
                        EventBus.getDefault()
                            .post(
                                EventBusModel(
                                    Utils.REFRESH_PURCHASE_SORT,
                                    true
                                )
                            )
                    }
                }
            }
        }
    }


    private fun selectPersonList() {
        val request = PersonRequest()
        http {
            url = ServiceUrl.selectPersonListUrl
            httpType = HttpType.GET
            body = request.getParameters()
            success {
                if (!isFinishing) {
                    val result = Gson().fromJson(it, PersonResult::class.java)
                    peoples.clear()
                    // The !! is guarded by this null check, so an absent result gives an empty
                    // list, not a crash.
                    if (result.result != null) {
                        peoples.addAll(result.result!!)
                    }
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@PurchaseSortActivity, it)
                }
            }
        }
    }
}
