/*
 * Shows a paged list of earnings entries and lets the user filter it by type and by month through
 * two drop-down popups. onCreate builds the list adapter first, then the LoadData request, whose
 * listener fills that adapter and the refresh layout, and then starts the first load. Each filter
 * choice is kept in month or type and sent again through refreshData, so both filters apply
 * together on every reload. The type choices come from the server: they are taken from each
 * refresh result and stay null until the first refresh completes.
 */
package com.belravex.store.ui.store

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.EarningsDetailEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseAdapter
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Classes

import org.jetbrains.anko.textColorResource

class EarningsDetailActivity : BaseActivity(), View.OnClickListener {

    private lateinit var loadData: LoadData<EarningsDetailEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<EarningsDetailEntity.Item>

    /**
     * Filled only from refresh results; the type popup will not open while it is null or empty.
     */
    var types: List<EarningsDetailEntity.Type>? = null
    /**
     * Year and month joined by a dash with a two-digit month, e.g. "2024-03"; null until the user
     * confirms a date.
     */
    private var month: String? = null
    /**
     * The value of the chosen type, not its display name; null until one is picked.
     */
    private var type: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earnings_detail)
        // initView must run first, because the listener built in initRequest reads the lateinit
        // adapter, which would throw if it were not yet assigned.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.EarningFlowList, this)
        loadData._setOnLoadingListener(object : SimpleListRequestListener<EarningsDetailEntity>(
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter) {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<EarningsDetailEntity>
            ) {
                super.onLoadComplete(api, request, result)
                // Only refresh results replace types, so loading further pages keeps the list
                // taken from the first page.
                if (request.isRefresh)
                    types = result.data.types
            }
        })
        refreshData()
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.layout_type).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_date).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_date).setOnClickListener(this)
        adapter = object : BaseRecyclerAdapter<EarningsDetailEntity.Item>(R.layout.item_list_earnings) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: EarningsDetailEntity.Item) {
                holder.getView<TextView>(R.id.tv_date).text = item.createTime
                holder.getView<TextView>(R.id.tv_status).text = item.bizName
                // Amounts are strings; one containing a minus sign is shown as it is, in the
                // default font colour, e.g. "-8.00".
                if (item.amount?.contains("-") == true) {
                    holder.getView<TextView>(R.id.tv_price).text = item.amount.toString()
                    holder.getView<TextView>(R.id.tv_price).textColorResource = R.color.font_default
                } else {
                    holder.getView<TextView>(R.id.tv_price).text = "+" + item.amount
                    holder.getView<TextView>(R.id.tv_price).textColorResource = R.color.theme
                }
                // Both branches set visibility, so a recycled row never keeps the note of the item
                // it showed before.
                if (item.comment.isNullOrBlank()) {
                    holder.getView<View>(R.id.layout_note).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.layout_note).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_note).text = item.comment
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.layout_type -> {
                if (types.isNullOrEmpty()) return
                val view = LayoutInflater.from(this).inflate(R.layout.pop_list_select, null, false)
                val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                pop.animationStyle = R.style.lib_dialog_alpha_anim
                val listView = view.findViewById<ListView>(R.id.listView)
                listView.adapter = object : _BaseAdapter<EarningsDetailEntity.Type>(R.layout.item_list_text_1, types) {
                    override fun bindViewHolder(holder: _BaseAdapter.ViewHolder, position: Int, item: EarningsDetailEntity.Type) {
                        holder.getView<TextView>(R.id.tv_name).text = item.name
                        // The click is on the row's text view; it stores the value for the
                        // request, shows the name in the header, reloads and closes the popup.
                        holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                            type = item.value
                            findViewById<TextView>(R.id.tv_type).text = item.name
                            refreshData()
                            pop.dismiss()
                        }
                    }
                }
                // A transparent background plus outside-touchable lets a tap outside the popup
                // dismiss it; a tap on v_empty dismisses it too.
                pop.setBackgroundDrawable(ColorDrawable(0x0))
                pop.isOutsideTouchable = true
                view.findViewById<View>(R.id.v_empty).setOnClickListener { pop.dismiss() }
                pop.showAsDropDown(findViewById<LinearLayout>(R.id.layout_type))
            }
            R.id.layout_date -> {
                val view = LayoutInflater.from(this).inflate(R.layout.pop_date_select, null, false)
                val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                pop.animationStyle = R.style.lib_dialog_alpha_anim
                val years = view.findViewById<NumberPicker>(R.id.pickerYear)
                years.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                years.wrapSelectorWheel = false
                years.minValue = 1
                years.maxValue = 10
                years.setFormatter { i -> i.plus(2019).toString() + "年" }
                years.value = 2
                // step the picker once via reflection
                try {
                    // Invoked by name through _Classes; any exception is only printed, so the
                    // popup still opens with the value set above.
                    _Classes.invoke(years, "changeValueByOne", true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val months = view.findViewById<NumberPicker>(R.id.pickerMonth)
                months.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                months.wrapSelectorWheel = false
                months.minValue = 1
                months.maxValue = 12
                // Months run from 1 to 12 with no wrap-around, so scrolling stops at either end
                // instead of cycling.
                months.value = 2
                months.setFormatter { i -> i.toString() + "月" }
                try {
                    _Classes.invoke(months, "changeValueByOne", true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                pop.setBackgroundDrawable(ColorDrawable(0x0))
                pop.isOutsideTouchable = true
                view.findViewById<View>(R.id.v_empty).setOnClickListener { pop.dismiss() }
                view.findViewById<View>(R.id.tv_cancel).setOnClickListener { pop.dismiss() }
                view.findViewById<View>(R.id.tv_confirm).setOnClickListener{
                    // The month is zero-padded to two digits: year value 5 with month 3 gives
                    // "2024-03", and month 11 gives "2024-11".
                    this.month = if (months.value > 9) {
                        (2019 + years.value).toString() + "-" + months.value
                    } else {
                        (2019 + years.value).toString() + "-0" + months.value
                    }
                    findViewById<TextView>(R.id.tv_date).text = this.month
                    refreshData()
                    pop.dismiss()
                }
                pop.showAsDropDown(findViewById<LinearLayout>(R.id.layout_type))
            }
        }
    }

    /**
     * Sends both current filters on each reload; either one may still be null if the user has not
     * chosen it.
     */
    private fun refreshData() {
        loadData._refreshData("month" to month, "type" to type)
    }
}
