/*
 * Loads one notification, using the id passed in the launching Intent, and fills the title,
 * content, sender and time views. initWidgets sets up the title bar and then sends a GET request
 * built from MessageDetailRequest. On success the JSON is parsed with Gson into
 * MessageDetailResult and its result fields are written to the views. On failure the error is
 * passed to HttpUtil.errorLogic.
 */
package com.ralralor.warehouse

import android.view.View
import com.ralralor.warehouse.base.CfzBaseActivity
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.notice.MessageDetailRequest
import com.ralralor.warehouse.http.notice.MessageDetailResult
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_notice_detail.*

class NoticeDetailActivity : CfzBaseActivity() {

    private fun initTitle(){
        click(ivBack)
        tvTitle.text = "通知详情"
    }

    override fun bindLayout(): Int = R.layout.activity_notice_detail

    override fun initWidgets() {
        super.initWidgets()
        initTitle()
        // A missing "id" extra makes getStringExtra return null, and toString() turns that into
        // the text "null" instead of throwing.
        noticeDetail(intent.getStringExtra("id").toString())
    }

    override fun onWidgetsClick(v: View) {
        super.onWidgetsClick(v)
        when(v.id){
            R.id.ivBack -> finish()
        }
    }

    private fun noticeDetail(id: String){
        val request = MessageDetailRequest().apply {
            this.id = id
        }
        http {
            // The same parameters are appended to the URL and also set as the body.
            url = HttpUtil.appendUrl(ServiceUrl.messageDetailUrl, request.parameters)
            httpType = HttpType.GET
            body = request.parameters
            success {
                // Views are not touched once the activity is closing, since the response can
                // arrive after the user has left.
                if (isFinishing){
                    return@success
                }
                val result = Gson().fromJson(it, MessageDetailResult::class.java)
                // A null result skips all updates, so the views keep their layout defaults.
                result.result?.run {
                    tvMsgTitle.text = msgTitle
                    tvContent.text = msgContent
                    tvPerson.text = "推送人：${createName}"
                    tvTime.text = "推送时间：${createTime}"
                }
            }
            fail {
                if (isFinishing){
                    return@fail
                }
                HttpUtil.errorLogic(this@NoticeDetailActivity, it)
            }
        }
    }
}
