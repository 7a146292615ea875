/*
 * Shows the given stores as a checkable list in a centred, full-width, non-cancelable dialog and
 * reports the user's choice through the callback. Each store's storeIsChecked flag is the shared
 * state: the adapter's item callback and the "all" checkbox both read and write those flags on the
 * caller's own StoreList objects. OK collects the flagged stores and passes them on. Cancel passes
 * an empty list.
 */
package com.ralralor.warehouse.dialog

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import com.ralralor.warehouse.R
import com.ralralor.warehouse.adapter.SelectStoreAdapter
import com.ralralor.warehouse.adapter.SpaceItemDecorationPurchase
import com.ralralor.warehouse.http.common.StoreList
import com.ralralor.warehouse.utils.Utils
import kotlinx.android.synthetic.main.dialog_select_store.*

class SelectStoreDialog(var mContext:Context, var stores:ArrayList<StoreList>, callback:(ArrayList<StoreList>) -> Unit
                        ):BaseDialog(mContext, R.style.AlertDialogStyle) {

    // Nullable, so it is called with ?.invoke.
    var callback:((ArrayList<StoreList>) -> Unit)? = callback

    lateinit var storeAdapter:SelectStoreAdapter

    // The same instance is cleared and refilled on each button press and handed to the callback
    // every time.
    var checkedStores = arrayListOf<StoreList>()
    override fun bindLayout(): Int {
        return  R.layout.dialog_select_store
    }

    override fun initWidgets() {

        setCanceledOnTouchOutside(false) //外部点击取消
        setCancelable(false)
        // Clearing these flags lets the dialog take focus and receive soft keyboard input.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        //设置显示位置
        window?.setGravity(Gravity.CENTER)

        //去除dialog默认的padding
        window?.decorView?.setPadding(0, 0, 0, 0)
        //设置dialog宽度铺满屏幕，高度自适应
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes


        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = OrientationHelper.VERTICAL
        rvStore.layoutManager = layoutManager
        rvStore.addItemDecoration(SpaceItemDecorationPurchase(Utils.dip2px(mContext,3)))
        // Checking a row ticks boxAll only if every store is now checked: with 3 stores and 2
        // already checked, checking the third gives true. Unchecking any row always clears boxAll.
        storeAdapter = SelectStoreAdapter(mContext,stores){
            Log.e(it.shopName.toString(),it.storeIsChecked.toString())
            if(it.storeIsChecked){
                var forAll = true
                for(store in stores){
                    if(!store.storeIsChecked){
                        forAll = false
                    }
                }

                boxAll.isChecked = forAll
            }else{
                boxAll.isChecked = false
            }

        }
        rvStore.adapter = storeAdapter
    }

    override fun setListener() {
        click(btnOk)
        click(btnCancel)
        // Copies boxAll's new state onto every store, then redraws all rows so their checkboxes
        // match.
        boxAll.setOnClickListener {
            if(boxAll.isChecked){
                for(store in stores){
                    store.storeIsChecked = true
                }
            }else{
                for(store in stores){
                    store.storeIsChecked = false
                }
            }
            storeAdapter.notifyDataSetChanged()
        }
    }

    override fun onWidgetsClick(v: View) {
        when(v.id){
            R.id.btnOk->{
                checkedStores.clear()
                for(store in stores){
                    if(store.storeIsChecked){
                        checkedStores.add(store)
                        Log.e("选择的店铺",store.shopName.toString())
                    }
                }
                // With nothing selected, only a toast is shown and the dialog stays open.
                if(checkedStores.size >0){
                    callback?.invoke(checkedStores)
                    dismiss()
                }else{
                    Utils.myToast("请选择需要配货的门店")
                }
                Log.e("11111","ok")
            }

            R.id.btnCancel->{
                // Cancel reports an empty list, so callers see size 0 instead of a separate cancel
                // signal.
                checkedStores.clear()
                callback?.invoke(checkedStores)
                dismiss()
                Log.e("11111","cancel")
            }
        }
    }
}
