/*
 * Shows each string in imgs as a Glide-loaded image, plus one trailing add tile while fewer than
 * selectMax images are held. The context must also be the OnItemClickListener. The add tile calls
 * onAddPicClick and tapping an image calls onItemClick. The delete icon removes the entry from the
 * caller's own imgs list before calling onDeleteItemImage. setSelectMax triggers no refresh, so it
 * belongs before the list is displayed.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralralor.warehouse.R
import com.ralralor.warehouse.utils.Utils

class ImageAdapter(var mContext: Context, var imgs: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val typeCamera = 1
    private val typePicture = 2
    private var selectMax = 9
    /**
     * Construction throws ClassCastException unless the context implements this adapter's
     * OnItemClickListener.
     */
    private val mItemClickListener: OnItemClickListener = mContext as OnItemClickListener

    fun setSelectMax(selectMax: Int) {
        this.selectMax = selectMax
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mLayoutInflater = LayoutInflater.from(mContext)
        val view = mLayoutInflater.inflate(R.layout.item_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        if (getItemViewType(position) == typeCamera) {
            viewHolder.itemImage.setImageResource(R.drawable.image_add)
            viewHolder.itemImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mItemClickListener.onAddPicClick()
                }
            })
        } else {
            viewHolder.delImage.visibility = View.VISIBLE
            viewHolder.delImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The position is read at click time, not captured at bind, because earlier
                    // deletions shift rows; NO_POSITION means the holder is no longer tied to a
                    // row.
                    val index: Int = viewHolder.adapterPosition

                    if (index != RecyclerView.NO_POSITION && imgs.size > index) {
                        imgs.removeAt(index)
                        mItemClickListener.onDeleteItemImage(index)
                        notifyItemRemoved(index)
                        // A full list gets its add tile back as the last row.
                        if (imgs.size == selectMax - 1) notifyItemInserted(imgs.size)
                        // Example with selectMax 9 and 9 images: deleting index 3 leaves 8, so row
                        // 3 is removed and the add tile is inserted at 8. Rows from 3 on then
                        // rebind, so their images and handlers match the shifted list.
                        notifyItemRangeChanged(index, imgs.size)
                    }
                }
            })
            viewHolder.itemImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val index: Int = viewHolder.adapterPosition
                    mItemClickListener.onItemClick(v!!, index)
                }
            })
            if (!Utils.activityIsDestroy(mContext))
                Glide.with(mContext).load(imgs[position]).into(viewHolder.itemImage)
        }
        Utils.setViewHeightByWidth(viewHolder.itemImage, 1.0)
    }

    override fun getItemCount(): Int {
        // With selectMax 9, four images give five rows, the last being the add tile; nine images
        // give nine rows and no tile.
        return if (imgs.size < selectMax) {
            imgs.size + 1
        } else {
            imgs.size
        }
    }

    private fun isShowAddItem(position: Int): Boolean {
        // Only the position just past the last image is the add tile; when the list is full,
        // getItemCount ends before that position, so no tile appears.
        return position == imgs.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (isShowAddItem(position)) {
            typeCamera
        } else {
            typePicture
        }
    }

    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemImage: ImageView = view.findViewById(R.id.fiv)
        val delImage: ImageView = view.findViewById(R.id.iv_del)
    }

    interface OnItemClickListener {
        fun onDeleteItemImage(position: Int)
        fun onAddPicClick()
        fun onItemClick(v: View, position: Int)
    }
}
