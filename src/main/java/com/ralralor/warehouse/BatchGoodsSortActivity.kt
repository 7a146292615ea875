/*
 * Loads one sorting order's goods detail, lets the user enter a sort quantity for each store row,
 * saves those entries to the server as a cache, and submits them as the final sort. initWidgets
 * reads the order id and attaches the list adapter to storeBeans, and initData then fetches the
 * detail, which fills the header views and appends rows to storeBeans. Whenever entries are sent,
 * editGoodsBeans is first rebuilt from storeBeans: the clear action and the SAVE_CACHE event copy
 * every row and call getSortingOrderDetailCache, while the finish button keeps only rows with a
 * sort number, confirms, and calls sortingOk. A successful submit, or an error code of 502 or 503,
 * posts an EventBus message and closes the screen.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralralor.warehouse.adapter.BatchStoreSortAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.OkAndCancelDialog
import com.ralralor.warehouse.dialog.OrderSortDialog
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.sort.PurchaseShopGoodsEntity
import com.ralralor.warehouse.http.sort.SortCacheRequest
import com.ralralor.warehouse.http.sort.SortOkRequest
import com.ralralor.warehouse.http.sort.SortOkResult
import com.ralralor.warehouse.http.store.SortingOrderDetailRequest
import com.ralralor.warehouse.http.store.SortingSort
import com.ralralor.warehouse.http.store.SortingSortDetailResult
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal

//批量商品分拣
class BatchGoodsSortActivity : CfzBaseActivity() {
    /**
     * Nullable only until initWidgets creates it, so the calls on it use safe calls.
     */
    var storeSortAdapter: BatchStoreSortAdapter? = null
    /**
     * Working list that is rebuilt from storeBeans before each upload and holds the same row
     * objects, not copies. For a cache upload it holds every row; for a submit it holds only rows
     * whose sortNum is non-empty.
     */
    var editGoodsBeans = ArrayList<SortingSort.PurchaseInfoVoListBean>()
    /**
     * Order id used by the detail, cache and submit requests.
     */
    var id = ""

    /**
     * Rows shown in the list. It is handed to the adapter at construction, and shopPurchaseDetail
     * appends to it with addAll rather than assigning a new list.
     */
    var storeBeans = ArrayList<SortingSort.PurchaseInfoVoListBean>()
    override fun bindLayout(): Int = R.layout.activity_batch_goods_sort

    override fun initWidgets() {
        super.initWidgets()
        click(findViewById(R.id.ivBack))
        click(findViewById(R.id.btnSortOver))
        click(findViewById(R.id.tvDelete))
        findViewById<TextView>(R.id.tvTitle).text = "确认分拣"
        findViewById<TextView>(R.id.tvDelete).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvDelete).text = "置空"

        // getStringExtra returns a nullable String, and the template turns a missing extra into
        // the text "null" rather than null.
        id = "${intent.getStringExtra("id")}"
        //商品列表
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvStores).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvStores).addItemDecoration(
            SpaceItemDecorationPurchase(
                Utils.dip2px(
                    this@BatchGoodsSortActivity,
                    10
                )
            )
        )
        storeSortAdapter =
            BatchStoreSortAdapter(this@BatchGoodsSortActivity, storeBeans)
        findViewById<RecyclerView>(R.id.rvStores).adapter = storeSortAdapter

        // Registration lets onEvent receive SAVE_CACHE messages.
        registerEventBus()
    }

    override fun initData() {
        super.initData()
        shopPurchaseDetail(id)
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.tvDelete -> {
                OkAndCancelDialog(
                    this@BatchGoodsSortActivity,
                    "是否清空全部分拣数据"
                ) {
                    when (it) {
                        "ok" -> {
                            // Clearing blanks sortNum and numberCache on every row and redraws the
                            // list. It then copies all rows into editGoodsBeans and uploads the
                            // cache so the server copy is emptied too. For example, three rows
                            // produce three cache entries whose value is "". With no rows, nothing
                            // is uploaded.
                            editGoodsBeans.clear()
                            if (storeBeans.size > 0) {
                                for (m in storeBeans) {
                                    m.sortNum = ""
                                    m.numberCache = ""
                                    Log.e("商品分拣信息", m.shopName + "---" + m.sortNum)
                                }
                            }
                            storeSortAdapter?.notifyDataSetChanged()
                            editGoodsBeans.clear()
                            if (storeBeans.size > 0) {
                                for (m in storeBeans) {
                                    editGoodsBeans.add(m)
                                    Log.e("商品分拣信息", m.shopName + "---" + m.sortNum)
                                }
                                getSortingOrderDetailCache()
                            }
                        }
                    }

                }.show()
            }
            R.id.ivBack -> {
                OkAndCancelDialog(
                    this@BatchGoodsSortActivity,
                    "确定返回吗"
                ) {
                    when (it) {
                        "ok" -> finish()
                    }
                }.show()
            }
            R.id.btnSortOver -> {
                // Example: with 5 store rows of which 2 have a sort number, the dialog gets 2 and
                // 5, and "ok" submits just those 2 rows. If no row is filled, a toast is shown
                // instead of the dialog.
                if (storeBeans.size > 0) {

                    editGoodsBeans.clear()
                    for (m in storeBeans) {
                        if (!m.sortNum.isNullOrEmpty()) {
                            editGoodsBeans.add(m)
                        }
                        Log.e("商品分拣信息", m.shopName + "---" + m.sortNum)
                    }
                    if (editGoodsBeans.size > 0) {
                        OrderSortDialog(
                            this@BatchGoodsSortActivity,
                            editGoodsBeans.size,
                            storeBeans.size,
                            2
                        ) {
                            when (it) {
                                "no" -> {
                                }
                                "ok" -> sortingOk()
                                else -> {
                                }
                            }
                        }.show()
                    } else {
                        Utils.myToast("分拣数不能为空")
                    }
                } else {
                    Utils.myToast("没有可分拣商品")
                }

            }


        }
    }

    /**
     * The request parameters are appended to the URL for the GET and are also set as the body. If
     * the parsed result is null, the loading dialog is dismissed and nothing is filled in.
     */
    private fun shopPurchaseDetail(goodsId: String) {
        //加载中
        showLoadingDialog(true, "加载中...")
        val req = SortingOrderDetailRequest()
        req.id = goodsId
        http {
            url = HttpUtil.appendUrl(
                ServiceUrl.getKindSortingOrderDetail,
                req.parameters
            )
            httpType = HttpType.GET
            body = req.parameters
            success {
                // The isFinishing check stops a late response from touching views after the screen
                // has started closing.
                if (!this@BatchGoodsSortActivity.isFinishing) {
                    dismissLoadingDialog()
                    Log.e("分拣订单详情", it)
                    val rs: SortingSortDetailResult =
                        Gson().fromJson(it, SortingSortDetailResult::class.java)
                    val result = rs.result
                    if (result != null) {
                        if (!Utils.activityIsDestroy(this@BatchGoodsSortActivity)) {
                            //商品图片
                            Glide.with(this@BatchGoodsSortActivity)
                                .load(Utils.imageUrl + result.image)
                                .placeholder(R.mipmap.icon_default_img)
                                .into(
                                    findViewById<ImageView>(R.id.ivGoods)
                                )
                        }
                        //商品名称
                        findViewById<TextView>(R.id.tvGoodsName).text = result.goodsName
                        // 商品订单数
                        val goodsNum = BigDecimal.valueOf(result.allGoodsNum.toDouble())
                            .stripTrailingZeros().toPlainString()
                        // allGoodsNum goes through Double into BigDecimal, and stripTrailingZeros
                        // plus toPlainString drop redundant zeros. For example, 12.50 becomes
                        // "12.5" and 20.0 becomes "20"; the unit is then appended.
                        findViewById<TextView>(R.id.tvGoodsNum).text = goodsNum + result.unit
                        //本店库存数
                        findViewById<TextView>(R.id.tvStockNum).text =
                            result.goodsStock.stripTrailingZeros().toPlainString() + result.unit
                        //剩余分拣数
                        findViewById<TextView>(R.id.tvGoodsSurplusNum).text =
                            result.leftSortNum.stripTrailingZeros().toPlainString() +
                                    result.unit

                        // This is the only place rows are added, and it runs once from initData. A
                        // second call would append the rows again as duplicates.
                        storeBeans.addAll(result.purchaseInfoVoList)

                        // Passes the goods unit to the adapter before the redraw so the rows can
                        // use it.
                        storeSortAdapter?.unit1 = result.unit
                        storeSortAdapter?.notifyDataSetChanged()

                    }
                }
            }
            fail {
                if (!this@BatchGoodsSortActivity.isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(
                        this@BatchGoodsSortActivity,
                        it
                    )

                }
            }
        }
    }


    /**
     * Sends each row in editGoodsBeans, which the finish button has already filtered to filled
     * rows, as an entity with its id, type and sortNum in one POST.
     */
    private fun sortingOk() {
        //加载中
        showLoadingDialog(false, "加载中...")
        val req = SortOkRequest()
        req.id = id
        //分拣商品列表
        val mList = ArrayList<PurchaseShopGoodsEntity>()
        for (i in editGoodsBeans.indices) {
            val m = PurchaseShopGoodsEntity()
            m.id = editGoodsBeans[i].id
            m.type = editGoodsBeans[i].type
            m.sortNum = editGoodsBeans[i].sortNum
            mList.add(m)
        }
        req.purchaseInfoVoList = mList

        http {
            url = ServiceUrl.sortingKindOk
            httpType = HttpType.POST
            body = req.parameters
            success {
                if (!this@BatchGoodsSortActivity.isFinishing) {
                    dismissLoadingDialog()
                    val rs: SortOkResult =
                        Gson().fromJson(it, SortOkResult::class.java)
                    Utils.myToast(rs.message)
                    //刷新列表
                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_SORT_SORT, true))
                    finish()

                }
            }
            fail {
                if (!this@BatchGoodsSortActivity.isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(
                        this@BatchGoodsSortActivity,
                        it
                    )
                    // After errorLogic has reported the error, code 502 is handled like a success:
                    // the list is refreshed and the screen closes. Code 503 posts FINISH and
                    // closes instead. Any other code leaves the screen open so the user can retry.
                    if (it.errorCode == 502) {
                        //刷新列表
                        EventBus.getDefault().post(EventBusModel(Utils.REFRESH_SORT_SORT, true))
                        finish()
                    }
                    if (it.errorCode == 503) {
                        EventBus.getDefault().post(EventBusModel(Utils.FINISH, true))
                        finish()
                    }
                }
            }
        }
    }


    /**
     * Back is acted on only for ACTION_DOWN, so a single press opens one confirmation. The method
     * returns true for every key code, so no key event reaches the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                OkAndCancelDialog(
                    this@BatchGoodsSortActivity,
                    "确定返回吗"
                ) {
                    when (it) {
                        "ok" -> finish()
                    }
                }.show()
            }
        }
        return true
    }

    /**
     * Runs on the main thread, so it can safely read the same storeBeans rows that the adapter
     * edits. SAVE_CACHE uploads all current rows, the same way the clear action does after
     * blanking them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        when (msg.action) {
            Utils.SAVE_CACHE -> {
                editGoodsBeans.clear()
                if (storeBeans.size > 0) {
                    for (m in storeBeans) {
                        editGoodsBeans.add(m)
                        Log.e("商品分拣信息", m.shopName + "---" + m.sortNum)
                    }
                    getSortingOrderDetailCache()
                }
            }
        }
    }

    /**
     * Uploads the current entries as a cache with no loading dialog. A success response is
     * ignored, and a failure is only reported through errorLogic.
     */
    private fun getSortingOrderDetailCache() {

        val req = SortCacheRequest()
        req.id = id//订单ID
        Log.e("id",id)
        val lists = ArrayList<PurchaseShopGoodsEntity>()
        for (i in editGoodsBeans.indices) {
            val entity = PurchaseShopGoodsEntity()
            entity.id = editGoodsBeans[i].id
            // A null or empty sortNum is sent as "", so every row still produces an entry. A
            // cleared row is therefore uploaded as empty rather than left out.
            entity.value = if (editGoodsBeans[i].sortNum.isNullOrEmpty()) ""
            else editGoodsBeans[i].sortNum
            lists.add(entity)
        }
        req.lists = lists
        Log.e("传参：",req.parameters.toString())
        http {
            url = ServiceUrl.getSortingOrderDetailCache
            httpType = HttpType.POST
            body = req.parameters
            success {
                if (!this@BatchGoodsSortActivity.isFinishing) {
                }
            }
            fail {
                if (!this@BatchGoodsSortActivity.isFinishing) {
                    HttpUtil.errorLogic(
                        this@BatchGoodsSortActivity,
                        it
                    )
                }
            }
        }
    }
}
