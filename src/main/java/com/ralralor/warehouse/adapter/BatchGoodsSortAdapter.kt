/*
 * Binds OrderSortRecordGoods rows to item_batch_goods_sort, showing the goods image via Glide, the
 * name, a booking or purchase label, and the total quantity with its unit. The type field, set
 * through setType1, decides whether a row tap opens GoodsDetailActivity (type 2) or
 * BatchGoodsSortActivity (any other value). Type 2 also hides the sort button. Both screens
 * receive the goods id.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ralralor.warehouse.BatchGoodsSortActivity
import com.ralralor.warehouse.GoodsDetailActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.sort.OrderSortRecordGoods
import com.ralralor.warehouse.utils.Utils

import java.math.BigDecimal

//批次商品列表
class BatchGoodsSortAdapter(
    var mContext: Context,var goodsBeans: List<OrderSortRecordGoods>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
/**
 * Tap handlers read this value when tapped, but the sort button's visibility follows it only at
 * bind time, and setType1 asks for no redraw.
 */
var type=1
    fun setType1(type:Int){
        this.type=type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GoodsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_batch_goods_sort,parent,false))
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as GoodsViewHolder
        val data = goodsBeans[position]
       // The image load is skipped when Utils reports the context's activity as destroyed. The URL
       // is Utils.imageUrl with the item's image path appended.
       if (!Utils.activityIsDestroy(mContext)){
           Glide.with(mContext).load(Utils.imageUrl+data.image).placeholder(R.mipmap.icon_default_img).into(viewHolder.ivGoods)
       }
        // This only hides the button. With any other type it keeps the visibility from the layout
        // or from an earlier bind of this holder.
        if (type==2){
            viewHolder.tvSortSorting.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            if (type==2){
                val intent = Intent(mContext, GoodsDetailActivity::class.java)
                intent.putExtra("id",data.id)
                mContext.startActivity(intent)
            }else{
                val intent = Intent(mContext, BatchGoodsSortActivity::class.java)
                intent.putExtra("id",data.id)
                mContext.startActivity(intent)
            }
        }

        viewHolder.tvGoodsName.text = data.goodsName

        if (data.isGoodsMake){//预约
            viewHolder.text1.text="预约："
        }else{//采购
            viewHolder.text1.text="采购："
        }
        // The value goes through BigDecimal to drop trailing zeros without exponent notation, so
        // 12.50 prints as 12.5 and 3.0 as 3, followed directly by the unit.
        viewHolder.tvGoodsNum.text = ""+ BigDecimal.valueOf(data.allGoodsNum.toDouble()).stripTrailingZeros().toPlainString()+data.unit

        // The sorted count and its label are hidden for every row in this list.
        viewHolder.tvSortNum.visibility = View.GONE
        viewHolder.text2.visibility = View.GONE

        // This opens the same screen as a row tap when type is not 2.
        viewHolder.tvSortSorting.setOnClickListener {
                val intent = Intent(mContext, BatchGoodsSortActivity::class.java)
                intent.putExtra("id",data.id)
                mContext.startActivity(intent)

        }

    }

    override fun getItemCount() = goodsBeans.size

    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var cvGoods: CardView = view.findViewById(R.id.cvGoods)
        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)
        var text1: TextView = view.findViewById(R.id.text1)
        var tvGoodsNum: TextView = view.findViewById(R.id.tvGoodsNum)
        var tvSortNum: TextView = view.findViewById(R.id.tvSortNum)
        var text2: TextView = view.findViewById(R.id.text2)
        var tvSortSorting: TextView = view.findViewById(R.id.tvSortSorting)
    }

}
