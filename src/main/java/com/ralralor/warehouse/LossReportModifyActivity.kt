/*
 * Lets the user edit an existing loss report order: change each item's loss quantity and reason,
 * and add or preview proof images before resubmitting. On start it loads the reason list and the
 * order detail, which fill the shared lists `reasons`, `goodsLists`, `images` and `paths`; the
 * RecyclerView adapters and dialogs read these lists and the code updates them in place.
 * Submitting requires at least one image and splits `images` into server images and newly picked
 * local files. New files are uploaded first, and the returned names are passed on to
 * `editLossOrder`. When the edit succeeds, or fails with error code 502, the screen posts a
 * refresh event and closes.
 */
package com.ralralor.warehouse

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.adapter.GoodsLossReportListModifyAdapter
import com.ralralor.warehouse.adapter.ImageAdapter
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
import com.ralralor.warehouse.http.lossreport.EditLossOrderRequest
import com.ralralor.warehouse.http.lossreport.EditLossOrderResult
import com.ralralor.warehouse.http.lossreport.LossGoods
import com.ralralor.warehouse.http.lossreport.LossReportDetailRequest
import com.ralralor.warehouse.http.lossreport.LossReportDetailResult
import com.ralralor.warehouse.http.lossreport.LossReportListRecordGoods
import com.ralralor.warehouse.http.lossreport.QueryReasonListRequest
import com.ralralor.warehouse.http.lossreport.QueryReasonListResult
import com.ralralor.warehouse.http.lossreport.Reason
import com.ralralor.warehouse.http.upload.UploadImageResult
import com.ralralor.warehouse.utils.GlideEngine
import com.ralralor.warehouse.utils.Utils
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.math.BigDecimal

/**
 * Acts as the item-edit callback for the goods list and as the click, add and delete callback for
 * the image grid.
 */
class LossReportModifyActivity : CfzBaseActivity(), GoodsLossReportListModifyAdapter.OnItemEdit,
    ImageAdapter.OnItemClickListener {

    /**
     * Both adapters are created in initWidgets over the shared lists below, so those lists must be
     * changed in place and then followed by a notify call.
     */
    lateinit var goodsAdapter: GoodsLossReportListModifyAdapter
    lateinit var imageAdapter: ImageAdapter

    private var lastClickTime: Long = 0 // 上次点击的时间
    /**
     * Caps proof images at 5, both in the image adapter and in the picker's remaining-selection
     * count.
     */
    private val totalPicNum = 5
    /**
     * Preview entries for PictureSelector, indexed the same way as the image grid positions passed
     * to onItemClick.
     */
    var paths = ArrayList<LocalMedia>()
    /**
     * Mixes server images, stored as Utils.imageUrl plus the file name, with local compressed
     * paths from the picker; the prefix is what submit uses to tell them apart.
     */
    var images = ArrayList<String>()
    val TAG = "LossReportModify"
    /**
     * Built at submit time: old names are comma-joined with a trailing comma, and new local paths
     * are joined with "&".
     */
    var oldImageUrl = ""
    var newImageUrl = ""
    var goodsLists = ArrayList<LossReportListRecordGoods>()
    var reasons = ArrayList<Reason>()

    var orderId = ""

    private fun initTitle() {
        click(findViewById(R.id.ivBack))
        findViewById<TextView>(R.id.tvTitle).text = "订单详情"
    }

    override fun setListener() {
        super.setListener()
        click(findViewById(R.id.btnSubmit))
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.btnSubmit -> {
                // A submit with an empty image list only shows a toast and sends nothing.
                if (images.size > 0) {
                    OkAndCancelDialog(this, "确定要修改该订单吗？") {
                        when (it) {
                            "ok" -> {
                                // Both strings are reset because the confirm handler can run again
                                // after a failed attempt, and += would otherwise append to the
                                // previous run's values.
                                oldImageUrl = ""
                                newImageUrl = ""
                                for (path in images) {
                                    // Example: for images ["<imageUrl>a.jpg", "/x/b.jpg"],
                                    // oldImageUrl becomes "a.jpg," and newImageUrl becomes
                                    // "/x/b.jpg&" before trimming.
                                    if (path.contains(Utils.imageUrl)) {
                                        oldImageUrl += path.replace(Utils.imageUrl, "") + ","
                                    } else {
                                        newImageUrl += path + "&"
                                    }
                                }
                                // Drops the trailing "&". Any new file sends the flow through the
                                // upload, which then calls editLossOrder with the uploaded names;
                                // with no new files the edit is sent straight away.
                                if (newImageUrl != "") {
                                    newImageUrl = newImageUrl.substring(
                                        0,
                                        newImageUrl.length - 1
                                    )
                                    uploadImages(newImageUrl)
                                } else {
                                    editLossOrder()
                                }
                            }
                        }
                    }.show()
                } else {
                    Utils.myToast("请上传报损凭证")
                }
            }
        }
    }

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        lossReportReason()

        // If the extra is missing, Kotlin's toString on null yields the text "null", and that is
        // used as the order id.
        orderId = intent.getStringExtra("id").toString()
        // Both requests are started before the adapters are built below; their callbacks only
        // touch the adapters after a response arrives.
        lossReportDetail(orderId)

        goodsAdapter = GoodsLossReportListModifyAdapter(this, goodsLists)
        val goodsLayoutManager = LinearLayoutManager(this)
        goodsLayoutManager.orientation = GridLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvGoods).layoutManager = goodsLayoutManager
        findViewById<RecyclerView>(R.id.rvGoods).addItemDecoration(
            SpaceItemDecorationPurchase(
                Utils.dip2px(this, 10)
            )
        )
        findViewById<RecyclerView>(R.id.rvGoods).adapter = goodsAdapter
        findViewById<RecyclerView>(R.id.rvGoods).isNestedScrollingEnabled = false

        val imageLayoutManager = GridLayoutManager(this, 5)
        imageLayoutManager.orientation = GridLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvImage).layoutManager = imageLayoutManager
        findViewById<RecyclerView>(R.id.rvImage).addItemDecoration(
            SpaceItemDecorationRightBottom(
                Utils.dip2px(this, 10)
            )
        )
        // The adapter gets the same images list that lossReportDetail and onActivityResult fill.
        imageAdapter = ImageAdapter(this, images)
        imageAdapter.setSelectMax(totalPicNum)
        findViewById<RecyclerView>(R.id.rvImage).adapter = imageAdapter
        findViewById<RecyclerView>(R.id.rvImage).isNestedScrollingEnabled = false

    }

    // 修改商品的报损数量和报损原因
    override fun changeGoods(goods: LossReportListRecordGoods) {
        // 获取当前时间戳，单位：毫秒
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime > 500) { // 如果距离上次点击超过500毫秒，则允许点击
            lastClickTime = currentTime // 更新上次点击时间
            // Copies the row into a LossReportBean for the dialog, using zero when preStock or
            // unitPrice is null so the dialog always gets numbers.
            val lossReport = LossReportBean()
            lossReport.goodsId = goods.id.toString()
            lossReport.relationId = goods.relationId
            lossReport.goodsImage = goods.image
            lossReport.goodsName = goods.goodsName
            lossReport.goodsUnit = goods.unit
            lossReport.goodsStock = goods.preStock ?: BigDecimal.ZERO
            lossReport.goodsPrice = goods.unitPrice ?: BigDecimal(0)
            lossReport.reasonId = goods.lossReasonId
            lossReport.reasonInfo = goods.lossReason
            val reason = Reason()
            reason.id = goods.lossReasonId
            reason.lossReason = goods.lossReason
            LossReportDialogNew(
                this,
                lossReport,
                reasons,
                reason,
                goods.goodsCount.stripTrailingZeros().toPlainString()
            ) {
                // A null result means the dialog was cancelled, and the row is left unchanged.
                if (it == null) {
                    Log.e("提示", "用户取消了操作")
                } else {
                    Log.e("报损商品信息", "${it.relationId}---${it.goodsName}---${it.goodsNum}---${it.reasonId}")
                    goods.goodsCount = it.goodsNum
                    goods.lossReasonId = it.reasonId
                    goods.lossReason = it.reasonInfo
                    // Recomputes the row's money from the new quantity and price; for example, 3 ×
                    // 1.50 gives 4.50.
                    goods.money = it.goodsNum.multiply(it.goodsPrice)
                    goodsAdapter.notifyDataSetChanged()
                }
            }.show()
        }
    }

    /**
     * netImage is the comma-separated name list returned by uploadImages, or empty when no new
     * images were picked.
     */
    fun editLossOrder(netImage: String = "") {
        showLoadingDialog(false, "加载中...")
        var lossGoods = ArrayList<LossGoods>()
        // Sends only id, count and reason per item; these come from goodsLists as edited through
        // changeGoods.
        for (good in goodsLists) {
            lossGoods.add(LossGoods().apply {
                this.id = good.id
                this.goodsCount = good.goodsCount
                this.lossReasonId = good.lossReasonId
            })
        }
        var requestEntity = EditLossOrderRequest().apply {
            this.id = orderId
            this.detailList = lossGoods
        }
        // 没有新上传的图片时去掉旧图片地址末尾的逗号
        if (netImage == "" && oldImageUrl != "") {
            oldImageUrl = oldImageUrl.substring(0, oldImageUrl.length - 1)
        }
        // Example with a new upload: "a.jpg," + "c.jpg" gives "a.jpg,c.jpg". With no upload, the
        // trailing comma was already stripped, so "a.jpg," is sent as "a.jpg".
        requestEntity.lossImages = oldImageUrl + netImage
        http {
            url = ServiceUrl.editLossStoreNew
            httpType = HttpType.POST
            body = requestEntity.parameters
            success {
                // Response callbacks skip all UI work once the activity is finishing.
                if (!isFinishing) {
                    dismissLoadingDialog()
                    Log.e("报损单修改", it)
                    val result = Gson().fromJson(it, EditLossOrderResult::class.java)
                    Utils.myToast(result.message)
                    //刷新列表
                    EventBus.getDefault().post(EventBusModel(Utils.REFRESH_LOSS_REPORT_ORDER, true))
                    finish()
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@LossReportModifyActivity, it)
                    // Error code 502 is handled like a success for navigation: the list is
                    // refreshed and the screen closes after the error handling.
                    if (it.errorCode == 502) {
                        EventBus.getDefault().post(
                            EventBusModel(
                                Utils.REFRESH_LOSS_REPORT_ORDER,
                                true
                            )
                        )
                        finish()
                    }
                }
            }
        }
    }

    //获取报损详情
    private fun lossReportDetail(id: String) {
        var requestEntity = LossReportDetailRequest().apply {
            this.orderId = id
        }
        http {
            // The parameters are appended to the GET URL and are also set as the body.
            url = HttpUtil.appendUrl(ServiceUrl.lossStoreDetail, requestEntity.parameters)
            httpType = HttpType.GET
            body = requestEntity.parameters
            success {
                if (!isFinishing) {
                    Log.e("报损详情", it)
                    var result = Gson().fromJson(it, LossReportDetailResult::class.java).result
                    // The list is cleared before the null check, so a null result leaves the goods
                    // list empty.
                    goodsLists.clear()
                    if (result != null) {
                        findViewById<TextView>(R.id.tvOrderId).text = result.lossNo
                        findViewById<TextView>(R.id.tvOrderTime).text = result.lossTime
                        findViewById<TextView>(R.id.tvLossMoney).text =
                            result.lossMoney.stripTrailingZeros().toPlainString() + "元"
                        findViewById<TextView>(R.id.tvLossPeople).text = result.lossPerson
                        // Status 0 (pending) hides the review block. Status 1 is shown as approved
                        // in green, any other value as rejected in gray, and both of these show
                        // the review time, reviewer and remark.
                        if (result.checkStatus == 0) {
                            findViewById<TextView>(R.id.tvOrderState).text = "待审核"
                            findViewById<TextView>(R.id.tvOrderState).setTextColor(
                                ContextCompat.getColor(
                                    this@LossReportModifyActivity,
                                    R.color.red_main
                                )
                            )
                            findViewById<TextView>(R.id.tvOrderState).background =
                                ContextCompat.getDrawable(this@LossReportModifyActivity, R.drawable.bg_pink_10)
                            findViewById<ConstraintLayout>(R.id.clCheck).visibility = View.GONE
                        } else {
                            if (result.checkStatus == 1) {
                                findViewById<TextView>(R.id.tvOrderState).text = "审核通过"
                                findViewById<TextView>(R.id.tvOrderState).setTextColor(
                                    ContextCompat.getColor(
                                        this@LossReportModifyActivity,
                                        R.color.green
                                    )
                                )
                                findViewById<TextView>(R.id.tvOrderState).background =
                                    ContextCompat.getDrawable(this@LossReportModifyActivity, R.drawable.bg_green_10)
                            } else {
                                findViewById<TextView>(R.id.tvOrderState).text = "审核不通过"
                                findViewById<TextView>(R.id.tvOrderState).setTextColor(
                                    ContextCompat.getColor(
                                        this@LossReportModifyActivity,
                                        R.color.gray_33
                                    )
                                )
                                findViewById<TextView>(R.id.tvOrderState).background =
                                    ContextCompat.getDrawable(this@LossReportModifyActivity, R.drawable.bg_gray_10)
                            }
                            findViewById<ConstraintLayout>(R.id.clCheck).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvCheckTime).text = result.checkTime
                            findViewById<TextView>(R.id.tvCheckPeople).text = result.checkPerson
                            findViewById<TextView>(R.id.tvCheckRemark).text = result.checkRemark
                        }
                        if (result.lossImages != null && result.lossImages != "") {
                            // Each stored file name gets the Utils.imageUrl prefix so that submit
                            // later recognises it as an existing image and does not upload it
                            // again.
                            var imageNames = result.lossImages!!.split(",")
                            for (i in imageNames.indices) {
                                images.add(Utils.imageUrl + imageNames[i])
                            }
                        }
                        // Builds one preview entry per image with ids 0, 1, 2 and so on, in the
                        // same order as images.
                        var j = 0
                        for (i in images) {
                            val localMedia = LocalMedia()
                            localMedia.id = j.toLong()
                            localMedia.path = i
                            paths.add(localMedia)
                            j++
                        }
                        if (result.detailList != null) {
                            goodsLists.addAll(result.detailList!!)
                        }
                    }
                    // Both adapters are notified even when the result is null, so the emptied
                    // goods list is redrawn.
                    imageAdapter.notifyDataSetChanged()
                    goodsAdapter.notifyDataSetChanged()
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@LossReportModifyActivity, it)
                }
            }
        }
    }

    //报损原因
    private fun lossReportReason() {
        var requestEntity = QueryReasonListRequest()
        http {
            url = ServiceUrl.queryReasonList
            httpType = HttpType.GET
            body = requestEntity.parameters
            success {
                if (!isFinishing) {
                    Log.e("报损原因", it)
                    val result = Gson().fromJson(it, QueryReasonListResult::class.java)
                    // The reasons list is refilled in place, and LossReportDialogNew receives this
                    // same instance.
                    reasons.clear()
                    if (result.result != null) {
                        reasons.addAll(result.result!!)
                    }
                }
            }
            fail {
                if (!isFinishing) {
                    HttpUtil.errorLogic(this@LossReportModifyActivity, it)
                }
            }
        }
    }

    //多图上传
    private fun uploadImages(localMedia: String) {
        showLoadingDialog(false, "加载中...")
        http {
            url = ServiceUrl.uploadImages
            httpType = HttpType.POST
            body = null
            // The "&"-joined local paths built at submit are passed as a single filePath under the
            // name "files".
            fileName = "files"
            filePath = localMedia
            success {
                if (!isFinishing) {
                    Log.e("上传多张图片", it)
                    val result = Gson().fromJson(it, UploadImageResult::class.java).result
                    // A missing result or an empty imageName counts as a failed upload, so no edit
                    // request is sent.
                    if (result != null && result.imageName != "") {
                        editLossOrder(result.imageName)
                    } else {
                        dismissLoadingDialog()
                        Utils.myToast("上传图片失败请重试！")
                    }
                }
            }
            fail {
                if (!isFinishing) {
                    dismissLoadingDialog()
                    HttpUtil.errorLogic(this@LossReportModifyActivity, it)
                }
            }
        }
    }

    //查看原图
    override fun onItemClick(v: View, position: Int) {
        // Previews the full paths list starting at the tapped position.
        PictureSelector.create(this@LossReportModifyActivity)
            .themeStyle(R.style.picture_WeChat_style)
            .isNotPreviewDownload(true)
            .imageEngine(GlideEngine().createGlideEngine())
            .openExternalPreview(position, paths)
    }

    //添加图片
    override fun onAddPicClick() {
        var permission: Array<String> = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // Opens the picker directly when all three permissions are already held; otherwise it asks
        // first and continues in onRequestPermissionsResult.
        if (Utils.checkPermissions(this@LossReportModifyActivity, permission)) {
            addImage()
        } else {
            Utils.requestPermissions(this@LossReportModifyActivity, permission, Utils.REQUEST_PERMISSION)
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Opens the picker whenever the result carries this request code; grantResults is not
        // checked here.
        if (requestCode == Utils.REQUEST_PERMISSION) {
            addImage()
        }
    }

    //选择图片结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 909 is the request code that addImage passes to forResult.
                909 -> {

                    val localMedia = PictureSelector.obtainMultipleResult(data)

                    for (i in localMedia) {
                        // The compressed path is stored without the Utils.imageUrl prefix, so at
                        // submit it goes into the upload list unless the path itself contains that
                        // prefix.
                        images.add(i.compressPath)
                        paths.add(i)

                        Log.e(TAG, "是否压缩:" + i.isCompressed)
                        Log.e(TAG, "压缩:" + i.compressPath)
                        Log.e(TAG, "原图:" + i.path)
                        Log.e(TAG, "是否裁剪:" + i.isCut)
                        Log.e(TAG, "裁剪:" + i.cutPath)
                        Log.e(TAG, "是否开启原图:" + i.isOriginal)
                        Log.e(TAG, "原图路径:" + i.originalPath)
                        Log.e(TAG, "Android Q 特有Path:" + i.androidQToPath)

                        // This only logs the compressed size. decodeFile returns null for an
                        // unreadable file, and the resulting exception is caught so it cannot stop
                        // the loop.
                        try {
                            val bitmap = BitmapFactory.decodeFile(File(i.compressPath).toString())
                            Log.e(TAG, "压缩图片大小" + bitmap.rowBytes * bitmap.height)
                            Log.e(TAG, "压缩图片大小" + bitmap.byteCount)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    imageAdapter.notifyDataSetChanged()

                }
            }
        }
    }

    private fun addImage() {
        PictureSelector.create(this@LossReportModifyActivity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine().createGlideEngine())
            .maxSelectNum(totalPicNum - images.size)
            .isAndroidQTransform(true)
            .isCompress(true)
            .cutOutQuality(60)
            .minimumCompressSize(1000)
            .forResult(909)
    }

    override fun onDeleteItemImage(position: Int) {
        // Removes the matching preview entry. The images list is not changed here, only paths.
        paths.removeAt(position)
    }

    /**
     * Supplies the layout that the base activity inflates.
     */
    override fun bindLayout(): Int {
        return R.layout.activity_loss_report_modify
    }
}
