/*
 * Displays every string in imgs as a Glide-loaded image with a default icon as placeholder, with
 * no add tile and the delete icon hidden, so the list is view-only. The context must implement
 * this file's OnItemClickListener, or the cast in the field initializer throws. Tapping an image
 * reports the view and its adapter position at click time to that listener.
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

class ImageShowAdapter(var mContext: Context, var imgs: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mItemClickListener: OnItemClickListener = mContext as OnItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mLayoutInflater = LayoutInflater.from(mContext)
        val view = mLayoutInflater.inflate(R.layout.item_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        // item_image is the same layout the editable ImageAdapter uses, so its delete icon is
        // hidden on every bind here.
        viewHolder.delImage.visibility = View.GONE
        viewHolder.itemImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val index: Int = viewHolder.adapterPosition
                mItemClickListener.onItemClick(v!!, index)
            }
        })
        // No Glide request is started when Utils.activityIsDestroy returns true for the context.
        if (!Utils.activityIsDestroy(mContext))
            Glide.with(mContext).load(imgs[position]).placeholder(R.mipmap.icon_default_img).into(viewHolder.itemImage)
        Utils.setViewHeightByWidth(viewHolder.itemImage, 1.0)
    }

    override fun getItemCount(): Int {
        return imgs.size
    }

    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemImage: ImageView = view.findViewById(R.id.fiv)
        val delImage: ImageView = view.findViewById(R.id.iv_del)
    }

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int)
    }
}
