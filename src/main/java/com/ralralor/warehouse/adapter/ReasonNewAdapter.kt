/*
 * Shows Reason entries as checkboxes, each labelled with lossReason and checked according to
 * reasonIsChecked. A tap does not change the reason; it only passes the reason to callback, so the
 * caller must update reasonIsChecked and refresh. setNoChecked clears every reason's flag and
 * redraws when asked.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.lossreport.Reason

class ReasonNewAdapter(var mContext: Context, var reasons: List<Reason>, callback: (Reason) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    var callback: ((Reason) -> Unit)? = callback

    /**
     * Does nothing when flag is false. When flag is true it clears reasonIsChecked on all reasons
     * and rebinds every row so the boxes show unchecked.
     */
    fun setNoChecked(flag: Boolean) {
        if (flag) {
            for (reason in reasons) {
                reason.reasonIsChecked = false
            }
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_reason_new, parent, false)
        return ReasonViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val reasonViewHolder: ReasonViewHolder = holder as ReasonViewHolder
        val reason: Reason = reasons[position]
        reasonViewHolder.boxSortName.text = reason.lossReason
        // Setting the checked state from the model on each bind overrides whatever state a
        // recycled CheckBox kept from an earlier item or from its own toggle on click.
        reasonViewHolder.boxSortName.isChecked = reason.reasonIsChecked
        // callback is nullable, so setting it to null silences taps. The CheckBox has already
        // flipped its own state by the time this runs.
        reasonViewHolder.boxSortName.setOnClickListener {
            callback?.invoke(reason)
        }
    }

    override fun getItemCount(): Int {
        return reasons.size
    }

    private class ReasonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var boxSortName: CheckBox

        init {
            boxSortName = view.findViewById(R.id.boxSortName)
        }
    }

}
