/*
 * Fills a RecyclerView with goods rows from a purchase assignment, showing each row's image, name,
 * and total quantity with its unit. Rows that meet the status check get an edit icon. The icon
 * opens SelectPeopleDialog over the shared peoples list, and the choice is passed to the host
 * Context through OnChangePurchaser. The host Context must implement that interface, because the
 * cast runs at construction. Tapping any row opens GoodsDetailActivity with the row id under the
 * "id" extra.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ralralor.warehouse.GoodsDetailActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.dialog.SelectPeopleDialog
import com.ralralor.warehouse.http.person.Person
import com.ralralor.warehouse.http.purchase.AssignListRecordGoods
import com.ralralor.warehouse.utils.Utils

class GoodsPurchaseAdapter(
    var mContext: Context, var goodsBeans: List<AssignListRecordGoods>,
    var peoples: ArrayList<Person>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Kotlin's unchecked `as` throws ClassCastException when the adapter is built, if mContext
     * does not implement OnChangePurchaser.
     */
    private val onChangePurchaser: OnChangePurchaser = mContext as OnChangePurchaser

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_store_goods, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as GoodsViewHolder
        val goodsBean = goodsBeans[position]

        // The Glide load is skipped when Utils.activityIsDestroy reports the context's activity as
        // gone.
        if (!Utils.activityIsDestroy(mContext)) {
            Glide.with(mContext).load(Utils.imageUrl + goodsBean.image).placeholder(R.mipmap.icon_default_img)
                .into(holder.ivGoods)
        }
        holder.tvGoodsName.text = goodsBean.goodsName
        // Trailing zeros are trimmed from the quantity, and toPlainString keeps it out of exponent
        // form. For example, 12.500 becomes "12.5" and 100.00 becomes "100", not "1E+2".
        holder.tvGoodsNum.text = goodsBean.allGoodsNum.stripTrailingZeros().toPlainString() + goodsBean.unit

        // The layout's text2 and tvGoodsMoney views are hidden on every bind, so no money is shown
        // for these rows.
        holder.text2.visibility=View.GONE
        holder.tvGoodsMoney.visibility=View.GONE

        // The edit icon appears only when purchStatus is 0 and assignStatus is 2. The else branch
        // hides it again, because a recycled holder may still show it from an earlier row.
        if (goodsBean.purchStatus == 0 && goodsBean.assignStatus == 2) {
            holder.ivEdit.visibility = View.VISIBLE
            holder.ivEdit.setOnClickListener {
                SelectPeopleDialog(mContext, "选择采购人员", peoples) {
                    if (it != null) {
                        Log.e("选中的采购员", it.memberId + "----" + it.memberName)
                    }
                    // The callback runs even when the dialog returns no person, so changePurchaser
                    // must handle a null Person along with this row's id.
                    onChangePurchaser.changePurchaser(it, goodsBean.id)
                }.show()
            }
        } else {
            holder.ivEdit.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, GoodsDetailActivity::class.java)
            intent.putExtra("id",goodsBean.id)
            mContext.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    private class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var cvGoods: CardView = view.findViewById(R.id.cvGoods)
        var ivGoods: ImageView = view.findViewById(R.id.ivGoods)
        var tvGoodsName: TextView = view.findViewById(R.id.tvGoodsName)
        var tvGoodsNum: TextView = view.findViewById(R.id.tvGoodsNum)

        var tvNumInfo: TextView = view.findViewById(R.id.tvNumInfo)
        var text2:TextView =view.findViewById(R.id.text2)
        var tvGoodsMoney: TextView = view.findViewById(R.id.tvGoodsMoney)
        var ivEdit: ImageView = view.findViewById(R.id.ivEdit)
    }

    /**
     * The host Context implements this interface. It receives the chosen Person, or null, and the
     * id of the goods row to update.
     */
    interface OnChangePurchaser {
        fun changePurchaser(person: Person?, goodsId: String)
    }
}
