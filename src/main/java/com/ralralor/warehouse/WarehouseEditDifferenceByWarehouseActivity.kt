/*
 * Screen for adjusting received quantities on a purchase order: it loads the order's goods by id,
 * lets the user type a real count per item, and posts those counts back. initWidgets reads the
 * order id and gives the adapter goodsBeans, the same list instance that getStockDetail later
 * refills in place, so the adapter shows new rows after notifyDataSetChanged. The adapter reports
 * each edit through changeRealNum, which writes into those beans. The submit button checks that
 * every count is filled and asks for confirmation, then inStockDiffer sends the counts, posts a
 * refresh event and closes.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.adapter.GoodsEditDifferentAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.dialog.OkAndCancelDialog
import com.ralralor.warehouse.http.FailureBean
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.buystock.PurchaseDetailRequest
import com.ralralor.warehouse.http.buystock.PurchaseDetailResult
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.warehouse.GoodsEditBean
import com.ralralor.warehouse.http.warehouse.InStockDifferBean
import com.ralralor.warehouse.http.warehouse.InStockDifferByWarehouseRequest
import com.ralralor.warehouse.http.warehouse.InStockDifferResult
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus

class WarehouseEditDifferenceByWarehouseActivity : CfzBaseActivity(), GoodsEditDifferentAdapter.OnItemEdit {
    /**
     * Assigned in initWidgets; getStockDetail's success callback calls notifyDataSetChanged on it,
     * so it must be set before that response arrives.
     */
    lateinit var goodsEditDifferenceAdapter: GoodsEditDifferentAdapter
    /**
     * Order id taken from the launching intent; it is sent as the id of both the detail request
     * and the difference request.
     */
    var orderId: String = ""
    /**
     * Shared with the adapter as the same instance: filled by getStockDetail, edited by
     * changeRealNum, and read by the submit check and by inStockDiffer.
     */
    var goodsBeans = ArrayList<GoodsEditBean>()

    /**
     * @Description 初始化标题
     */
    private fun initTitle() {
        // onWidgetsClick finishes the screen when the view with this id is clicked.
        click(findViewById<ImageView>(R.id.ivBack))
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "差异调整"
    }

    /**
     * @Description 初始化组件
     */
    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // If the "id" extra is absent, Kotlin's toString() on null yields the text "null", and
        // that text is what gets sent as the order id.
        orderId = intent.getStringExtra("id").toString()

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rvGoods).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvGoods).addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this, 10)))
        // The adapter receives goodsBeans itself, so later clear and add calls on that list are
        // what it displays.
        goodsEditDifferenceAdapter = GoodsEditDifferentAdapter(this, goodsBeans)
        findViewById<RecyclerView>(R.id.rvGoods).adapter = goodsEditDifferenceAdapter
    }

    /**
     * @Description 获取数据
     */
    override fun initData() {
        super.initData()
        getStockDetail()
    }

    /**
     * @Description 设置监听
     */
    override fun setListener() {
        super.setListener()
        click(findViewById<Button>(R.id.btnWareHouse))
    }

    /**
     * @Description 点击事件
     */
    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.btnWareHouse -> {
                for (bean in goodsBeans) {
                    // Stops at the first item whose count is an empty string: its name is shown in
                    // a toast and no dialog opens.
                    if (bean.goodsRealNum == "") {
                        Utils.myToast(bean.goodsName + "的数量不能为空")
                        return
                    }
                }
                // Only the "ok" answer submits; "no" does nothing and leaves the screen open.
                val dialog = OkAndCancelDialog(this,"是否提交本次差异调整？"){
                    when(it){
                        "ok" -> inStockDiffer()
                        "no" -> {}
                    }
                }
                dialog.show()
            }
        }
    }

    /**
     * @Description 修改数据
     */
    override fun changeRealNum(id: String, num: String) {
        // Every bean whose goodsId equals id gets the new text, so duplicate ids are all updated;
        // the log line runs for every bean, matched or not.
        for (bean in goodsBeans) {
            if (id == bean.goodsId) {
                bean.goodsRealNum = num
            }
            Log.e("统计", bean.goodsName + "-----" + bean.goodsRealNum)
        }
    }

    /**
     * @Description 获取订货单详情
     */
    private fun getStockDetail() {

        Log.e("仓库入库", "订单详情")
        val request = PurchaseDetailRequest()
        request.id = orderId
        http {
            // For this GET the parameters are appended to the URL; they are also passed as the
            // body.
            url = HttpUtil.appendUrl(ServiceUrl.buyStockDetailUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            // Responses that arrive once the screen is finishing are ignored, so neither the list
            // nor the adapter is touched then.
            success { it: String ->
                if (!isFinishing) {
                    val result: PurchaseDetailResult = Gson().fromJson(it, PurchaseDetailResult::class.java)
                    // A null result leaves the current list unchanged; otherwise the list is
                    // cleared before detailList is checked, so a null detailList leaves it empty.
                    result.result?.let { re ->
                        goodsBeans.clear()
                        re.detailList?.let { list ->
                            list.forEach { bean ->
                                val goodsEditBean = GoodsEditBean()
                                goodsEditBean.apply {
                                    goodsId = bean.id.toString()
                                    goodsName = bean.goodsName
                                    goodsImg = bean.goodsImg
                                    goodsUnit = bean.unit
                                    // A null buyNum shows as an empty string; otherwise
                                    // stripTrailingZeros then toPlainString prints it without
                                    // trailing zeros or exponent, e.g. 12.50 becomes "12.5" and
                                    // 5.000 becomes "5".
                                    if (null == bean.buyNum) {
                                        goodsNum = ""
                                    } else {
                                        goodsNum = bean.buyNum.stripTrailingZeros().toPlainString()
                                    }
                                }
                                goodsBeans.add(goodsEditBean)
                            }
                            // Called once after all rows are mapped rather than per row.
                            goodsEditDifferenceAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
                // Errors go to HttpUtil.errorLogic unless the screen is already finishing.
                fail { it: FailureBean ->
                    if (isFinishing) return@fail
                    HttpUtil.errorLogic(this@WarehouseEditDifferenceByWarehouseActivity, it)
                }
        }
    }

    /**
     * @Description 差异调整
     */
    private fun inStockDiffer() {
        val request = InStockDifferByWarehouseRequest()
        request.id = orderId
        // Each row becomes one entry pairing goodsId with the typed count, in list order, with the
        // count sent as the entered text.
        val goodsList: ArrayList<InStockDifferBean> = ArrayList()
        for (bean in goodsBeans) {
            val inStockDifferBean = InStockDifferBean()
            inStockDifferBean.id = bean.goodsId
            inStockDifferBean.realNum = bean.goodsRealNum
            goodsList.add(inStockDifferBean)
        }
        request.goodsList = goodsList
        http {
            // POST; unlike the detail call, the parameters go only in the body.
            url = ServiceUrl.buyStockInStockDifferUrl
            httpType = HttpType.POST
            body = request.parameters
            success { it: String ->
                if (isFinishing) return@success
                val result: InStockDifferResult = Gson().fromJson(it, InStockDifferResult::class.java)
                Utils.myToast(result.message)
                // Posts REFRESH_WAREHOUSE_SORT with true on the default EventBus before finishing,
                // for any subscriber of that key.
                EventBus.getDefault().post(EventBusModel(Utils.REFRESH_WAREHOUSE_SORT, true))
                finish()
            }
            fail { it: FailureBean ->
                if (isFinishing) return@fail
                HttpUtil.errorLogic(this@WarehouseEditDifferenceByWarehouseActivity, it)
                when (it.errorCode) {
                    // After errorLogic runs, errorCode 502 is handled like success: the same
                    // refresh event is posted and the screen closes; any other code keeps the
                    // screen open.
                    502 -> {
                        EventBus.getDefault().post(EventBusModel(Utils.REFRESH_WAREHOUSE_SORT, true))
                        finish()
                    }
                }
            }
        }
    }

    /**
     * @Description 返回布局
     */
    override fun bindLayout(): Int {
        // The layout must contain ivBack, tvTitle, rvGoods and btnWareHouse, since this class
        // looks them up by id.
        return R.layout.activity_warehouse_edit_difference
    }
}
