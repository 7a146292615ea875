/*
 * Loads batch lists from one of three server endpoints, chosen by the "type" extra and filtered by
 * a date range, and opens a follow-up screen for the tapped batch. initWidgets reads the type,
 * builds the adapter with its click routing, and sets a default range from two days back to one
 * day ahead. onResume, pull-to-refresh, a REFRESH_PURCHASE_SORT event and confirming the date
 * picker all run the same dispatch on type. Each loader sends the shared startTime/endTime,
 * refills batchBeans in place and notifies the adapter. A type other than "1", "2" or "5" loads
 * nothing, and taps on its rows do nothing.
 */
package com.ralralor.warehouse

import android.content.Context
import android.content.Intent
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.adapter.BatchAdapter
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.batch.Batch
import com.ralralor.warehouse.http.batch.BatchRequest
import com.ralralor.warehouse.http.batch.BatchResult
import com.ralralor.warehouse.utils.Utils
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BatchListActivity : CfzBaseActivity() {

    /**
     * Assigned in initWidgets. Every loader calls notifyDataSetChanged on it, so no loader may run
     * before initWidgets.
     */
    lateinit var batchAdapter: BatchAdapter

    /**
     * Last range confirmed in the picker, kept as the picker returns it (UTC-midnight millis). It
     * is null until the picker first opens; from then on, reopening the picker shows the previous
     * range.
     */
    var selection: Pair<Long, Long>? = null
    /**
     * Formats in the device's default time zone into the yyyy-MM-dd strings sent as
     * startTime/endTime. Locale.US keeps the digits ASCII whatever the device language.
     */
    val simpleFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * Shared by all three loaders. Set in initWidgets, and replaced whenever a picker selection is
     * confirmed.
     */
    private var startTime = ""
    private var endTime = ""
    /**
     * The list object passed to BatchAdapter. The loaders clear and refill this same object, and
     * never swap in a new one.
     */
    var batchBeans = ArrayList<Batch>()
    /**
     * Selects the endpoint and the follow-up screen. "1", "2" and "5" are the handled values, and
     * initWidgets overwrites the default.
     */
    var type = "1"

    private fun initTitle() {
        click(findViewById<ImageView>(R.id.ivBack))
        findViewById<TextView>(R.id.tvTitle).text = "批次列表"
    }


    override fun bindLayout(): Int {
        return R.layout.activity_batch_list
    }


    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // A missing extra gives null, and toString() turns it into the text "null", which matches
        // no branch.
        type = intent.getStringExtra("type").toString()
        Log.e("type", type)
        // The click lambda receives the tapped Batch and passes it as "batch" to the screen for
        // the current type. Only type "5" also passes an int "type" of 1. The type is given to the
        // adapter as well.
        batchAdapter = BatchAdapter(this, batchBeans, {
            Log.e("Batch", it.batchName)
            when (type) {
                "1" -> {
                    Log.e("批次", "门店采购单")
                    val intent = Intent(this@BatchListActivity, StoreOrderActivity::class.java)
                    intent.putExtra("batch", it)
                    startActivity(intent)
                }
                "2" -> {
                    Log.e("批次", "采购分配")
                    val intent = Intent(this@BatchListActivity, PurchaseSortActivity::class.java)
                    intent.putExtra("batch", it)
                    startActivity(intent)

                }
                "5" -> {
                    Log.e("批次", "订单分拣")
                    val intent = Intent(this@BatchListActivity, OrderSortActivity::class.java)
                    intent.putExtra("type", 1)
                    intent.putExtra("batch", it)
                    startActivity(intent)

                }
                else -> {

                }
            }
        }, type)
        findViewById<RecyclerView>(R.id.rvOrder).adapter = batchAdapter
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvOrder).layoutManager = layoutManager

        // Default range: now minus 172,800,000 ms (2 days) to now plus 86,400,000 ms (1 day).
        // These Int products fit below Int.MAX_VALUE. Seen from day D, the range shows as D-2 to
        // D+1.
        var cld = Calendar.getInstance()
        val start = cld.getTimeInMillis()-1000 * 60 * 60 * 24 *2
        val end = cld.getTimeInMillis()+1000 * 60 * 60 * 24
        startTime = simpleFormat.format(start)
        endTime = simpleFormat.format(end)

        findViewById<TextView>(R.id.tvDate).text = startTime+"至"+ endTime
        // Pull-to-refresh reloads the current type's list, then marks no more data so loading more
        // stays off.
        findViewById<SmartRefreshLayout>(R.id.refreshBatch).setOnRefreshListener(
            {
                when (type) {
                    "1" -> {
                        shopBatchList()
                    }
                    "2" -> {
                        purchaseBatchList()
                    }
                    "5" -> {
                        sortingBatchList()
                    }
                    else -> {

                    }
                }
                findViewById<SmartRefreshLayout>(R.id.refreshBatch).setNoMoreData(true)
            })
        findViewById<SmartRefreshLayout>(R.id.refreshBatch).setNoMoreData(true)
        // Registration is needed for onEvent to receive posts.
        registerEventBus()
    }
    /**
     * Runs on the main thread and reloads the current list when a REFRESH_PURCHASE_SORT event is
     * posted. Any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventBusModel) {
        when(msg.action) {
            Utils.REFRESH_PURCHASE_SORT -> {
               when (type) {
                    "1" -> {
                        shopBatchList()
                    }
                    "2" -> {
                        purchaseBatchList()
                    }
                    "5" -> {
                        sortingBatchList()
                    }
                    else -> {

                    }
                }
            }
        }
    }
    override fun initData() {
        super.initData()

    }
    /**
     * Reloads each time the screen returns to the foreground, for example coming back from a batch
     * screen, so the list shows any changes.
     */
    override fun onResume() {
        super.onResume()
        when (type) {
            "1" -> {
                shopBatchList()
            }
            "2" -> {
                purchaseBatchList()
            }
            "5" -> {
                sortingBatchList()
            }
            else -> {

            }
        }
    }

    /**
     * Only the date text is registered here. The back icon is registered in initTitle, and
     * onWidgetsClick handles both.
     */
    override fun setListener() {
        super.setListener()
        click(findViewById<TextView>(R.id.tvDate))
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.tvDate-> {
                // initialize and create method return Material DateRangePicker
                val builder = MaterialDatePicker.Builder.dateRangePicker()
                builder.setTheme(getTheme(this, R.attr.materialCalendarTheme))
                // create constraints builder object
                val constraintsBuilder = CalendarConstraints.Builder()
                val cld = Calendar.getInstance()
                // The picker counts days in UTC: the local offset is added so it shows the local days.
                val start = cld.getTimeInMillis()-1000 * 60 * 60 * 24 *2 + TimeZone.getDefault().getOffset(cld.getTimeInMillis())
                val end = cld.getTimeInMillis()+1000 * 60 * 60 * 24 + TimeZone.getDefault().getOffset(cld.getTimeInMillis())

                // Only days on or before the shifted end are valid. With that end one day past the
                // local now, days after tomorrow cannot be picked.
                constraintsBuilder.setValidator(DateValidatorPointBackward.before(end))
                builder.setCalendarConstraints(constraintsBuilder.build())
                builder.setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)

                // The computed default is used only for the first opening. After that, the last
                // confirmed range is kept.
                if (selection == null) {
                    selection = Pair.create(start,end)
                }
                builder.setSelection(selection)
                // set title
                builder.setTitleText("请选择查询日期范围")
                // build picker object
                val picker = builder.build()
                picker.show(this.supportFragmentManager, picker.toString())
                // add positive button listener
                picker.addOnPositiveButtonClickListener(
                    MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> {
                        // The picker returns each day as its UTC midnight. Adding the negated
                        // local offset turns that into local midnight, so simpleFormat prints the
                        // same calendar day. At UTC+8 the offset is -28,800,000: day X 00:00 UTC
                        // becomes X-1 16:00 UTC, which is X 00:00 local.
                        val offset: Int = TimeZone.getDefault().getOffset(Date().time) * -1
                        var startDate: Date? =  it.first?.let { it + offset }?.let( ::Date)
                        var endDate: Date? =  it.second?.let { it + offset }?.let( ::Date)
                        startTime = simpleFormat.format(startDate)
                        endTime = simpleFormat.format(endDate)
                        // Stores the unshifted values, because setSelection expects picker-style
                        // UTC millis.
                        selection = Pair.create(it.first, it.second)
                        findViewById<TextView>(R.id.tvDate).text = startTime+"至"+ endTime
                        when (type) {
                            "1" -> {
                                shopBatchList()
                            }
                            "2" -> {
                                purchaseBatchList()
                            }
                            "5" -> {
                                sortingBatchList()
                            }
                            else -> {

                            }
                        }
                    })
            }

            // Back icon registered in initTitle.
            R.id.ivBack -> {
                finish()

            }
        }
    }

    /**
     * Resolves the attribute through the activity theme, following references, so data holds the
     * resolved theme resource. An attribute missing from the theme throws with the resource's name
     * instead of returning an unusable value.
     */
    private fun getTheme(context: Context, attributeResId: Int): Int {
        val typedValue = TypedValue()
        if (!context.theme.resolveAttribute(attributeResId, typedValue, true)) {
            throw IllegalArgumentException(context.resources.getResourceName(attributeResId))
        }
        return typedValue.data
    }

    /**
     * Only this loader shows and dismisses the loading dialog. The request parameters go both into
     * the GET URL and into body. On success it ends the refresh, parses the JSON with Gson,
     * refills batchBeans and switches between the list and the empty view. On failure it ends the
     * refresh and hands the error to HttpUtil.errorLogic.
     */
    private fun shopBatchList() {
         // 门店批次列表
        showLoadingDialog(true, "加载中...")
        Log.e("批次列表", "门店采购单")
        val request = BatchRequest()
        request.startTime = startTime
        request.endTime = endTime

        http {
            url = HttpUtil.appendUrl(ServiceUrl.shopBatchListUrl,request.getParameters())
            httpType = HttpType.GET
            body = request.getParameters()
            success {
                // The reply can arrive after the activity begins finishing. View and dialog calls
                // are then skipped.
                if (!this@BatchListActivity.isFinishing) {
                    // 关闭进度条
                    dismissLoadingDialog()
                    // 结束刷新
                    findViewById<SmartRefreshLayout>(R.id.refreshBatch).finishRefresh()
                    val baseResult = Gson().fromJson(it, BatchResult::class.java)
                    batchBeans.clear()
                    // A null result leaves the list empty, so the empty view is shown.
                    baseResult.result?.let{
                        batchBeans.addAll(it)
                    }
                    // Exactly one of the list and the empty layout is visible after each load.
                    if (batchBeans.size > 0) {
                        findViewById<RecyclerView>(R.id.rvOrder).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llNothing).visibility = View.GONE
                    } else {
                        findViewById<RecyclerView>(R.id.rvOrder).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llNothing).visibility = View.VISIBLE
                    }
                    batchAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (!this@BatchListActivity.isFinishing) {
                    // 关闭进度条
                    dismissLoadingDialog()
                    // 结束刷新
                    findViewById<SmartRefreshLayout>(R.id.refreshBatch).finishRefresh()
                    HttpUtil.errorLogic(this@BatchListActivity,it)
                }
            }
        }
    }

    /**
     * Same flow as shopBatchList, on the purchase endpoint, without the loading dialog.
     */
    private fun purchaseBatchList() {
        // 采购分配
        Log.e("批次列表", "采购分配")
        val request = BatchRequest()
        request.startTime = startTime
        request.endTime = endTime

        http {
            url = HttpUtil.appendUrl(ServiceUrl.purchaseBatchListUrl,request.getParameters())
            httpType = HttpType.GET
            body = request.getParameters()
            success {
                // Skips all view updates once the activity is finishing.
                if (!this@BatchListActivity.isFinishing) {
                    // 结束刷新
                    findViewById<SmartRefreshLayout>(R.id.refreshBatch).finishRefresh()
                    val baseResult = Gson().fromJson(it, BatchResult::class.java)
                    batchBeans.clear()
                    // A null result leaves batchBeans empty, so the empty view is shown.
                    baseResult.result?.let{
                        batchBeans.addAll(it)
                    }
                    if (batchBeans.size > 0) {
                        findViewById<RecyclerView>(R.id.rvOrder).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llNothing).visibility = View.GONE
                    } else {
                        findViewById<RecyclerView>(R.id.rvOrder).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llNothing).visibility = View.VISIBLE
                    }
                    batchAdapter.notifyDataSetChanged()
                }
            }
            // Ends the refresh so the pull indicator does not stay spinning after an error.
            fail {
                if (!this@BatchListActivity.isFinishing) {
                    // 结束刷新
                    findViewById<SmartRefreshLayout>(R.id.refreshBatch).finishRefresh()
                    HttpUtil.errorLogic(this@BatchListActivity,it)
                }
            }
        }
    }

    /**
     * Same flow as purchaseBatchList, on the sorting endpoint.
     */
    private fun sortingBatchList() {
        // 订单分拣
        Log.e("批次列表", "订单分拣")
        val request = BatchRequest()
        request.startTime = startTime
        request.endTime = endTime

        http {
            url = HttpUtil.appendUrl(ServiceUrl.sortingBatchListUrl,request.getParameters())
            httpType = HttpType.GET
            body = request.getParameters()
            success {
                if (!this@BatchListActivity.isFinishing) {
                    // 结束刷新
                    findViewById<SmartRefreshLayout>(R.id.refreshBatch).finishRefresh()
                    // Each successful load replaces the whole list, with no paging or merging.
                    val baseResult = Gson().fromJson(it, BatchResult::class.java)
                    batchBeans.clear()
                    baseResult.result?.let{
                        batchBeans.addAll(it)
                    }
                    if (batchBeans.size > 0) {
                        findViewById<RecyclerView>(R.id.rvOrder).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llNothing).visibility = View.GONE
                    } else {
                        findViewById<RecyclerView>(R.id.rvOrder).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llNothing).visibility = View.VISIBLE
                    }
                    batchAdapter.notifyDataSetChanged()
                }
            }
            // Failure leaves the previously loaded batches on screen, because batchBeans is
            // untouched.
            fail {
                if (!this@BatchListActivity.isFinishing) {
                    // 结束刷新
                    findViewById<SmartRefreshLayout>(R.id.refreshBatch).finishRefresh()
                    HttpUtil.errorLogic(this@BatchListActivity,it)
                }
            }
        }
    }
}
