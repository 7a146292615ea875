/*
 * Lists MessageInfo notices with title, creation time and content, and opens NoticeDetailActivity
 * when a notice is tapped. Only the notice's id travels in the Intent; the title, time and content
 * are not passed.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.NoticeDetailActivity
import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.notice.MessageInfo

import java.util.ArrayList

class NoticeAdapter(
    var mContext: Context,
    var noticeBeans: ArrayList<MessageInfo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(
            R.layout.item_notice,
            parent, false
        )
        return NoticeViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NoticeViewHolder).run {
            val noticeBean = noticeBeans[position]
            tvNoticeTitle.text = noticeBean.msgTitle
            // createTime is shown exactly as it arrives; no date formatting happens here.
            tvNoticeTime.text = noticeBean.createTime
            tvNoticeMsg.text = noticeBean.msgContent
            // The value is the id of the bean captured at this bind, so a recycled row opens the
            // notice it currently displays. The "id" key has to match the key the detail screen
            // reads.
            itemView.setOnClickListener {
                mContext.startActivity(
                    Intent(
                        mContext,
                        NoticeDetailActivity::class.java
                    ).apply { putExtra("id", noticeBean.id) })
            }
        }
    }

    override fun getItemCount(): Int {
        return noticeBeans.size
    }

    /**
     * Caches the three text views once per inflated row.
     */
    private class NoticeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvNoticeTitle: TextView
        var tvNoticeTime: TextView
        var tvNoticeMsg: TextView

        init {
            tvNoticeTitle = view.findViewById(R.id.tvNoticeTitle)
            tvNoticeTime = view.findViewById(R.id.tvNoticeTime)
            tvNoticeMsg = view.findViewById(R.id.tvNoticeMsg)
        }
    }
}
