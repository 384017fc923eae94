/*
 * A TextView that lets the user pick one entry from a data dictionary list shown in a bottom
 * dialog. The dictionary key comes from the dataKey XML attribute. On the first click the view
 * requests the list with that key as parentCode, fills the adapter from the result and opens the
 * dialog. Later clicks reopen the dialog directly while the loader reports a cache. Tapping a row
 * stores that entry, shows its name as this view's text and closes the dialog.
 */
package com.belravex.store.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.belravex.store.R
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.user.DataEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.adapter._BaseAdapter
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Views

/**
 * 数据字典选择控件
 */
class DataDirTextView : AppCompatTextView {

    /**
     * Sent as the parentCode parameter of every list request this view makes.
     */
    private var key: String = ""
    /**
     * Set by a row tap or by setData; the code and name getters read from it and return null until
     * then.
     */
    private var selectItem: DataEntity? = null
    private var adapter: _BaseAdapter<DataEntity>? = null
    private lateinit var alertDialog: BaseDialog
    private lateinit var loadData: LoadData<List<DataEntity>>

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            val obtain = context.obtainStyledAttributes(it, R.styleable.DataDirTextView)
            // A missing attribute becomes an empty key.
            key = obtain.getString(R.styleable.DataDirTextView_dataKey) ?: ""
            obtain.recycle()
        }

        // The view must sit inside an activity, because the listener below forces this value
        // non-null with !! and throws otherwise.
        val activity = _Views.getActivity(this)

        loadData = LoadData(Api.KeyToValue, activity)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<DataEntity>>(activity!!) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<DataEntity>>) {
                adapter?._setItemToUpdate(result.data)
                alertDialog.show()
            }
        })
        // Built before the dialog so that the dialog's ListView receives this adapter rather than
        // null.
        adapter = object : _BaseAdapter<DataEntity>(R.layout.item_list_select) {

            override fun bindViewHolder(holder: ViewHolder, position: Int, item: DataEntity) {
                holder.getView<TextView>(R.id.tv_name).text = item.name
                holder.rootView.setOnClickListener {
                    selectItem = item
                    text = item.name
                    alertDialog.dismiss()
                }
            }
        }

        alertDialog = BaseDialog(context).apply {
            setContentView(R.layout.dialog_select_item)
            _setGravity(Gravity.BOTTOM)
            _setBackgroundColor(0)
            findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            findViewById<ListView>(R.id.listView).adapter = adapter
        }
        setOnClickListener {

            // Without a cache the dialog is opened from the load callback, so it appears only
            // after the response completes.
            if (!loadData._hasCache()) loadData._refreshData("parentCode" to key)
            else alertDialog.show()
        }
    }

    fun setData(name: String, code: String) {
        // Sets a selection without any request: code is passed as both trailing arguments, and the
        // name shows at once.
        selectItem = DataEntity(name, code, code)
        text = name
    }
    val code get() = selectItem?.value
    val name get() = selectItem?.name

}
