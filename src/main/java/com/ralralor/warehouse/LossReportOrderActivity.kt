/*
 * Shows the loss-report cart fetched from the server, lets the user select entries, edit an
 * entry's quantity and reason, delete entries, attach up to five images and submit a loss order.
 * initWidgets starts the reason and cart requests. shopCar refills goodsBeans in place and selects
 * every entry, while checkAll and choiceItem rebuild checkedGoodsBeans and the count and amount
 * totals. Confirming runs uploadImages, then addLossReport, which closes other activities and
 * opens LossReportActivity. Cart edits and deletions post an EventBus refresh event and reload the
 * list.
 */
package com.ralralor.warehouse

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.adapter.ImageAdapter
import com.ralralor.warehouse.adapter.LossReportOrderAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.adapter.SpaceItemDecorationRightBottom
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.base.EventBusModel
import com.ralralor.warehouse.bean.LossReportBean
import com.ralralor.warehouse.dialog.LossReportDialogNew
import com.ralralor.warehouse.dialog.OkAndCancelDialog
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.lossreport.AddLossOrderRequest
import com.ralralor.warehouse.http.lossreport.AddLossOrderResult
import com.ralralor.warehouse.http.lossreport.AddShopCarRequest
import com.ralralor.warehouse.http.lossreport.AddShopCarResult
import com.ralralor.warehouse.http.lossreport.DelShopCarRequest
import com.ralralor.warehouse.http.lossreport.DelShopCarResult
import com.ralralor.warehouse.http.lossreport.QueryReasonListRequest
import com.ralralor.warehouse.http.lossreport.QueryReasonListResult
import com.ralralor.warehouse.http.lossreport.Reason
import com.ralralor.warehouse.http.lossreport.ShopCarList
import com.ralralor.warehouse.http.lossreport.ShopCarListRequest
import com.ralralor.warehouse.http.lossreport.ShopCarListResult
import com.ralralor.warehouse.http.upload.UploadImageResult
import com.ralralor.warehouse.utils.GlideEngine
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_loss_report_order.*
import org.greenrobot.eventbus.EventBus
import pers.victor.ext.ActivityMgr

import java.io.File
import java.math.BigDecimal
import java.text.SimpleDateFormat

class LossReportOrderActivity : CfzBaseActivity(),LossReportOrderAdapter.OnItemChangeNumClick ,ImageAdapter.OnItemClickListener{
    /**
     * Time of the last accepted changeNum tap, used to drop repeat taps that arrive within 500 ms.
     */
    private var lastClickTime = 0L
    lateinit var purchaseOrderAdapter: LossReportOrderAdapter
    var timestamp = 0L
    /**
     * Caps both the adapter's selectable count and the picker's remaining quota in addImage.
     */
    private val totalPicNum = 5//最多可选图片数
    /**
     * Picked media in pick order, appended together with images in onActivityResult, so position n
     * in both lists is the same picture; the preview in onItemClick reads from here.
     */
    var paths: ArrayList<LocalMedia> = ArrayList()
    /**
     * Compressed file paths of the chosen images; this same list instance is handed to
     * ImageAdapter, so changes show after notifyDataSetChanged.
     */
    var images = ArrayList<String>()
    val TAG: String = "LossReportOrder"
    lateinit var imageAdapter: ImageAdapter
    /**
     * Same instance given to LossReportOrderAdapter, so it is always refilled with clear/addAll
     * rather than reassigned, or the adapter would keep an old list.
     */
    var goodsBeans = ArrayList<ShopCarList>()  //报损单中的数据
    var reasons = ArrayList<Reason>()  //报损原因
    /**
     * Holds references to entries of goodsBeans; the category count, quantity total and amount
     * total are always computed from this list.
     */
    var checkedGoodsBeans = ArrayList<ShopCarList>()   //选中的商品
    private val sdf = SimpleDateFormat("yyyy-MM-dd")

    private fun initTitle(){
        tvTitle.text = "报损单确认"
        // Registered through click so taps reach onWidgetsClick; the delete action is shown only
        // on this screen's title bar.
        click(ivBack)
        tvDelete.visibility = View.VISIBLE
        click(tvDelete)
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()   //初始化标题头
        // Both requests are started here and finish later; reasons is filled for the edit dialog
        // and goodsBeans for the list.
        lossReportReason()   //获取报损原因
        shopCar()//加载报损车

        //绘制采购单List
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation =RecyclerView.VERTICAL
        rvPurchase.layoutManager = mLayoutManager
        rvPurchase.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(this,12)))//添加分割线
        purchaseOrderAdapter = LossReportOrderAdapter(mContext = this,goodsBeans = goodsBeans)
        rvPurchase.adapter = purchaseOrderAdapter
        // Pull-to-refresh reloads the cart; shopCar ends the refresh indicator in both its success
        // and fail paths.
        refreshPurchase.setOnRefreshListener {
            shopCar()
        }
        refreshPurchase.setEnableLoadMore(false)//禁止加载更多

        //绘制图片
        val imageLayoutManager = GridLayoutManager(this,5)
        imageLayoutManager.orientation =RecyclerView.VERTICAL
        rvImage.layoutManager = imageLayoutManager
        rvImage.addItemDecoration(SpaceItemDecorationRightBottom(Utils.dip2px(this,10)))//添加分割线
        imageAdapter = ImageAdapter(mContext = this,imgs=images)
        imageAdapter.setSelectMax(totalPicNum)
        rvImage.adapter = imageAdapter
        rvImage.isNestedScrollingEnabled = false
    }

    override fun setListener() {
        super.setListener()
        // isChecked already holds the new state when the click fires, so it is passed straight
        // through as select-all or clear-all.
        boxAll.setOnClickListener {
            checkAll(boxAll.isChecked)//选择全部
        }

        click(btnSure)
    }

    /**
     * Sets goodsChoice on every entry and rebuilds checkedGoodsBeans from scratch, so the flags
     * and the list agree after the call.
     */
    fun checkAll(isBoolean: Boolean){
        var goodsNum = BigDecimal.ZERO   //总商品数量
        var totalMoney = BigDecimal.ZERO  //总金额
        checkedGoodsBeans.clear()
        for (list in goodsBeans){
            list.goodsChoice = isBoolean
            if (isBoolean){
                goodsNum=goodsNum.add(list.amount)
                // A missing price counts as zero, e.g. amounts 2 and 1.5 at prices 3 and null give
                // a quantity of 3.5 and an amount of 6.
                val price = list.buyPrice ?:BigDecimal.ZERO

                totalMoney =totalMoney.add(list.amount.multiply(price))
            }
        }

        if (isBoolean){
            checkedGoodsBeans.addAll(goodsBeans)
            tvGoodsType.text = "商品种类：${checkedGoodsBeans.size}"
        }else{
            tvGoodsType.text = "商品种类：0"
        }
        // stripTrailingZeros alone turns 10.00 into 1E+1; toPlainString then prints it as 10.
        tvGoodsTotal.text = "报损数量："+goodsNum.stripTrailingZeros().toPlainString()
        tvGoodsTotalMoney.text = "报损金额：${totalMoney.stripTrailingZeros().toPlainString()}元"
        purchaseOrderAdapter.notifyDataSetChanged()
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when(v.id){
            // The entries to delete come from each entry's goodsChoice flag, not from
            // checkedGoodsBeans.
            R.id.tvDelete ->{
                //批量删除报损车中数据
                val dataBeans = ArrayList<ShopCarList>()
                for (data in goodsBeans){
                    if (data.goodsChoice){
                        dataBeans.add(data)
                    }
                }
                if (dataBeans.size>0){
                    // The dialog callback returns "ok" or "no"; only "ok" sends the delete
                    // request.
                    OkAndCancelDialog(this, content = "确定要删除这${dataBeans.size}件商品吗？",callBack = {result->
                        when(result){
                            "ok"->{
                                Log.e("ok",result)
                                var carIds = ""
                                for (ss in dataBeans){
                                    carIds+="${ss.id},"
                                }
                                // Drops the trailing comma, e.g. ids 7 and 9 give "7,9," then
                                // "7,9"; the size check above guarantees at least one id.
                                carIds = carIds.substring(0,carIds.length-1)
                                Log.e("删除的商品",carIds)
                                delShopCar(carIds)
                            }

                            "no"->{
                                Log.e("no",result)
                            }
                        }
                    }).show()
                }else{
                    Utils.myToast("请选择需要删除的商品")
                }
            }
            R.id.ivBack ->{
                //关闭
                finish()
            }

            R.id.btnSure ->{
                //确认报损
                if (checkedGoodsBeans.size <=0){
                    Utils.myToast("请选择商品")
                }else if (images.size <= 0){
                    Utils.myToast("请上传报损凭证")
                }else{
                    var carIds = ""
                    for (s in checkedGoodsBeans){
                        carIds +="${s.id},"
                    }
                    carIds = carIds.substring(0,carIds.length -1)

                    var lossImage = ""
                    for (i in images){
                        lossImage +="$i&"
                    }
                    // Paths are joined with "&", e.g. "/a.jpg&/b.jpg", and passed as the upload
                    // file path string.
                    lossImage = lossImage.substring(0,lossImage.length -1)
                    Log.e("选取的图片",lossImage)

                    uploadImages(carIds = carIds,imageUrls = lossImage)
                }

            }

        }
    }
    /**
     * Opens the edit dialog for one cart entry, pre-filled from the entry and its current reason.
     * The 500 ms window keeps rapid taps from stacking dialogs.
     */
    override fun changeNum(carGoods: ShopCarList) {
        if (System.currentTimeMillis() - lastClickTime > 500){
            lastClickTime = System.currentTimeMillis()
            val bean = LossReportBean().apply {
                goodsId = carGoods.goodsId
                relationId = carGoods.relationId
                goodsImage = carGoods.image
                goodsName = carGoods.goodsName
                goodsUnit = carGoods.unit
                goodsStock = carGoods.preStock
                goodsPrice = carGoods.buyPrice

            }
            val reason = Reason().apply {
                id = carGoods.lossReasonId
                lossReason = carGoods.lossReason
            }
            // isOrderChange marks the dialog as editing an existing entry; a null result means the
            // user cancelled.
            LossReportDialogNew(mContext = this,goodsBean =bean,reasons = reasons, reason = reason ,goodsNum = carGoods.amount.stripTrailingZeros().toPlainString(),isOrderChange = true,callBack = {
                if (it == null){
                    Log.e("提示","用户取消了操作")
                }else{
                    Log.e("报损商品信息", "${it.relationId}---${it.goodsName}---${it.goodsNum}---${it.reasonId}")
                    // The edited quantity and reason are sent through addShopCar, which then
                    // reloads the whole cart.
                    addShopCar(goodsId = it.goodsId,lossNum = it.goodsNum.stripTrailingZeros().toPlainString(),lossReasonId = it.reasonId)
                }
            }).show()
        }
    }

    /**
     * Matches by goodsId, so checking adds every entry with that goodsId and unchecking removes
     * all of them.
     */
    override fun choiceItem(id: String, isCheck: Boolean) {
        if (isCheck){
            for (l in goodsBeans){
                if (l.goodsId == id){
                    checkedGoodsBeans.add(l)
                }
            }
        }else{
            boxAll.isChecked = false
            checkedGoodsBeans.removeIf { it.goodsId == id }
        }
        // This line sets the final select-all state: checked only when every entry is selected,
        // e.g. 3 of 3, and also when the list is empty.
        boxAll.isChecked = goodsBeans.size == checkedGoodsBeans.size


        var goodsNum = BigDecimal.ZERO   //总商品数量
        var totalMoney = BigDecimal.ZERO  //总金额
        tvGoodsType.text = "商品种类：${checkedGoodsBeans.size}"

        // Totals are recomputed over the whole selection instead of adjusted by one entry, with a
        // null price counting as zero.
        for (s in checkedGoodsBeans){

            goodsNum=goodsNum.add(s.amount)
            totalMoney =totalMoney.add(s.amount.multiply(s.buyPrice ?: BigDecimal.ZERO))
        }

        tvGoodsTotal.text = "报损数量："+goodsNum.stripTrailingZeros().toPlainString()
        tvGoodsTotalMoney.text = "报损金额：${totalMoney.stripTrailingZeros().toPlainString()}元"
    }

    //加载报损车
    fun shopCar(){
        // Both the success and fail paths dismiss this dialog.
        showLoadingDialog(true,"加载中...")
        val shopCarListRequest = ShopCarListRequest()
        // Parameters are appended to the URL for the GET and also set as the body.
        val serviceUrl = HttpUtil.appendUrl(ServiceUrl.storeShopCarList,shopCarListRequest.parameters)
        http {
            url = serviceUrl
            httpType = HttpType.GET
            body = shopCarListRequest.parameters
            success {
                if (isFinishing) return@success
                dismissLoadingDialog()
                refreshPurchase.finishRefresh()
                Log.e("报损单",it)
                val responseBean = Gson().fromJson<ShopCarListResult>(it, ShopCarListResult::class.java)
                timestamp = responseBean.timestamp
                val data = responseBean.result
                // Refilled in place because the adapter shares this list; a null result leaves it
                // empty.
                goodsBeans.clear()
                if (data!=null){
                    goodsBeans.addAll(data)
                }
                // Switches between the list and the empty view based on whether any entries came
                // back.
                if (goodsBeans.size >0){
                    rlGoods.visibility = View.VISIBLE
                    llNothing.visibility =View.GONE

                }else{
                    rlGoods.visibility = View.GONE
                    llNothing.visibility =View.VISIBLE
                }
                purchaseOrderAdapter.notifyDataSetChanged()
                // Every reload selects all entries again, so a selection made before the reload is
                // not kept.
                checkAll(true)
                boxAll.isChecked = true
            }
            fail {
                if (isFinishing) return@fail
                dismissLoadingDialog()
                refreshPurchase.finishRefresh()
                HttpUtil.errorLogic(this@LossReportOrderActivity,it)
            }
        }
    }

    //添加到报损单
    private fun addShopCar(goodsId:String,lossNum:String,lossReasonId:String){
        val addShopCarRequest = AddShopCarRequest().apply {
            this.goodsId =goodsId
            this.amount = lossNum
            this.lossReasonId = lossReasonId
        }

        showLoadingDialog(true,"加载中...")
        http {
            url =ServiceUrl.addStoreShopCar
            httpType = HttpType.POST
            body = addShopCarRequest.parameters
            success {
                if (isFinishing) return@success
                dismissLoadingDialog()
                Log.e("添加到报损单",it)
                val responseBean = Gson().fromJson<AddShopCarResult>(it, AddShopCarResult::class.java)
                tvPurchaseNum.text = "${responseBean.result}"
                //通知刷新报损车
                EventBus.getDefault().post(EventBusModel(Utils.REFRESH_LOSS_REPORT_SHOP_CAR, true))
                shopCar()
            }
            fail {
                if (isFinishing) return@fail
                dismissLoadingDialog()
                HttpUtil.errorLogic(this@LossReportOrderActivity,it)
            }

        }
    }

    //删除报损车商品
    private fun delShopCar(carIds:String){
        showLoadingDialog(true,"加载中...")
        val delShopCarRequest = DelShopCarRequest().apply {
            this.carIds =carIds
        }

        http {
            url =ServiceUrl.delStoreShopCar
            httpType = HttpType.POST
            body = delShopCarRequest.parameters
            success {
                if (isFinishing) return@success
                dismissLoadingDialog()
                Log.e("报损单-删除商品",it)
                val responseBean = Gson().fromJson<DelShopCarResult>(it, DelShopCarResult::class.java)
                Utils.myToast(responseBean.message)
                shopCar()
                //通知刷新报损车
                EventBus.getDefault().post(EventBusModel(Utils.REFRESH_LOSS_REPORT_SHOP_CAR, true))
            }
            fail {
                if (isFinishing) return@fail
                dismissLoadingDialog()
                HttpUtil.errorLogic(this@LossReportOrderActivity,it)
            }

        }
    }

    //上传报损单
    fun addLossReport(carIds:String,lossImage:String){
        val addLossOrderRequest = AddLossOrderRequest().apply {
            this.carIds =carIds
            this.lossImages =lossImage
        }

        http {
            url =ServiceUrl.addLossStoreNew
            httpType = HttpType.POST
            body = addLossOrderRequest.parameters
            success {
                if (isFinishing) return@success
                dismissLoadingDialog()
                Log.e("报损单-新增报损单",it)
                val responseBean = Gson().fromJson<AddLossOrderResult>(it, AddLossOrderResult::class.java)
                Utils.myToast(responseBean.message)
                // Closes open activities except MainNewActivity before opening LossReportActivity,
                // so returning from the report list lands on the main screen.
                ActivityMgr.finishExcept(MainNewActivity::class)

                startActivity(Intent(this@LossReportOrderActivity, LossReportActivity::class.java))
            }
            fail {
                if (isFinishing) return@fail
                dismissLoadingDialog()
                HttpUtil.errorLogic(this@LossReportOrderActivity,it)
            }

        }
    }

    //获取报损原因
    private fun lossReportReason(){
        val queryReasonListRequest = QueryReasonListRequest()
        http {
            url =ServiceUrl.queryReasonList
            httpType = HttpType.GET
            body = queryReasonListRequest.parameters
            success {
                if (isFinishing) return@success
                Log.e("报损原因",it)
                val responseBean = Gson().fromJson<QueryReasonListResult>(it, QueryReasonListResult::class.java)
                reasons.clear()
                // A null result leaves the list empty after the clear.
                responseBean.result?.let { it1 -> reasons.addAll(it1) }

            }
            fail {
                if (isFinishing) return@fail
                HttpUtil.errorLogic(this@LossReportOrderActivity,it)
            }

        }
    }

    //上传图片
    private fun uploadImages(carIds: String,imageUrls: String?){
        showLoadingDialog(false,"加载中...")

        http {
            url = ServiceUrl.uploadImages
            httpType = HttpType.POST
            body = null
            fileName = "files"
            filePath = imageUrls
            success {

                if (isFinishing) return@success
                Log.e("上传多张图片", it)
                val responseBean = Gson().fromJson<UploadImageResult>(it, UploadImageResult::class.java)
                val imageResult = responseBean.result

                // A missing result or an empty imageName is treated as a failed upload, and nothing is submitted.
                if (imageResult != null && imageResult.imageName !=""){
                    addLossReport(carIds,imageResult.imageName)
                }else{
                    dismissLoadingDialog()
                    Utils.myToast("上传图片失败请重试！")
                }

            }
            fail {
                if (isFinishing) return@fail
                dismissLoadingDialog()
                HttpUtil.errorLogic(this@LossReportOrderActivity, it)
            }
        }
    }

    /**
     * Previews from paths, so the position given by the adapter must line up with that list.
     */
    override fun onItemClick(v: View, position: Int) {
        //预览图片
        PictureSelector.create(this@LossReportOrderActivity)
            .themeStyle(R.style.picture_WeChat_style) // xml设置主题
            .isNotPreviewDownload(true)// 预览图片长按是否可以下载
            .imageEngine(GlideEngine().createGlideEngine())// 外部传入图片加载引擎，必传项
            .openExternalPreview(position, paths)
    }

    /**
     * Requests camera and storage access if any permission is missing; otherwise opens the picker
     * at once.
     */
    override fun onAddPicClick() {
        //添加图片 检查权限
        val permissionsD = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (!Utils.checkPermissions(this, permissionsD)) {
            Utils.requestPermissions(this, permissionsD, Utils.REQUEST_PERMISSION)
        } else {
            addImage()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the permission dialog for this request code, continues to the picker.
        if (requestCode == Utils.REQUEST_PERMISSION) {
            addImage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 909 matches the request code passed to forResult in addImage.
        if (resultCode == RESULT_OK && requestCode == 909) {
            val result = PictureSelector.obtainMultipleResult(data)

            for (media in result) {
                // The compressed path is what gets uploaded later, so images and paths grow
                // together here.
                images.add(media.compressPath)
                this.paths.add(media)
                Log.e(TAG, "是否压缩:" + media.isCompressed)
                Log.e(TAG, "压缩:" + media.compressPath)
                Log.e(TAG, "原图:" + media.path)
                Log.e(TAG, "是否裁剪:" + media.isCut)
                Log.e(TAG, "裁剪:" + media.cutPath)
                Log.e(TAG, "是否开启原图:" + media.isOriginal)
                Log.e(TAG, "原图路径:" + media.originalPath)
                Log.e(TAG, "Android Q 特有Path:" + media.androidQToPath)
                try {
                    // Decodes the compressed file only to log its in-memory size; any exception is
                    // caught and printed, and the picture stays added.
                    val bitmap = BitmapFactory.decodeFile(File(media.compressPath).toString())

                    //获取图片的大小
                    Log.e(TAG, "压缩图片大小" + bitmap.rowBytes * bitmap.height)
                    Log.e(TAG, "压缩图片大小" + bitmap.byteCount)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // One refresh after the loop, not one per picked image.
            imageAdapter.notifyDataSetChanged()
        }
    }

    private fun addImage() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine().createGlideEngine())// 外部传入图片加载引擎，必传项
            .maxSelectNum(totalPicNum - images.size)// 最大图片选择数量
            .isAndroidQTransform(true)// 是否处理Android Q 拷贝至应用沙盒的操作
            .isCompress(true)// 是否压缩
            .cutOutQuality(60)// 裁剪输出质量
            .minimumCompressSize(1000)// 小于多大的图片不再进行压缩(单位:kb)
            .forResult(909)
    }

    /**
     * Drops the preview entry at the position the adapter reports, keeping paths in step for
     * onItemClick.
     */
    override fun onDeleteItemImage(position: Int) {
        paths.removeAt(position)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_loss_report_order
    }
}
