/*
 * Searches goods by name page by page and lets the user add an amount and a loss reason for a
 * chosen good to a loss report kept on the server. Setup requests the reason list, the current
 * report lines and their count; the first page is then loaded with an empty query. Typing,
 * pull-to-refresh and load-more all go through searchGoods, with pageIndex set before each call.
 * goodsBeans backs the adapter, and both searchGoods and shopCar write each good's lossNum from
 * lossReportGoodsBeans by matching id to goodsId, so amounts stay right whichever response arrives
 * last. Adding opens a dialog, posts the line, updates the badge count and broadcasts an event
 * that makes shopCar and shopCarNum run again.
 */
package com.ralralor.warehouse

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.adapter.GoodsLossReportAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.bean.LossReportBean
import com.ralralor.warehouse.dialog.LossReportDialogNew
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.buystock.ShopCarNumRequest
import com.ralralor.warehouse.http.buystock.ShopCarNumResult
import com.ralralor.warehouse.http.goods.Goods
import com.ralralor.warehouse.http.goods.SearchGoodsRequest
import com.ralralor.warehouse.http.goods.SelectGoodsByKindIdResult
import com.ralralor.warehouse.http.lossreport.AddShopCarRequest
import com.ralralor.warehouse.http.lossreport.AddShopCarResult
import com.ralralor.warehouse.http.lossreport.QueryReasonListRequest
import com.ralralor.warehouse.http.lossreport.QueryReasonListResult
import com.ralralor.warehouse.http.lossreport.Reason
import com.ralralor.warehouse.http.lossreport.ShopCarList
import com.ralralor.warehouse.http.lossreport.ShopCarListRequest
import com.ralralor.warehouse.http.lossreport.ShopCarListResult
import com.ralralor.warehouse.utils.AddGoodsUtils
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.ralralor.warehouse.utils.overtaken
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the adapter's add callback, so a tap on a row's add control arrives in addGoods with
 * that row's Goods.
 */
class LossReportSearchActivity : CfzBaseActivity(), GoodsLossReportAdapter.OnItemAddClick {
    /**
     * Time in milliseconds of the last accepted add tap; addGoods ignores taps within 500 ms of
     * it, e.g. taps at 1000 and 1400 open only one dialog.
     */
    private var lastClickTime: Long = 0

    /**
     * The back icon and the loss-report badge frame are registered through click, which sends
     * their taps to onWidgetsClick.
     */
    private fun initTitle() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "搜索商品"

        val ivBack = findViewById<ImageView>(R.id.ivBack)
        click(ivBack)

        val ivPurchase = findViewById<ImageView>(R.id.ivPurchase)
        ivPurchase.setImageResource(R.mipmap.icon_loss_report)
        findViewById<FrameLayout>(R.id.flPurchase).visibility = View.VISIBLE
        click(findViewById<FrameLayout>(R.id.flPurchase))
    }

    /**
     * Total the server reports for the current query; load-more only requests another page while
     * goodsBeans holds fewer rows than this.
     */
    var pageTotal = 0
    lateinit var goodsSearchAdapter: GoodsLossReportAdapter
    /**
     * Filled by lossReportReason and passed as the same list object to each dialog; if that
     * request has not returned yet, the dialog gets an empty list.
     */
    var reasons: ArrayList<Reason> = ArrayList()
    /**
     * Current report lines from shopCar, used to fill each good's lossNum by matching goodsId.
     */
    var lossReportGoodsBeans: ArrayList<ShopCarList> = ArrayList()
    /**
     * Rows shown by goodsSearchAdapter; a page-1 response replaces its contents and later pages
     * append to it.
     */
    var goodsBeans = arrayListOf<Goods>()
    /**
     * One-based page number, reset to 1 on every new query or pull-to-refresh.
     */
    var pageIndex = 1
    private var pageSize = 10

    override fun bindLayout(): Int {
        return R.layout.activity_search
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        //报损原因
        lossReportReason()
        //购物车数据
        shopCar()
        //购物车商品数量
        shopCarNum()

        findViewById<RecyclerView>(R.id.rvGoods).layoutManager = LinearLayoutManager(this).apply { orientation = RecyclerView.VERTICAL }
        findViewById<RecyclerView>(R.id.rvGoods).addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this, 10)))
        // goodsSearchAdapter is lateinit and every searchGoods and shopCar success calls
        // notifyDataSetChanged on it, so it has to be assigned before any of those handlers runs,
        // including the shopCar request issued above.
        goodsSearchAdapter = GoodsLossReportAdapter(this, goodsBeans)
        findViewById<RecyclerView>(R.id.rvGoods).adapter = goodsSearchAdapter

        // The clear icon starts out matching whatever text the field already holds.
        if (findViewById<EditText>(R.id.edtSearch).text!!.isNotEmpty()) {
            findViewById<ImageView>(R.id.ivClean).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivClean).visibility = View.GONE
        }
        click(findViewById<ImageView>(R.id.ivClean))

        findViewById<EditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Every change, including clearing to empty, restarts at page 1 and issues a new
            // search; an empty query sends "" just as initData does, and responses from earlier
            // keystrokes are discarded in searchGoods.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    findViewById<ImageView>(R.id.ivClean).visibility = View.VISIBLE
                    pageIndex = 1
                    searchGoods(s.toString())
                } else {
                    findViewById<ImageView>(R.id.ivClean).visibility = View.GONE
                    pageIndex = 1
                    searchGoods(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshSearch).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageIndex = 1
                searchGoods(findViewById<EditText>(R.id.edtSearch).text.toString())
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshSearch).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Only asks for the next page while rows are still missing, e.g. 20 loaded of 25
                // moves pageIndex from 2 to 3.
                if (goodsBeans.size < pageTotal) {
                    pageIndex++
                    searchGoods(findViewById<EditText>(R.id.edtSearch).text.toString())
                }
            }
        })

        // Required for onEvent to receive REFRESH_LOSS_REPORT_SHOP_CAR.
        registerEventBus()
    }

    override fun initData() {
        super.initData()

        // First load uses an empty name, with pageIndex still at its initial value of 1.
        searchGoods("")
    }

    /**
     * Delivered on the main thread; only REFRESH_LOSS_REPORT_SHOP_CAR is handled, and it reloads
     * both the badge count and the report lines.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        when (msg.action) {
            Utils.REFRESH_LOSS_REPORT_SHOP_CAR -> {
                shopCarNum()
                shopCar()
            }
        }
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.flPurchase -> {
                startActivity(Intent(this, LossReportOrderActivity::class.java))
            }
            R.id.ivClean -> {
                // Setting empty text fires onTextChanged, which hides the icon too, resets to page
                // 1 and runs a fresh empty search.
                findViewById<EditText>(R.id.edtSearch).setText("")
                findViewById<ImageView>(R.id.ivClean).visibility = View.GONE
            }
        }
    }

    /**
     * Page 1 replaces goodsBeans and ends the refresh animation; any other page appends and ends
     * the load-more animation. A response whose page or text is no longer the current one is
     * dropped.
     */
    private fun searchGoods(searchValue: String) {
        val request = SearchGoodsRequest()
        request.goodsName = searchValue
        request.pageNo = pageIndex
        request.pageSize = pageSize
        // Remembers which page this request asked for, so the response can be compared with
        // pageIndex when it arrives.
        val page = pageIndex

        http {
            url = HttpUtil.appendUrl(ServiceUrl.searchGoodsListUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (findViewById<SmartRefreshLayout>(R.id.refreshSearch).overtaken(page, pageIndex, searchValue, findViewById(R.id.edtSearch))) return@success
                if (isFinishing) return@success
                val searchGoodsResult = Gson().fromJson(it, SelectGoodsByKindIdResult::class.java)
                // Page 1 clears the old rows before adding new ones; for example, typing a new
                // letter replaces the list instead of appending to it.
                if (pageIndex == 1) {
                    goodsBeans.clear()
                    findViewById<SmartRefreshLayout>(R.id.refreshSearch).finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshSearch).finishLoadMore()
                }

                val result = searchGoodsResult.result!!
                pageTotal = result.total
                if (result.records != null) {
                    goodsBeans.addAll(result.records!!)
                }
                // With 25 total and pages of 10, page 3 brings goodsBeans to 25, which is not
                // below 25, so no more data is flagged and load-more stops.
                if (goodsBeans.size < pageTotal) {
                    findViewById<SmartRefreshLayout>(R.id.refreshSearch).setNoMoreData(false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshSearch).setNoMoreData(true)
                }

                // An empty result shows the llNothing placeholder in place of the list.
                if (goodsBeans.size > 0) {
                    findViewById<LinearLayout>(R.id.llNothing).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rvGoods).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.llNothing).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvGoods).visibility = View.GONE
                }

                // Copies report amounts onto the loaded rows by id; if several report lines match
                // one good, the last one wins. Goods with no match are left as they are.
                for (i in 0..goodsBeans.size - 1) {
                    for (j in 0..lossReportGoodsBeans.size - 1) {
                        if (goodsBeans[i].id == lossReportGoodsBeans[j].goodsId) {
                            goodsBeans[i].lossNum = lossReportGoodsBeans[j].amount.toString()
                        }
                    }
                }
                goodsSearchAdapter.notifyDataSetChanged()
            }
            fail {
                if (findViewById<SmartRefreshLayout>(R.id.refreshSearch).overtaken(page, pageIndex, searchValue, findViewById(R.id.edtSearch))) return@fail
                if (isFinishing) return@fail
                // The value returned by finishFailedLoad replaces pageIndex, so the next load-more
                // starts from that value.
                pageIndex = findViewById<SmartRefreshLayout>(R.id.refreshSearch).finishFailedLoad(pageIndex)
                HttpUtil.errorLogic(this@LossReportSearchActivity, it)
            }
        }
    }

    /**
     * Builds a LossReportBean from the row and opens the dialog with it; lossNum carries any
     * amount already in the report, so the dialog starts from it.
     */
    override fun addGoods(view: View, goods: Goods) {
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis()
            val lossReportBean = LossReportBean()
            lossReportBean.goodsId = goods.id
            lossReportBean.relationId = goods.relationId.toString()
            lossReportBean.goodsImage = goods.image
            lossReportBean.goodsName = goods.name
            lossReportBean.goodsUnit = goods.unit
            lossReportBean.goodsStock = goods.goodsStock.toBigDecimal()
            // An empty loss count (goods not in the loss report) starts at zero
            if (goods.lossNum.isEmpty()) {
                lossReportBean.goodsNum = BigDecimal(0)
            } else {
                lossReportBean.goodsNum = BigDecimal(goods.lossNum)
            }
            // A missing buy price is sent to the dialog as zero.
            if (goods.buyPrice == null) {
                lossReportBean.goodsPrice = BigDecimal(0)
            } else {
                lossReportBean.goodsPrice = goods.buyPrice
            }

            // A null bean from the dialog means it was cancelled; otherwise the row's image is
            // animated toward the badge and the line is posted.
            LossReportDialogNew(this, lossReportBean, reasons, { bean ->
                if (bean == null) {
                    Log.e("提示", "用户取消了操作")
                } else {
                    Log.e("报损商品信息", bean.goodsId + "---" + bean.goodsName + "---" + bean.goodsNum)
                    setAnim(view, Utils.imageUrl + goods.image)
                    // The amount is sent as a plain string without trailing zeros, e.g. 2.500
                    // becomes "2.5" and 10.00 becomes "10" rather than 1E+1.
                    addShopCar(bean.goodsId, bean.goodsNum.stripTrailingZeros().toPlainString(), bean.reasonId)
                }
            }).show()
        }
    }

    /**
     * Takes the tapped view's window position as the start point of an animation that ends at the
     * flPurchase badge.
     */
    private fun setAnim(view: View, url: String) {
        val start = IntArray(2)
        view.getLocationInWindow(start)

        AddGoodsUtils.setAnim(this, start, findViewById<FrameLayout>(R.id.flPurchase), url)
    }

    /**
     * Posts one report line (goods id, amount, reason id); the loading dialog is shown first and
     * closed in both handlers unless the activity is finishing.
     */
    private fun addShopCar(goodsId: String, goodsNum: String, lossReasonId: String) {
        val addShopCarRequest = AddShopCarRequest().apply {
            this.goodsId = goodsId
            this.amount = goodsNum
            this.lossReasonId = lossReasonId
        }

        showLoadingDialog(true, "加载中...")
        http {
            url = ServiceUrl.addStoreShopCar
            httpType = HttpType.POST
            body = addShopCarRequest.parameters
            success {
                if (isFinishing) return@success
                dismissLoadingDialog()
                Log.e("添加到报损单", it)
                val addShopCarResult = Gson().fromJson(it, AddShopCarResult::class.java)

                Utils.myToast(addShopCarResult.message)
                // The add response's result is written straight into the badge count.
                findViewById<TextView>(R.id.tvPurchaseNum).text = addShopCarResult.result.toString()

                // This activity is registered too, so its own onEvent also runs shopCarNum
                // and shopCar, as does any other registered screen.
                EventBus.getDefault().post(EventBusModel(Utils.REFRESH_LOSS_REPORT_SHOP_CAR, true))
                // shopCar runs here directly and again through this activity's onEvent, so the
                // report lines are requested twice after each add.
                shopCar()
            }
            fail {
                if (isFinishing) return@fail
                dismissLoadingDialog()
                HttpUtil.errorLogic(this@LossReportSearchActivity, it)
            }
        }
    }

    /**
     * Reads the number of report items and writes it into the tvPurchaseNum badge.
     */
    private fun shopCarNum() {
        val request = ShopCarNumRequest()

        http {
            url = HttpUtil.appendUrl(ServiceUrl.storeShopCarNum, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (isFinishing) return@success
                Log.e("报损单商品数量", it)
                val shopCarNumResult = Gson().fromJson(it, ShopCarNumResult::class.java)
                findViewById<TextView>(R.id.tvPurchaseNum).text = shopCarNumResult.result.toString()
            }
            fail {
                if (isFinishing) return@fail
                HttpUtil.errorLogic(this@LossReportSearchActivity, it)
            }
        }
    }

    /**
     * Loads the loss reasons into reasons; clearing and refilling keeps the same list object the
     * dialogs are given.
     */
    private fun lossReportReason() {
        val request = QueryReasonListRequest()

        http {
            url = ServiceUrl.queryReasonList
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (isFinishing) return@success
                Log.e("报损原因", it)
                val queryReasonListResult = Gson().fromJson(it, QueryReasonListResult::class.java)
                reasons.clear()
                val result = queryReasonListResult.result
                if (result != null) {
                    reasons.addAll(result)
                }
            }
            fail {
                if (isFinishing) return@fail
                HttpUtil.errorLogic(this@LossReportSearchActivity, it)
            }
        }
    }

    /**
     * Reloads the report lines and writes their amounts onto the goods already shown.
     */
    fun shopCar() {
        val request = ShopCarListRequest()

        http {
            url = HttpUtil.appendUrl(ServiceUrl.storeShopCarList, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                if (isFinishing) return@success
                Log.e("报损单", it)
                val result = Gson().fromJson(it, ShopCarListResult::class.java).result
                lossReportGoodsBeans.clear()
                if (result != null) {
                    lossReportGoodsBeans.addAll(result)
                }

                // Re-applies amounts after the loss-report list changes. Goods that are no longer
                // in a non-empty report lose their previous lossNum.
                if (lossReportGoodsBeans.size > 0 && goodsBeans.size > 0) {
                    for (i in 0..goodsBeans.size - 1) {
                        goodsBeans[i].lossNum = ""
                        for (j in 0..lossReportGoodsBeans.size - 1) {
                            if (goodsBeans[i].id == lossReportGoodsBeans[j].goodsId) {
                                goodsBeans[i].lossNum = lossReportGoodsBeans[j].amount.toString()
                            }
                        }
                    }
                    goodsSearchAdapter.notifyDataSetChanged()
                }
                // An empty report blanks lossNum on every loaded good, so no row keeps an old
                // amount.
                if (lossReportGoodsBeans.size == 0) {
                    for (i in 0..goodsBeans.size - 1) {
                        goodsBeans[i].lossNum = ""
                    }
                    goodsSearchAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (isFinishing) return@fail
                HttpUtil.errorLogic(this@LossReportSearchActivity, it)
            }
        }
    }
}
