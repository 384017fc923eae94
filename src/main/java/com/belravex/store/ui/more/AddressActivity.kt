/*
 * Shows the user's saved addresses in a pull-to-refresh list where they can add, edit or delete an
 * address, set the default one, or, in mode 1, tap an address to return it to the caller. onCreate
 * reads the mode, then calls initView to build the adapter, then initRequest to set up three
 * LoadData requests for list, set-default and delete. That order is required because the list
 * listener is built with the adapter. Adding and editing both open AddressAppendActivity with
 * request code 11, and an OK result reloads the list.
 */
package com.belravex.store.ui.more

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.AddressListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refreshDataForExtra
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import org.jetbrains.anko.startActivityForResult

class AddressActivity : BaseActivity() {


    private lateinit var loadData: LoadData<AddressListEntity>
    lateinit var defaultData: LoadData<Void>
    lateinit var deleteData: LoadData<Void>
    lateinit var adapter: _BaseRecyclerAdapter<AddressListEntity.Item>
    /**
     * Only the value 1 makes tapping a row return that address. A missing EXTRA_MODE gives 0, and
     * then row taps do nothing.
     */
    var mode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        mode = intent?.getIntExtra(Constant.EXTRA_MODE, 0) ?: 0

        initView()
        initRequest()
    }

    private fun initRequest() {
        defaultData = LoadData(Api.AddressSetDefault, this)
        // The completion hook is left empty because the local default flags are updated in the
        // callback passed to refreshDataForExtra when the button is tapped.
        defaultData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
            }
        })

        deleteData = LoadData(Api.DeleteAddress, this)
        deleteData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // This only shows the server message. Removing the row happens in the callback
                // given to the delete request.
                showToast(result.message)
            }
        })

        loadData = LoadData(Api.AddressList, this)
        // The adapter is passed in here, so initView must already have assigned it. Otherwise
        // reading the lateinit property throws.
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        loadData._refreshData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)

        adapter = object : _BaseRecyclerAdapter<AddressListEntity.Item>(R.layout.item_list_address) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, address: AddressListEntity.Item) {
                holder.getView<TextView>(R.id.tv_name).text = address.name + "   " + address.phone
                holder.getView<TextView>(R.id.tv_address).text =
                    address.provinceName + " " + address.municipalityName + " " + address.districtName + " " + address.address
                // isDefault is a string flag where "1" marks the default address. Its selected
                // state drives how the default button looks.
                holder.getView<TextView>(R.id.tv_default).isSelected = address.isDefault == "1"

                //编辑
                holder.getView<TextView>(R.id.tv_edit).setOnClickListener { _ ->
                    startActivityForResult<AddressAppendActivity>(11, "data" to address)
                }

                //设置默认
                holder.getView<TextView>(R.id.tv_default).setOnClickListener { _ ->
                    if (address.isDefault == "1") return@setOnClickListener
                    // The callback clears isDefault on every item in listData and then sets it on
                    // this address. That leaves exactly one default on screen without refetching
                    // the list.
                    defaultData.refreshDataForExtra("id" to address.id) {
                        for (item in this.listData) {
                            item.isDefault = "0"
                        }
                        address.isDefault = "1"
                        adapter.notifyDataSetChanged()
                    }
                }

                //删除
                holder.getView<TextView>(R.id.tv_delete).setOnClickListener { _ ->
                    DialogUtils.showConfirmDialog(this@AddressActivity, "确认删除此地址吗") { _ ->
                        //删除地址
                        deleteData.refreshDataForExtra("id" to address.id) {
                            // Only this row is removed from the adapter. The list is not reloaded
                            // from the server.
                            adapter._removeItemToUpdate(address)
                        }
                    }
                }
                //选中返回
                holder.rootView.setOnClickListener(View.OnClickListener { v ->
                    if (mode != 1) return@OnClickListener
                    // The chosen address goes back under the "data" key, the same key used to pass
                    // an address to AddressAppendActivity for editing.
                    setResult(Activity.RESULT_OK, Intent().putExtra("data", address))
                    finish()
                })
            }

            // This layout is shown in place of rows when the list has no items.
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tv_titleBar_right) {
            //新增
            startActivityForResult<AddressAppendActivity>(11)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // Adding or editing changes data on the server, so the list is fetched again. Results
            // with another code, or a cancelled result, are ignored.
            loadData._reLoadData(true)
        }
    }
}
