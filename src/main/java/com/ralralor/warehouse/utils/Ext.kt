package com.ralralor.warehouse.utils

import android.widget.EditText
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.ralralor.warehouse.R
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus

fun ImageView.url(
    url: String,
    isCircleCrop: Boolean = false,
    holder: Int = R.color.colorPrimary,
    error: Int = R.color.red_main
) {

    var options = RequestOptions.placeholderOf(holder)
        .error(error)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .centerCrop()

    if (isCircleCrop) {
        options = options.circleCrop()
    }

    Glide.with(this.context).load(url)
        .apply(options)
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}

/** Whether an answer to page [page] of the search for [text] is overtaken, the list being at page [pageIndex] or [search] holding other text now; a load-more it was for is ended. */
fun SmartRefreshLayout.overtaken(page: Int, pageIndex: Int, text: String, search: EditText): Boolean {
    if (page == pageIndex && text == search.text.toString()) return false
    if (page > 1) finishLoadMore()
    return true
}

/** Ends the spinner of a list whose page [pageIndex] failed to load, and gives the page that stays loaded: a failed load-more is asked for again. */
fun SmartRefreshLayout?.finishFailedLoad(pageIndex: Int): Int {
    if (pageIndex == 1) {
        this?.finishRefresh()
        return pageIndex
    }
    this?.finishLoadMore()
    return pageIndex - 1
}

fun Any.toJson(): String {
    return Gson().toJson(this)
}

fun postEvent(event: Any) {
    EventBus.getDefault().post(event)
}

inline fun <reified T: Any> parseObject(json: String?): T {
    return Gson().fromJson(json, T::class.java)
}

inline fun <reified T: Any> parseObjectToList(json: String): MutableList<T> {
    val list: ArrayList<T> = ArrayList()
    JsonParser().parse(json).asJsonArray.forEach {
        list.add(Gson().fromJson(it, T::class.java))
    }
    return list
}

fun String.getFileName(): String {
    return if (lastIndexOf("/") < 0) {
        throw IllegalArgumentException("不是文件")
    } else {
        substring(lastIndexOf("/") + 1, length)
    }
}
