/*
 * Shows one batch's store purchase orders as a paged list with pull-to-refresh, per-order
 * checkboxes and a select-all box, and submits the whole batch for processing. initWidgets reads
 * the batch from the intent and wires the list and refresh callbacks, then initData loads the
 * first page. purchShopPageList is the single loader: pageIndex decides whether a response
 * replaces or extends orders, and pageTotal compared with orders.size decides whether more pages
 * may load. orders and checkOrders are shared by the adapter callback, the select-all box and the
 * loader. batchOper posts the batch and on success calls ActivityMgr.finishExcept with
 * MainNewActivity, then opens BatchListActivity.
 */
package com.ralralor.warehouse

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.adapter.SpaceItemDecorationBottom
import com.ralralor.warehouse.adapter.StoreOrderAdapter
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.batch.Batch
import com.ralralor.warehouse.http.store.BatchOperRequest
import com.ralralor.warehouse.http.store.BatchOperResult
import com.ralralor.warehouse.http.store.ShopPurchaseListRecord
import com.ralralor.warehouse.http.store.StoreOrderRequest
import com.ralralor.warehouse.http.store.StoreOrderResult
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_store_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.victor.ext.ActivityMgr

class StoreOrderActivity : CfzBaseActivity() {
    /**
     * Null until initWidgets reads the "batch" extra; later code dereferences it with !!, relying
     * on initWidgets having called finish when it was absent, and purchShopPageList checks it
     * again.
     */
    var batch: Batch? = null
    var isAllCheck = false //是否全选
    lateinit var orderAdapter: StoreOrderAdapter //订单ADT
    /**
     * Server-reported total, compared with orders.size to decide whether another page exists; e.g.
     * a total of 25 with 20 loaded still allows a third page.
     */
    var pageTotal = 0 //总的数据条数
    /**
     * Starts at 1 and is reset to 1 by pull-to-refresh and by the refresh event, which makes the
     * next response replace the list instead of appending to it.
     */
    var pageIndex = 1 //当前页码
    private var pageSize = 10 //每一页条数
    var orders = arrayListOf<ShopPurchaseListRecord>()//订单集合
    /**
     * Derived from the isCheck flags in orders; rebuilt from scratch on each adapter click and
     * select-all toggle, and emptied when page 1 reloads.
     */
    var checkOrders = arrayListOf<ShopPurchaseListRecord>() //选中的订单集合
    override fun bindLayout(): Int {
        return R.layout.activity_store_order
    }

    /**
     * 初始化标题栏
     */
    private fun initTitle() {
        tvTitle.text = "门店采购单"

        click(ivBack)
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // The nullable cast lets a missing extra produce null, which the check below turns into
        // finish.
        batch = intent.getSerializableExtra("batch") as Batch?
        if (batch == null) {
            finish()
            return
        }
        // layoutBottom is visible only when the batch status equals the string "1".
        if (batch!!.status == "1") {
            layoutBottom.visibility = View.VISIBLE
        } else {
            layoutBottom.visibility = View.GONE
        }
        tvArriveTime.text = "期望送达时间：${batch!!.arriveDate}"
        tvBatchName.text = batch!!.batchName
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        rvOrder.layoutManager = layoutManager
        //设置间距
        rvOrder.addItemDecoration(
            SpaceItemDecorationBottom(Utils.dip2px(this, 10))
        )
        //设置适配器
        orderAdapter = StoreOrderAdapter(this, orders) {
            // Detail taps open StoreOrderDetailActivity with the record's id and type; any other
            // tap recounts the checked orders.
            if (it.isInDetail) { //如果点击详情
                val intent = Intent(this@StoreOrderActivity, StoreOrderDetailActivity::class.java)
                intent.putExtra("id", it.record!!.id)
                intent.putExtra("type", it.record!!.type)
                startActivity(intent)
            } else { //如果点击选中订单
                checkOrders.clear()
                for (order in orders) {
                    if (order.isCheck) {
                        checkOrders.add(order)
                    }
                }
                // The select-all box is checked only when every loaded order is checked; with no
                // orders, 0 >= 0 also checks it.
                boxCheckAll.isChecked = checkOrders.size >= orders.size
            }
        }
        rvOrder.adapter = orderAdapter
        //下拉刷新
        refreshOrder.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                pageIndex = 1
                purchShopPageList()
            }
        })
        //上拉加载
        refreshOrder.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The page advances only while the server total exceeds the loaded count;
                // otherwise no request is made.
                if (pageTotal > orders.size) {
                    pageIndex++
                    purchShopPageList()
                }
            }
        })
        // Registration lets REFRESH_STORE_ORDER posts, including the one from batchOper, reach
        // onEvent.
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        when (msg.action) {
            Utils.REFRESH_STORE_ORDER -> {
                pageIndex = 1
                purchShopPageList()
            }
        }
    }

    override fun initData() {
        super.initData()
        purchShopPageList()
    }

    override fun setListener() {
        super.setListener()
        //处理批次
        click(tvSure)
        // Applies the box's new state to every loaded order, then fills checkOrders with all of
        // them or leaves it empty, and redraws the whole list so each row's checkbox follows.
        boxCheckAll.setOnClickListener {
            checkOrders.clear()
            isAllCheck = boxCheckAll.isChecked
            for (order in orders) {
                order.isCheck = isAllCheck
                Log.e("order", order.memberName + isAllCheck)
            }
            if (isAllCheck) {
                Log.e("check", "选中")
                checkOrders.addAll(orders)
            } else {
                Log.e("check", "未选中")
            }
            orderAdapter.notifyDataSetChanged()
        }
    }


    /**
     * 点击
     */
    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.tvSure -> { //处理批次
                // Only non-emptiness is checked; the request built in batchOper sends the batch's
                // id and arrival date, not the checked orders.
                if (orders.size > 0) { //如果订单集合有订单，才进行处理
                    batchOper()
                } else {
                    Utils.myToast("暂无采购单可供处理")
                }
            }
            R.id.ivBack -> { //返回
                finish()
            }
        }
    }

    /**
     * 分页获取门店采购单列表
     */
    private fun purchShopPageList() {
        showLoadingDialog(true, "加载中...")
        if (batch == null) {
            Utils.myToast("批次信息错误，请重试")
            finish()
            return
        }
        val request = StoreOrderRequest()
        request.pageNo = pageIndex
        request.pageSize = pageSize
        // The same parameters are appended to the URL by appendUrl and also set as the body of
        // this GET.
        request.batchId = batch!!.batchId
        request.arriveDate = batch!!.arriveDate
        http {
            url = HttpUtil.appendUrl(ServiceUrl.purchShopPageListUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // UI work is skipped when the activity is finishing, because the response can
                // arrive after the user has left.
                if (!isFinishing) {
                    dismissLoadingDialog()
                    val storeOrderResult: StoreOrderResult =
                        Gson().fromJson(it, StoreOrderResult::class.java)
                    //处理列表
                    if (pageIndex == 1) { //如果当前是第一页
                        orders.clear()
                        checkOrders.clear()
                        boxCheckAll.isChecked = false
                        refreshOrder.finishRefresh()
                    } else { //如果不是第一页
                        refreshOrder.finishLoadMore()
                    }
                    if (null != storeOrderResult.result) {
                        pageTotal = storeOrderResult.result!!.total
                        if (null != storeOrderResult.result!!.records) {
                            orders.addAll(storeOrderResult.result!!.records!!)
                        }
                        // e.g. a total of 25 after two pages (20 rows) keeps load-more enabled,
                        // and after the third page (25 rows) marks no more data. A null result
                        // leaves pageTotal and this state unchanged.
                        if (pageTotal > orders.size) {
                            refreshOrder.setNoMoreData(false)
                        } else {
                            refreshOrder.setNoMoreData(true)
                        }
                    }
                    orderAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    // finishFailedLoad is given the page that failed and its return value becomes
                    // pageIndex, so the next load starts from what it decides.
                    pageIndex = refreshOrder.finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(this@StoreOrderActivity, it)
                }
            }
        }
    }

    /**
     * 批量处理采购单
     */
    private fun batchOper() {
        showLoadingDialog(true, "批量处理中...")
        val request = BatchOperRequest()
        request.arriveDate = batch!!.arriveDate
        request.batchId = batch!!.batchId
        http {
            url = ServiceUrl.batchOperUrl
            httpType = HttpType.POST
            body = request.parameters
            success {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    val batchOperResult: BatchOperResult =
                        Gson().fromJson(it, BatchOperResult::class.java)
                    // Only the result's message is shown; no other field of the response is
                    // inspected.
                    Utils.myToast(batchOperResult.message)
                    ActivityMgr.finishExcept(MainNewActivity::class)
                    val intent = Intent(this@StoreOrderActivity, BatchListActivity::class.java)
                    // BatchListActivity receives the "type" extra as the string "2".
                    intent.putExtra("type", "2")
                    startActivity(intent)
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@StoreOrderActivity, it)
                    // On error code 502 a refresh event is posted, and onEvent reloads
                    // page 1 of this list.
                    if (it.errorCode == 502) {
                        EventBus.getDefault()
                            .post(EventBusModel(Utils.REFRESH_STORE_ORDER, true))
                    }
                }
            }
        }
    }
}
