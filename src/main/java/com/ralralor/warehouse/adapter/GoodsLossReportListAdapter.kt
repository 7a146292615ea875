/*
 * Shows the goods of one saved loss report record as read-only rows. Each row has the image, name,
 * counted quantity with unit, money and loss reason. Rows have no click handling.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.lossreport.LossReportListRecordGoods
import com.ralralor.warehouse.utils.Utils

/**
 *   GoodsLossReportListAdapter : 描述：报损单记录商品适配器
 */
class GoodsLossReportListAdapter(var mContext: Context, var goodsBeans: List<LossReportListRecordGoods>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_loss_report_goods, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodsHolder = holder as GoodsViewHolder
        val goods = goodsBeans[position]
        // Glide is only asked to load when Utils.activityIsDestroy says the Context is still
        // alive; until the image arrives, the default image is shown.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext)
                .load(Utils.imageUrl + goods.image)
                .placeholder(R.mipmap.icon_default_img)
                .into(goodsHolder.ivGoods)
        }
        goodsHolder.tvGoodsName.text = goods.goodsName
        // goodsCount is a BigDecimal. It is shown without trailing zeros and with the unit
        // appended, so 3.00 with unit 箱 shows as 3箱.
        goodsHolder.tvGoodsNum.text = goods.goodsCount.stripTrailingZeros().toPlainString() + goods.unit
        // When money is null, the row shows 0.00元. Otherwise the amount has its trailing zeros
        // stripped, so 12.50 shows as 12.5元 and 20.00 shows as 20元.
        goodsHolder.tvTotalMoney.text = if (goods.money == null) {
            "0.00" + "元"
        } else {
            goods.money.stripTrailingZeros().toPlainString() + "元"
        }
        goodsHolder.tvRemark.text = goods.lossReason.toString()
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    /**
     * Holds the views that onBindViewHolder fills in, found once when the holder is created rather
     * than on every bind.
     */
    private class GoodsViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)
        var tvGoodsNum: TextView = view.findViewById(R.id.tvGoodsNum)
        var tvTotalMoney: TextView = view.findViewById(R.id.tvTotalMoney)
        var tvRemark: TextView = view.findViewById(R.id.tvRemark)
    }

}
