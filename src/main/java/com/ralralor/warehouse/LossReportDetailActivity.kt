/*
 * Shows the detail of one loss report. Setup requests the report by the "id" intent extra, then
 * builds a vertical goods list and a five-column image grid over lists the activity owns. The
 * success callback clears and refills the goods, image URL and preview media lists in place, then
 * notifies both adapters, so the adapters must keep pointing at these same list instances. The
 * status value picks the badge text and colour and whether the review section shows. Tapping an
 * image opens a full-screen preview at that index of the media list.
 */
package com.ralralor.warehouse

import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.adapter.GoodsLossReportListAdapter
import com.ralralor.warehouse.adapter.ImageShowAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.adapter.SpaceItemDecorationRightBottom
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.lossreport.LossReportDetailRequest
import com.ralralor.warehouse.http.lossreport.LossReportDetailResult
import com.ralralor.warehouse.http.lossreport.LossReportListRecordGoods
import com.ralralor.warehouse.utils.GlideEngine
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_loss_report_detail.*

class LossReportDetailActivity : CfzBaseActivity(), ImageShowAdapter.OnItemClickListener {
    lateinit var goodsAdapter: GoodsLossReportListAdapter
    // Backs the goods adapter and is refilled in place by lossReportDetail; replacing the instance
    // would detach it from the adapter.
    var goodsLists:ArrayList<LossReportListRecordGoods> = ArrayList()
    // Full image URLs for the grid, kept in the same order as paths so a grid position is also a
    // preview index.
    var lossImages:ArrayList<String> = ArrayList()
    lateinit var imageAdapter: ImageShowAdapter
    // Preview entries built one per lossImages item, with ids 0 to n-1.
    var paths:ArrayList<LocalMedia> = ArrayList()
    override fun bindLayout(): Int = R.layout.activity_loss_report_detail

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // The request is started before the adapters exist; its callback relies on both lateinit
        // adapters being set by then.
        lossReportDetail(intent.getStringExtra("id").toString())
        goodsAdapter = GoodsLossReportListAdapter(this,goodsLists)
        val manage = LinearLayoutManager(this)
        manage.orientation = RecyclerView.VERTICAL
        rvGoods.layoutManager = manage
        rvGoods.addItemDecoration(
            SpaceItemDecorationPurchase(Utils.dip2px(this, 10)))
        rvGoods.adapter = goodsAdapter
        rvGoods.isNestedScrollingEnabled = false

        // Five images per row, with 10dp of spacing applied by the decoration.
        val imageLayoutManager = GridLayoutManager(this,5)
        imageLayoutManager.orientation = RecyclerView.VERTICAL
        rvImage.layoutManager = imageLayoutManager
        rvImage.addItemDecoration(
            SpaceItemDecorationRightBottom(Utils.dip2px(this, 10)))
        imageAdapter = ImageShowAdapter(this, lossImages)
        rvImage.adapter = imageAdapter
        rvImage.isNestedScrollingEnabled = false
    }
    private fun initTitle() {
        click(ivBack)
        // The back button registered here is handled by the ivBack branch in onWidgetsClick.
        tvTitle.text = "订单详情"
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> finish()
        }
    }
    /**
     * 报损详情
     */
    private fun lossReportDetail(orderId:String) {
        val request = LossReportDetailRequest().apply {
            this.orderId = orderId
        }
        http {
            // The request parameters are appended to the URL as well as passed as the body.
            url = HttpUtil.appendUrl(ServiceUrl.lossStoreDetail, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success { response ->
                if (!isFinishing) {
                    Log.e("报损详情", response)
                    val data = Gson().fromJson(response, LossReportDetailResult::class.java)
                    // All three lists are cleared before refilling so a repeated response cannot
                    // duplicate rows, and a null result leaves them empty.
                    goodsLists.clear()
                    lossImages.clear()
                    paths.clear()
                    if (data.result != null) {
                        tvOrderId.text = data.result!!.lossNo
                        tvOrderTime.text = data.result!!.lossTime
                        // stripTrailingZeros then toPlainString drops padding without scientific
                        // notation, e.g. 12.50 becomes "12.5元" and 100.00 becomes "100元".
                        tvLossMoney.text = data.result!!.lossMoney.stripTrailingZeros().toPlainString()+"元"
                        tvLossPeople.text= data.result!!.lossPerson
                        // Status 0 is pending and hides the review section; 1 is approved; any
                        // other value is shown as rejected, and both of those show the review
                        // time, reviewer and remark.
                        if (data.result!!.checkStatus ==0){
                            tvOrderState.text = "待审核"
                            tvOrderState.setTextColor(ContextCompat.getColor(this@LossReportDetailActivity, R.color.red_main))
                            tvOrderState.background = ContextCompat.getDrawable(this@LossReportDetailActivity, R.drawable.bg_pink_10)
                            clCheck.visibility = View.GONE
                        }else{
                            if (data.result!!.checkStatus ==1){
                                tvOrderState.text = "审核通过"
                                tvOrderState.setTextColor(ContextCompat.getColor(this@LossReportDetailActivity, R.color.green))
                                tvOrderState.background = ContextCompat.getDrawable(this@LossReportDetailActivity, R.drawable.bg_green_10)
                            }else{
                                tvOrderState.text = "审核不通过"
                                tvOrderState.setTextColor(ContextCompat.getColor(this@LossReportDetailActivity, R.color.gray_33))
                                tvOrderState.background = ContextCompat.getDrawable(this@LossReportDetailActivity, R.drawable.bg_gray_10)
                            }
                            clCheck.visibility = View.VISIBLE
                            tvCheckTime.text = data.result!!.checkTime
                            tvCheckPeople.text = data.result!!.checkPerson
                            tvCheckRemark.text = data.result!!.checkRemark
                        }
                        // lossImages is a comma-separated list of relative paths, each prefixed
                        // with Utils.imageUrl, e.g. "a.jpg,b.jpg" yields two URLs.
                        if (data.result!!.lossImages!=null && data.result!!.lossImages!=""){
                            for (item in data.result!!.lossImages!!.split(",")){
                                val reportUrl = Utils.imageUrl+item
                                lossImages.add(reportUrl)
                            }
                        }
                        // position gives each preview entry the same index as its grid cell.
                        var position = 0
                        for (image in lossImages){
                            val info = LocalMedia()
                            info.id = position.toLong()
                            info.path = image
                            paths.add(info)
                            position++
                        }
                        if (data.result!!.detailList!=null){
                            goodsLists.addAll(data.result!!.detailList!!)
                        }
                    }
                    // Both adapters are notified even when result is null, so the cleared lists
                    // render as empty.
                    imageAdapter.notifyDataSetChanged()
                    goodsAdapter.notifyDataSetChanged()

                }
            }
            fail { it ->
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@LossReportDetailActivity, it)
                }
            }
        }
    }

    // position comes from the image grid and indexes paths directly because both lists share one
    // order; the preview has downloading turned off.
    override fun onItemClick(v: View, position: Int) {
        PictureSelector.create(this)
            .themeStyle(R.style.picture_WeChat_style)
            .isNotPreviewDownload(true)
            .imageEngine(GlideEngine().createGlideEngine())
            .openExternalPreview(position, paths)
    }
}
