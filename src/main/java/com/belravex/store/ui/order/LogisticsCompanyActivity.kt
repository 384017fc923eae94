/*
 * Loads the list of logistics companies and lets the user pick one, which is returned to the
 * caller as an activity result. onCreate builds the filtering adapter in initView before
 * initRequest starts the Api.LogisticsCompany load, because the completion callback passes the
 * list into that adapter. Tapping a name sets RESULT_OK with the provider code and name and then
 * closes the screen.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.CompanyEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.adapter._BaseAdapter
import com.zhusx.core.adapter._BaseFilterAdapter
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class LogisticsCompanyActivity : BaseActivity() {

    /**
     * Loader for Api.LogisticsCompany. The request is sent with no parameters.
     */
    private lateinit var loadData: LoadData<List<CompanyEntity>>
    lateinit var adapter: _BaseAdapter<CompanyEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logistics_complany)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.LogisticsCompany, this)
        // The SimpleProgressRequestListener is bound to this activity. Only completion is handled
        // here, and it passes result.data to the adapter.
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<CompanyEntity>>(this@LogisticsCompanyActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<CompanyEntity>>) {
                adapter._setItemToUpdate(result.data)
            }
        })
        loadData._refreshData()
    }

    private fun initView() {
        // The filter adapter receives the row layout, the ListView and the edit_search field.
        adapter = object : _BaseFilterAdapter<CompanyEntity>(R.layout.item_list_company, findViewById<ListView>(R.id.listView), findViewById<EditText>(R.id.edit_search)) {
            override fun bindViewHolder(holder: _BaseAdapter.ViewHolder, position: Int, item: CompanyEntity) {
                holder.getView<TextView>(R.id.tv_name).text = item.providerName
                // Only the name text is clickable, not the whole row. The provider code goes under
                // Constant.EXTRA_CODE and the name under Intent.EXTRA_TITLE, so callers must read both
                // keys.
                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    setResult(Activity.RESULT_OK, Intent().putExtra(Constant.EXTRA_CODE, item.providerCode).putExtra(Intent.EXTRA_TITLE, item.providerName))
                    finish()
                }
            }

        }
        // The ListView shows this adapter, and it is the same view that was passed to the
        // adapter's constructor.
        findViewById<ListView>(R.id.listView).adapter = adapter
    }

}
