/*
 * Shows a paged list of notice messages fetched from the server, with pull-to-refresh and
 * load-more. initWidgets sets up the RecyclerView and the SmartRefreshLayout listeners, which set
 * pageIndex and call noticeList, and initData calls noticeList for the first load. On success,
 * noticeList clears noticeBeans when page 1 arrives or appends to it for later pages. It then sets
 * the no-more-data flag and switches between the list and the empty view. On failure,
 * finishFailedLoad returns the page index to keep.
 */
package com.ralralor.warehouse.fragment.notice

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.NoticeAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.base.CfzBaseFragment
import com.ralralor.warehouse.http.HttpType
import com.ralralor.warehouse.http.HttpUtil
import com.ralralor.warehouse.http.ServiceUrl
import com.ralralor.warehouse.http.http
import com.ralralor.warehouse.http.notice.MessageInfo
import com.ralralor.warehouse.http.notice.MessageListRequest
import com.ralralor.warehouse.http.notice.MessageListResult
import com.ralralor.warehouse.utils.Utils
import com.ralralor.warehouse.utils.finishFailedLoad
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class UnreadFragment : CfzBaseFragment() {
    lateinit var noticeAdapter: NoticeAdapter
    /**
     * Total record count from the last successful response, compared with noticeBeans.size to
     * decide whether more pages remain.
     */
    var pageTotal: Int = 0
    /**
     * One-based page to request; 1 means a fresh load that replaces the list.
     */
    var pageIndex: Int = 1
    var pageSize: Int = 20
    /**
     * Records gathered across loaded pages, cleared when a page-1 response arrives.
     */
    var noticeBeans: ArrayList<MessageInfo> = arrayListOf()

    override fun initWidgets() {
        super.initWidgets()

        noticeAdapter = NoticeAdapter(mContext!!, noticeBeans)
        val manager = LinearLayoutManager(mContext)
        manager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rvNotice)
            .layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.rvNotice)
            .addItemDecoration(
                SpaceItemDecorationPurchase(
                    Utils.dip2px(mContext!!, 8)
                )
            )
        requireView().findViewById<RecyclerView>(R.id.rvNotice)
            .adapter = noticeAdapter

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshNotice)
            .setOnRefreshListener {
            // Resetting to page 1 makes the success handler clear the old records before adding
            // the new first page.
            pageIndex = 1
            noticeList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshNotice)
            .setOnLoadMoreListener { //下拉加载更多
            // The index advances before the request; on failure finishFailedLoad supplies the
            // index to keep.
            pageIndex++
            noticeList()
        }

    }

    override fun initData() {
        super.initData()
        noticeList()
    }

    private fun noticeList() {
        val request = MessageListRequest()
        request.pageNo = this.pageIndex
        request.pageSize = this.pageSize
        http {
            // The same parameters are appended to the URL and also set as the body of this GET.
            url = HttpUtil.appendUrl(ServiceUrl.messageListUrl, request.getParameters())
            httpType = HttpType.GET
            body = request.getParameters()

            // 请求成功方法调用，result：请求成功后返回的数据
            success { result ->
                if (!mContext!!.isFinishing && view != null) {
                    val pageBean = Gson().fromJson(result, MessageListResult::class.java)
                    // Page 1 replaces the list and ends the refresh animation, while later pages
                    // append and end the load-more animation.
                    if (pageIndex == 1) {
                        noticeBeans.clear()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshNotice)
                            .finishRefresh()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshNotice)
                            .finishLoadMore()
                    }
                    // A null result leaves pageTotal and the list unchanged, and null records
                    // leave only the list unchanged.
                    pageBean.result?.let { list ->
                        pageTotal = list.total
                        list.records?.let {
                            noticeBeans.addAll(it)
                        }
                    }
                    // With a total of 45 and 40 loaded, load-more stays enabled; at 45 of 45 it is
                    // turned off.
                    if (pageTotal > noticeBeans.size) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshNotice)
                            .setNoMoreData(false)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshNotice)
                            .setNoMoreData(true)
                    }

                    // The list is shown when it has items; otherwise the empty placeholder
                    // replaces it.
                    if (noticeBeans.size > 0) {
                        requireView().findViewById<RecyclerView>(R.id.rvNotice).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.llNothing).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.rvNotice).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.llNothing).visibility =
                            View.VISIBLE
                    }

                    noticeAdapter.notifyDataSetChanged()

                }
            }

            fail {
                if (!mContext!!.isFinishing && view != null) {
                    // pageIndex takes whatever finishFailedLoad returns for the current index, so
                    // a failed load-more can change the next page requested.
                    pageIndex = requireView().findViewById<SmartRefreshLayout>(R.id.refreshNotice)
                        .finishFailedLoad(pageIndex)
                    HttpUtil.errorLogic(mContext!!, it)
                }
            }
        }

    }

    override fun bindLayout(): Int {
        return R.layout.fragment_notice
    }
}
