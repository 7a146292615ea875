/*
 * Shows the warehouse stock-in difference records as a paged list with pull-to-refresh and
 * load-more. initWidgets gives the adapter the shared orderBeans list and registers refresh and
 * load-more listeners, which set pageIndex before calling inStockDifferList. initData runs the
 * first load. On success, the list is cleared only for page 1, then the new records are appended,
 * pageTotal is updated, and the no-more-data flag and empty view are set before the adapter is
 * notified.
 */
package com.ralralor.warehouse

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.adapter.WarehouseDifferenceAdapter
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.warehouse.GetStockDifferRequest
import com.ralralor.warehouse.http.warehouse.GetStockDifferResult
import com.ralralor.warehouse.http.warehouse.GetStockRecord
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_warehouse_difference.*

/**
 * 仓库-入库-入库差异.
 */
class WarehouseDifferenceActivity : CfzBaseActivity() {

    lateinit var goodsDifferentAdapter: WarehouseDifferenceAdapter
    // The adapter holds this same list instance. It is only changed in place, never reassigned, so
    // notifyDataSetChanged shows its current contents.
    var orderBeans = ArrayList<GetStockRecord>()
    var pageIndex = 1
    val pageSize = 10
    // Total record count reported by the server. Comparing it with orderBeans.size tells whether
    // another page exists: total 25 with 20 loaded allows a load of page 3.
    var pageTotal = 0

    /**
     * 设置标题.
     *
     */
    private fun initTitle() {
        tvTitle.text = "入库差异"

        click(ivBack)
    }

    override fun initWidgets() {
        super.initWidgets()

        initTitle()

        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL

        rvWarehouseDifference.layoutManager = manager
        rvWarehouseDifference.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this, 15)))

        goodsDifferentAdapter = WarehouseDifferenceAdapter(this, orderBeans)
        rvWarehouseDifference.adapter = goodsDifferentAdapter

        refreshDiffer.setOnRefreshListener {
            // Returning to page 1 makes the success callback clear the old rows instead of
            // appending to them.
            pageIndex = 1
            inStockDifferList()
        }

        refreshDiffer.setOnLoadMoreListener {
            // When every record is already loaded, pageIndex stays the same and no request is
            // sent.
            if (pageTotal > orderBeans.size) {
                pageIndex++
                inStockDifferList()
            }
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_warehouse_difference
    }

    override fun initData() {
        super.initData()

        inStockDifferList()
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)

        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    private fun inStockDifferList() {
        showLoadingDialog(true, "加载中...")

        val goodsDifferRequest = GetStockDifferRequest()
        goodsDifferRequest.pageNo = pageIndex
        goodsDifferRequest.pageSize = pageSize


        http {
            url = HttpUtil.appendUrl(ServiceUrl.inStockDifferListUrl, goodsDifferRequest.parameters)
            httpType = HttpType.GET
            body = goodsDifferRequest.parameters
            success {
                // The response can arrive after the activity starts finishing, so the views are
                // left untouched in that case.
                if (!isFinishing) {
                    dismissLoadingDialog()
                    val differResult =
                        Gson().fromJson(it, GetStockDifferResult::class.java)
                    // Page 1 means a first load or a refresh. It ends the refresh animation and
                    // replaces the list, while later pages end load-more and append.
                    if (pageIndex == 1) {
                        refreshDiffer.finishRefresh()
                        orderBeans.clear()
                    } else {
                        refreshDiffer.finishLoadMore()
                    }

                    // A null result leaves pageTotal at its previous value.
                    if (differResult.result != null) {
                        pageTotal = differResult.result!!.total
                        if (differResult.result!!.records != null) {
                            orderBeans.addAll(differResult.result!!.records!!)
                        }
                    }

                    // With total 10 and 10 rows loaded, this sets no-more-data, so further
                    // load-more gestures stop.
                    if (pageTotal > orderBeans.size) {
                        refreshDiffer.setNoMoreData(false)
                    } else {
                        refreshDiffer.setNoMoreData(true)
                    }

                    if (orderBeans.size > 0) {
                        rvWarehouseDifference.visibility = View.VISIBLE
                        llNothing.visibility = View.GONE
                    } else {
                        rvWarehouseDifference.visibility = View.GONE
                        llNothing.visibility = View.VISIBLE
                    }
                    goodsDifferentAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    // pageIndex takes whatever finishFailedLoad returns, and the next refresh or
                    // load-more starts from that value.
                    pageIndex = refreshDiffer.finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(this@WarehouseDifferenceActivity, it)
                }
            }
        }
    }
}
