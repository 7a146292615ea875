/*
 * Renders MainBean entries as cards labelled with the bean's name and with its drawable above the
 * text, and passes a tapped card's bean to the callback given to the constructor. The list and the
 * callback are public properties, so a caller can replace either after construction.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.R
import com.ralralor.warehouse.bean.MainBean
import com.ralralor.warehouse.utils.Utils

import java.util.ArrayList

class MainAdapter(
    var mContext: Context,
    var tabs: ArrayList<MainBean>,
    callback: (bean: MainBean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The constructor's non-null lambda is copied into a nullable property. The click handler
     * dereferences it with !!, so it must hold a function whenever a card is tapped.
     */
    var callback: ((bean: MainBean) -> Unit)? = callback

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(
            R.layout.item_main,
            parent, false
        )
        return TabViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TabViewHolder).run {
            val mainBean = tabs[position]
            tvCard.text = mainBean.name
            // mainBean.image is used as a drawable resource id. Passing it as the top compound
            // drawable places the icon above the label.
            val drawable = ContextCompat.getDrawable(mContext, mainBean.image)
            tvCard.setCompoundDrawablesWithIntrinsicBounds(
                null, drawable,
                null, null
            )
            Utils.setViewHeightByWidth(llCard, 1.0)
            // Each bind captures that position's bean, so a recycled card reports the item it
            // currently shows.
            itemView.setOnClickListener {
                callback!!.invoke(mainBean)
            }
        }
    }

    override fun getItemCount(): Int {
        return tabs.size
    }

    private class TabViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var llCard: CardView
        var tvCard: TextView

        init {
            llCard = view.findViewById(R.id.llCard)
            tvCard = view.findViewById(R.id.tvCard)
        }
    }
}
