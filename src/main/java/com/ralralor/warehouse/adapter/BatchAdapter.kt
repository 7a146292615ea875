/*
 * Binds a list of Batch records to item_batch_list rows, showing the name, the arrival time, a
 * sorting-type badge and a status badge whose wording depends on the from string. The from value
 * chooses which Batch field is read as the status and which row buttons stay visible. Together
 * with sortingType it decides whether a tap hands the batch to the caller's callback or starts
 * OrderSortActivity with type 2 and the batch.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.OrderSortActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.batch.Batch

//批次列表
class BatchAdapter(var mContext: Context,var batchBeans: List<Batch>,callback:(batch:Batch)->Unit,var from:String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This property is mutable and nullable, and each invocation below dereferences it with !!, so
     * it must be non-null whenever a row or its order button is tapped.
     */
    var callback:((batch:Batch)->Unit)? = callback

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BatchViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_batch_list,parent,false))
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as BatchViewHolder
        val data = batchBeans[position]
        viewHolder.tvBatch.text = data.batchName
        viewHolder.tvBatchTime.text = "送达时间:${data.arriveDate}"

        // sortingType 0 shows both the order and class buttons and no badge. Type 1 shows a red
        // store-sorting badge. Type 2 shows a blue category-sorting badge and hides viewBatch. Any
        // other value changes none of these views.
        if (data.sortingType == 0){
            viewHolder.tvBatchOrder.visibility = View.VISIBLE
            viewHolder.tvBatchClass.visibility = View.VISIBLE
            viewHolder.tvType.visibility = View.GONE
            viewHolder.viewBatch.visibility = View.VISIBLE
        }else if (data.sortingType == 1){//门店分拣
            viewHolder.tvBatchOrder.visibility = View.GONE
            viewHolder.tvBatchClass.visibility = View.GONE
            viewHolder.tvType.visibility = View.VISIBLE
            viewHolder.viewBatch.visibility = View.VISIBLE
            viewHolder.tvType.text = "门店分拣"
            viewHolder.tvType.setTextColor(ContextCompat.getColor(mContext,R.color.red2))
            viewHolder.tvType.setBackgroundResource(R.drawable.border_red_differ_15)
        }else if (data.sortingType == 2){//分类分拣
            viewHolder.tvBatchOrder.visibility = View.GONE
            viewHolder.tvBatchClass.visibility = View.GONE
            viewHolder.tvType.visibility = View.VISIBLE
            viewHolder.viewBatch.visibility = View.GONE
            viewHolder.tvType.text = "分类分拣"
            viewHolder.tvType.setTextColor(ContextCompat.getColor(mContext,R.color.blue2))
            viewHolder.tvType.setBackgroundResource(R.drawable.border_blue_differ_15)
        }

        // 状态字段随来源不同而不同
        var status = data.assignStatus
        // This block runs after the sortingType block, so for from "2" and "1" it hides the order
        // and class buttons even where sortingType 0 just showed them. From "5" reads
        // sortingStatus, and any unlisted from keeps assignStatus.
        if (from == "5"){
            status = data.sortingStatus
        }else if (from == "2"){
            status = data.assignStatus
            viewHolder.tvBatchOrder.visibility = View.GONE
            viewHolder.tvBatchClass.visibility = View.GONE
        }else if (from == "1"){
            status = data.status
            viewHolder.tvBatchOrder.visibility = View.GONE
            viewHolder.tvBatchClass.visibility = View.GONE
        }
        // Only the exact string "1" counts as pending and is shown in yellow. Any other value,
        // null included, takes the gray done branch. For example, from "2" with assignStatus "1"
        // shows 待分配, and from "7" with assignStatus "3" shows 已分拣.
        if (status == "1"){//待处理 待分配
            when (from) {
                "5" -> {
                    viewHolder.tvBatchState.text = "待分拣"
                }
                "2" -> {
                    viewHolder.tvBatchState.text = "待分配"
                }
                "1" -> {
                    viewHolder.tvBatchState.text = "待处理"
                }
                else -> {
                    viewHolder.tvBatchState.text =  "待分拣"
                }
            }
            viewHolder.tvBatchState.setTextColor(ContextCompat.getColor(mContext,R.color.yellow))
            viewHolder.tvBatchState.background = ContextCompat.getDrawable(mContext,R.drawable.bg_yellow_10)
        }else{//已处理 已分配
            when (from) {
                "5" -> {
                    viewHolder.tvBatchState.text = "已分拣"
                }
                "2" -> {
                    viewHolder.tvBatchState.text = "已分配"
                }
                "1" -> {
                    viewHolder.tvBatchState.text = "已处理"
                }
                else -> {
                    viewHolder.tvBatchState.text =  "已分拣"
                }
            }
            viewHolder.tvBatchState.setTextColor(ContextCompat.getColor(mContext,R.color.gray_33))
            viewHolder.tvBatchState.background = ContextCompat.getDrawable(mContext,R.drawable.bg_gray_10)
        }

        // From "1" or "2" always passes the batch to the callback. Otherwise sortingType 1 uses
        // the callback, 2 opens OrderSortActivity, and any other type does nothing on tap.
        holder.itemView.setOnClickListener {
            if (from == "1" || from == "2"){
                callback!!.invoke(data)
            }else{
                if (data.sortingType==1){//门店分拣
                    callback!!.invoke(data)
                }else if (data.sortingType==2){//分类分拣
                    val intent = Intent(mContext, OrderSortActivity::class.java)
                    intent.putExtra("type",2)
                    intent.putExtra("batch",data)
                    mContext.startActivity(intent)
                }
            }
        }

        // This is the same launch as the sortingType 2 row tap: type 2 plus the whole batch as an
        // extra, which needs Batch to be a type an Intent can carry.
        viewHolder.tvBatchClass.setOnClickListener {
            val intent = Intent(mContext, OrderSortActivity::class.java)
            intent.putExtra("type",2)
            intent.putExtra("batch",data)
            mContext.startActivity(intent)
        }
        viewHolder.tvBatchOrder.setOnClickListener {
            callback!!.invoke(data)
        }
    }

    override fun getItemCount() = batchBeans.size

    /**
     * The view lookups run once per inflated row, and bind then reuses them for each position the
     * holder is recycled to.
     */
    private class BatchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvBatchClass: TextView = view.findViewById(R.id.tvBatchClass)
        var tvBatchOrder: TextView = view.findViewById(R.id.tvBatchOrder)
        var tvBatch: TextView = view.findViewById(R.id.tvBatch)
        var tvBatchTime: TextView = view.findViewById(R.id.tvBatchTime)
        var tvBatchState: TextView = view.findViewById(R.id.tvBatchState)
        var tvType: TextView = view.findViewById(R.id.tvType)
        var viewBatch: View = view.findViewById(R.id.viewBatch)
    }

}
