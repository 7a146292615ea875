/*
 * Shows the goods of a loss report that is being updated, with the same row content as
 * GoodsLossReportListAdapter. Tapping a row passes its LossReportListRecordGoods to the hosting
 * Context through OnItemEdit. The Context must implement that interface, because it is cast as
 * soon as the adapter is constructed.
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
 *   GoodsLossReportListModifyAdapter : 描述：报损单更新商品适配器
 */
class GoodsLossReportListModifyAdapter(var mContext: Context, var goodsBeans: List<LossReportListRecordGoods>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * If the Context does not implement OnItemEdit, this cast throws ClassCastException while the
     * adapter is being built.
     */
    private val onItemEdit: OnItemEdit = mContext as OnItemEdit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_loss_report_goods_modify, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodsHolder = holder as GoodsViewHolder
        val goodsBean = goodsBeans[position]
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext)
                .load(Utils.imageUrl + goodsBean.image)
                .placeholder(R.mipmap.icon_default_img)
                .into(goodsHolder.ivGoods)
        }
        goodsHolder.tvGoodsName.text = goodsBean.goodsName
        // The count is shown without trailing zeros and with the unit appended, so 1.50 with unit
        // kg shows as 1.5kg.
        goodsHolder.tvGoodsNum.text =
            goodsBean.goodsCount.stripTrailingZeros().toPlainString() + goodsBean.unit
        // Unlike GoodsLossReportListAdapter, there is no null check here that falls back to 0.00.
        // The money is formatted directly, so 8.00 shows as 8元.
        goodsHolder.tvTotalMoney.text =
            goodsBean.money.stripTrailingZeros().toPlainString() + "元"
        goodsHolder.tvRemark.text = goodsBean.lossReason.toString()
        // Each bind replaces the listener, so a tap always reports the goods currently bound at
        // this position.
        holder.itemView.setOnClickListener {
            onItemEdit.changeGoods(goodsBean)
        }

    }


    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    /**
     * Implemented by the hosting Context to react when one of the goods in the loss report is
     * chosen for editing.
     */
    interface OnItemEdit {
        fun changeGoods(goods: LossReportListRecordGoods)
    }

    private class GoodsViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)
        var tvGoodsNum: TextView = view.findViewById(R.id.tvGoodsNum)
        var tvTotalMoney: TextView = view.findViewById(R.id.tvTotalMoney)
        var tvRemark: TextView = view.findViewById(R.id.tvRemark)


    }

}
