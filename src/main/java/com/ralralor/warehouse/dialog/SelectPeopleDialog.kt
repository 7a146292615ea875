/*
 * Lists peoples under the given title in a RecyclerView backed by PeopleAdapter. When a button is
 * tapped, it hands the adapter's current choice, or null, to callBack and then closes. The adapter
 * is created in initWidgets and read again in onWidgetsClick, so the dialog must be set up before
 * a button can answer.
 */
package com.ralralor.warehouse.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.PeopleAdapter
import com.ralralor.warehouse.http.person.Person
import kotlinx.android.synthetic.main.dialog_select_people.*

/**
 * Single choice among peoples. OK answers the chosen person (null while none is chosen), cancel
 * answers null.
 */
class SelectPeopleDialog(
    var mContext: Context,
    var title: String,
    var peoples: ArrayList<Person>,
    callBack: (Person?) -> Unit
) : BaseDialog(mContext, R.style.AlertDialogStyle) {

    var callBack: ((Person?) -> Unit)? = callBack

    // Assigned in initWidgets. Reading it before then throws.
    lateinit var peopleAdapter: PeopleAdapter

    override fun bindLayout(): Int = R.layout.dialog_select_people

    override fun initWidgets() {
        setCanceledOnTouchOutside(false)
        // The back key is blocked as well, so neither an outside tap nor back closes the dialog
        // without an answer.
        setCancelable(false)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window?.setGravity(Gravity.CENTER)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes

        tvTitle.text = title
        // This is a vertical list of peoples. Which entry counts as checked is decided by
        // PeopleAdapter.checkId.
        rvPeople.layoutManager = LinearLayoutManager(mContext)
        peopleAdapter = PeopleAdapter(mContext, peoples)
        rvPeople.adapter = peopleAdapter
    }

    override fun setListener() {
        click(tvSure, tvCancel)
    }

    override fun onWidgetsClick(v: View) {
        when (v.id) {
            R.id.tvSure -> {
                callBack?.invoke(peopleAdapter.checkId())
                dismiss()
            }
            R.id.tvCancel -> {
                callBack?.invoke(null)
                dismiss()
            }
        }
    }
}
