/*
 * Shows a bottom sheet of discount entries, and setData adds one extra choice at the end. Tapping
 * a row reports its position and entry to the callback listener, remembers its id and closes the
 * dialog. setData must be called to fill the list. The highlight compares each row's id with the
 * id of the last tapped row.
 */
package com.belravex.store.widget.dialog

import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.active.DiscountListEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class ActiveDialog(activity: BaseActivity) : BaseDialog(activity) {
    /**
     * Id of the last tapped row. It is null until a row is tapped, so no row is highlighted on
     * first show.
     */
    private var selectId: String? = null
    private lateinit var adapter: _BaseRecyclerAdapter<DiscountListEntity>

    init {
        setContentView(R.layout.dialog_activie)
        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        adapter = object : _BaseRecyclerAdapter<DiscountListEntity>(R.layout.item_list_active) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: DiscountListEntity) {
                holder.getView<TextView>(R.id.tv_name).text = item.desc
                // The highlight is set only while a row is being bound, so a new pick shows the
                // next time rows are bound, not on the tapped row at once.
                holder.getView<TextView>(R.id.tv_name).isSelected = item.id == selectId
                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    _callBackListener.callBack(position, item)
                    selectId = item.id
                    dismiss()
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun setData(list: List<DiscountListEntity>?) {
        val items: MutableList<DiscountListEntity> = ArrayList()
        // A null list throws here, so callers must pass a list, even an empty one.
        items.addAll(list!!)
        // Trailing entry that lets the user pick no discount
        items.add(DiscountListEntity("", "不使用满减", ""))
        adapter._setItemToUpdate(items)
    }
}
