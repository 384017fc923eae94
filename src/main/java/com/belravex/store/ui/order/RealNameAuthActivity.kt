/*
 * Shows the user's list of ID-card identities and lets them add, edit, delete or mark one as
 * default, and in select mode return one to the caller. onCreate reads the mode and the currently
 * selected id from the intent, builds the adapter, then creates three LoadData requests: delete,
 * set-default and list. Setting a default triggers a list reload, and any RESULT_OK from
 * AppendNameAuthActivity also reloads the list. When that reload follows an edit of the selected
 * card, the refreshed card is placed in this activity's result.
 */
package com.belravex.store.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.IdCardListEntity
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

@Deprecated(message = "没有此页面")
class RealNameAuthActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the request code of the last child activity to return. It is stored whatever the
     * result code, and the list callback reads it to spot the reload that follows an edit of the
     * selected card (code 11).
     */
    var lastRequestCode = 0
    lateinit var defaultData: LoadData<Void>
    lateinit var delData: LoadData<Void>
    lateinit var loadData: LoadData<IdCardListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<IdCardListEntity.IdCard>
    var isSelectMode = false
    /**
     * Id of the card the caller currently has selected, or null. It decides whether edits use
     * request code 11 or 22, and whether deleting or editing a card sets this activity's result.
     */
    var selectId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_auth)
        isSelectMode = intent?.getBooleanExtra(Constant.EXTRA_MODE, false) ?: false
        selectId = intent?.getStringExtra(Constant.EXTRA_STRING_ID)
        // initView must run before initRequest, because the list listener's constructor is passed
        // the lateinit adapter, which would throw if it were not yet assigned.
        initView()
        initRequest()
    }

    private fun initRequest() {
        delData = LoadData(Api.IdCardDel, this)
        delData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })
        defaultData = LoadData(Api.IdCardDefault, this)
        defaultData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Reloading the list redraws every row's default flag after the server changes
                // which card is the default.
                loadData._reLoadData(true)
            }
        })
        loadData = LoadData(Api.IdCardList, this)
        // loadData is assigned on the line above because this listener's constructor is handed
        // loadData itself.
        loadData._setOnLoadingListener(object :
            SimpleListRequestListener<IdCardListEntity>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter) {
            override fun onLoadComplete(
                api: Api?,
                request: HttpRequest,
                result: IHttpResult<IdCardListEntity>
            ) {
                super.onLoadComplete(api, request, result)
                // after editing the selected card, hand back its refreshed data
                if (selectId != null && lastRequestCode == 11) {
                    result.data.listData?.forEach {
                        if (it.id == selectId) {
                            // The loop does not stop at the first match, so if several cards share
                            // the id, the last one becomes the result.
                            setResult(RESULT_OK, Intent().putExtra("data", it))
                        }
                    }
                }
            }
        })
        loadData._refreshData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<IdCardListEntity.IdCard>(R.layout.item_list_name_auth) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: IdCardListEntity.IdCard) {
                holder.getView<TextView>(R.id.tv_name).text = item.name
                holder.getView<TextView>(R.id.tv_status).also {
                    if (item.idCardFront.isNullOrBlank() || item.idCardReverse.isNullOrBlank()) {
                        it.isSelected = false
                        it.text = "未上传身份证照"
                    } else {
                        it.isSelected = true
                        it.text = "已上传身份证照"
                    }
                }
                holder.getView<TextView>(R.id.tv_identity).text = item.idCardNumber
                holder.getView<TextView>(R.id.tv_default).also { tvDefault ->
                    tvDefault.isSelected = item.isDefault() == "1"
                    tvDefault.setOnClickListener { defaultData._refreshData("id" to item.id) }
                }
                holder.getView<TextView>(R.id.tv_edit).setOnClickListener {
                    // Editing uses code 22 when nothing is selected and 11 otherwise, so only code
                    // 11 makes the later list reload report the edited card back.
                    if (selectId == null)
                        startActivityForResult<AppendNameAuthActivity>(22, Constant.EXTRA_STRING_ID to item.id)
                    else
                        startActivityForResult<AppendNameAuthActivity>(11, Constant.EXTRA_STRING_ID to item.id)
                }
                holder.getView<TextView>(R.id.tv_delete).setOnClickListener {
                    DialogUtils.showConfirmDialog(this@RealNameAuthActivity, "是否删除此实名认证人信息") {
                        // On success the row is removed locally without a list reload; if it was
                        // the selected card, RESULT_OK is set with no data extra.
                        refreshDataForExtra(delData, "id" to item.id) {
                            _removeItemToUpdate(item)
                            if (item.id == selectId)
                                setResult(RESULT_OK)
                        }
                    }
                }
                // The click listener is attached only in select mode; tapping a row returns that
                // card under "data" and closes the screen.
                if (isSelectMode)
                    holder.rootView.setOnClickListener {
                        setResult(RESULT_OK, Intent().putExtra("data", item))
                        finish()
                    }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> startActivityForResult<AppendNameAuthActivity>(22)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lastRequestCode = requestCode
        if (resultCode == RESULT_OK)
            // Only a successful child result reloads the list, but lastRequestCode is updated even
            // when the child was cancelled.
            loadData._reLoadData(true)
    }

}
