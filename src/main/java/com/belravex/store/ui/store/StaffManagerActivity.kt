/*
 * Shows a searchable, pull-to-refresh list of staff and lets the user add or edit a staff member,
 * enable or disable them, or copy their account. onCreate builds the views before the requests,
 * because the list listener created in initRequest needs the adapter built in initView. The staff
 * list request fills the adapter through SimpleListRequestListener. A status update shows the
 * server message and then reloads the list. One NewStaffDialog is shared by every row and the
 * title bar, and it reloads the list after a successful save.
 */
package com.belravex.store.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.user.StaffListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refreshDataForExtra
import com.belravex.store.widget.dialog.NewStaffDialog
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Systems
import kotlinx.android.synthetic.main.activity_staff_manager.*

class StaffManagerActivity : BaseActivity() {

    // Staff list request. Searches re-run it with a "queryObj" parameter, and saves and status
    // changes reload it.
    lateinit var loadData: LoadData<StaffListEntity>
    // Status update request, sent from a row's switch with "id" and "status" parameters.
    lateinit var updateData: LoadData<Void>

    private lateinit var adapter: _BaseRecyclerAdapter<StaffListEntity.Staff>
    private lateinit var staffDialog: NewStaffDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_manager)
        // Must run before initRequest, since adapter is lateinit and initRequest hands it to the
        // list listener.
        initView()
        initRequest()
    }

    private fun initRequest() {
        updateData = LoadData(Api.UpdateStaffStatus, this)
        updateData._setOnLoadingListener(object: SimpleProgressRequestListener<Void>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Reloads the list after the server confirms the change, so every row matches
                // server state.
                loadData._reLoadData(true)
            }
        })

        loadData = LoadData(Api.StaffList, this)
        loadData._setOnLoadingListener(
            SimpleListRequestListener<StaffListEntity>(
                smartRefreshLayout,
                loadData,
                adapter
            )
        )
        loadData._refreshData()
    }

    private fun initView() {
        tv_search.setOnClickListener(this)
        tv_titleBar_right.setOnClickListener(this)
        staffDialog = NewStaffDialog(this)
        staffDialog.setListener(object: NewStaffDialog.OnListener{
            override fun onSuccess() {
                loadData._reLoadData(true)
            }
        })
        adapter = object : BaseRecyclerAdapter<StaffListEntity.Staff>(
            R.layout.item_list_staff
        ) {
            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                item: StaffListEntity.Staff
            ) {
                holder.getView<TextView>(R.id.tv_name).text = item.name
                holder.getView<TextView>(R.id.tv_account).text = item.account
                holder.getView<TextView>(R.id.tv_phone).text = item.phone
                // The rate is appended as text, so "5" shows as "5%".
                holder.getView<TextView>(R.id.tv_royaltyRate).text = item.royaltyRate + "%"
                // Type "1" selects the label, which lets the layout style it differently.
                holder.getView<TextView>(R.id.tv_type).isSelected = item.type == "1"
                holder.getView<TextView>(R.id.tv_type).text = item.typeName

                holder.getView<View>(R.id.tv_edit).setOnClickListener {
                    staffDialog.show(item)
                }
                val btnSwitch = holder.getView<View>(R.id.btnSwitch)
                val tvStatus = holder.getView<TextView>(R.id.tv_status)
                // Status "1" means enabled. Any other value, including null, shows as disabled.
                if (item.status == "1") {
                    btnSwitch.isSelected = true
                    tvStatus.text = "已启用"
                } else {
                    btnSwitch.isSelected = false
                    tvStatus.text = "已停用"
                }
                holder.getView<View>(R.id.layout_switch).setOnClickListener {
                    DialogUtils.showConfirmDialog(this@StaffManagerActivity, "确认启用/停用该员工") {
                        // Sends the opposite of the current status: "1" sends 0, and anything else
                        // sends 1.
                        updateData.refreshDataForExtra("id" to item.id, "status" to
                                if (item.status == "1") 0 else 1) {
                            // Flips the switch and writes the new status back into item, so a
                            // rebind shows it and the next tap sends the opposite value.
                            btnSwitch.isSelected = !btnSwitch.isSelected
                            if (btnSwitch.isSelected) {
                                tvStatus.text = "已启用"
                                item.status = "1"
                            } else {
                                tvStatus.text = "已停用"
                                item.status = "0"
                            }
                        }
                    }
                }
                holder.getView<View>(R.id.tv_copy).setOnClickListener {
                    // A null or blank account copies nothing and shows no toast.
                    if (item.account.isNullOrBlank()) return@setOnClickListener
                    _Systems.copy(this@StaffManagerActivity, item.account)
                    showToast("复制成功")
                }
            }
        }
        recyclerView.adapter = adapter

        // A keyboard search with a blank query loads the unfiltered list. Otherwise the text is
        // sent as "queryObj".
        edit_query.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                val query = edit_query.text.toString()
                if (query.isNullOrBlank()) {
                    loadData._refreshData()
                } else {
                    loadData._refreshData("queryObj" to query)
                }
            }
            // Returning false leaves the action unconsumed, so default IME handling still runs.
            false
        }
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.tv_search -> {
                val query = edit_query.text.toString()
                // Unlike the keyboard search, a tap sends "queryObj" even when the text is empty.
                loadData._refreshData("queryObj" to query)
            }
            R.id.tv_titleBar_right -> {
                // Null opens the dialog with no staff item. Rows pass their own item so it can be
                // edited.
                staffDialog.show(null)
            }
        }
    }

}
