/*
 * Three-step province, city and district picker built on a plain AlertDialog list. show() requests
 * the level-2 children of a fixed root code, and each completed request replaces the list. Tapping
 * a row records its code and name, then either requests the next level with that code as parent
 * or, at level 4, reports all six values to the listener and dismisses. The selections are fields,
 * so they survive between steps and between show() calls until overwritten.
 */
package com.belravex.store.widget.dialog

import android.app.AlertDialog
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.other.AreaBean
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.adapter._BaseAdapter
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class SelectAreaDialog(activity: BaseActivity) {

    /**
     * Set by level-2 and level-3 taps; nullable because the callback reports them even if those
     * steps never assigned them.
     */
    private var provinceId: String? = null
    private var provinceName: String? = null
    private var cityId: String? = null
    private var cityName: String? = null
    private var areaId: String? = null
    private var areaName: String? = null

    private var loadData: LoadData<List<AreaBean>>? = null

    private var listener: CallbackListener? = null

    internal lateinit var dialog: AlertDialog
    internal lateinit var adapter: _BaseAdapter<AreaBean>

    init {
        // Row clicks are handled on the text view here because the dialog's adapter is given a
        // null click listener.
        adapter = object : _BaseAdapter<AreaBean>(R.layout.lib_list_item_1) {

            override fun bindViewHolder(holder: ViewHolder, position: Int, area: AreaBean) {
                (holder.getView(android.R.id.text1) as TextView).text = area.areaName
                (holder.getView(android.R.id.text1) as TextView).setOnClickListener {
                    // The tapped row's level picks the step: "2" loads level 3, "3" loads level 4,
                    // "4" finishes, and any other level does nothing.
                    when (area.level) {
                        "2" -> {
                            provinceId = area.areaCode
                            provinceName = area.areaName
                            loadData?._refreshData("atpid" to area.areaCode, "atlevel" to "3")
                        }
                        "3" -> {
                            cityId = area.areaCode
                            cityName = area.areaName
                            loadData?._refreshData("atpid" to area.areaCode, "atlevel" to "4")
                        }
                        "4" -> {
                            areaId = area.areaCode
                            areaName = area.areaName
                            // Without a listener the choice is dropped, but the dialog still
                            // dismisses.
                            listener?.callback(provinceId, provinceName, cityId, cityName, areaId!!, areaName!!)
                            dialog.dismiss()
                        }
                    }
                }
            }
        }

        dialog = AlertDialog.Builder(activity).setAdapter(adapter, null).create()

        loadData = LoadData(Api.Area, activity)
        loadData!!._setOnLoadingListener(object : SimpleProgressRequestListener<List<AreaBean>>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<AreaBean>>) {
                // Only refresh results call dialog.show(), so the dialog first appears when the
                // root list arrives, not when show() is called.
                if (request.isRefresh) dialog.show()
                adapter._setItemToUpdate(result.data)
            }
        })
    }

    fun show() {
        // Starts every pick from level 2 under the root code, replacing whatever list was shown
        // before.
        loadData?._refreshData("atpid" to "AAA001", "atlevel" to "2")
    }

    interface CallbackListener {
        fun callback(provinceId: String?, provinceName: String?, cityId: String?, cityName: String?, areaId: String, areaName: String)
    }

    fun setListener(listener: CallbackListener) {
        this.listener = listener
    }
}
