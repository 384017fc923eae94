/*
 * Shows a refreshable list of materials from Api.MaterialList, which can be narrowed by a filter
 * pair passed in the launching intent. onCreate reads the "KEY" and "value" extras, builds the
 * adapter in initView, and then initRequest connects the loader to the refresh layout and adapter
 * and sends the first request. A search from the text box sends the request again, and so does any
 * RESULT_OK result from an activity started here.
 */
package com.belravex.store.ui.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo

import com.belravex.store.R
import com.belravex.store.adapter.MaterialAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.MaterialListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter

import kotlinx.android.synthetic.main.activity_material.*

class MaterialListActivity : BaseActivity() {

    private lateinit var adapter: _BaseRecyclerAdapter<MaterialListEntity.Item>
    private lateinit var loadData: LoadData<MaterialListEntity>

    private var key: String? = null
    private var value: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material)
        // SearchGoodsActivity opens this screen with KEY set to "queryObj" and value set to the
        // search term. Without a KEY extra the list is not filtered.
        key = intent?.getStringExtra("KEY")
        value = intent?.getStringExtra("value")
        // initView has to run first because initRequest passes the lateinit adapter to
        // SimpleListRequestListener.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.MaterialList, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        if (key != null) {
            // opened with a fixed filter, so the search bar is not needed
            layout_search.visibility = View.GONE
            loadData._refreshData(key to value)
        } else {
            loadData._refreshData()
        }
    }

    private fun initView() {
        tv_search.setOnClickListener(this)
        edit_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                tv_search.performClick()
            }
            // Returning false leaves the editor action unconsumed, so the keyboard's own handling
            // still runs after the search click.
            return@setOnEditorActionListener false
        }
        adapter = MaterialAdapter(this)
        recyclerView.adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                val search = edit_search.text.toString()
                if (key != null) {
                    // The filter pair from the launching intent is sent again with each search,
                    // next to the typed text.
                    loadData._refreshData(key to value, "queryObj" to search)
                } else {
                    loadData._refreshData("queryObj" to search)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Any activity started from here that returns RESULT_OK reloads the list, whatever the
            // request code.
            loadData._reLoadData(true)
        }
    }


}
