/*
 * Bottom-aligned dialog that lists coupons in a RecyclerView with a single selection the user can
 * toggle off. The caller fills it with setData before show(), and show() refuses to open on an
 * empty list and toasts instead. Tapping a row sets or clears current and rebinds every row so
 * that only the matching row's indicator is selected. Submit hands current, which may be null, to
 * _callBackListener with code 0 and then dismisses.
 */
package com.belravex.store.widget.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.active.CouponSelectEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class SelectCouponDialog(private val activity: BaseActivity) : BaseDialog(activity), View.OnClickListener {

    private lateinit var adapter: _BaseRecyclerAdapter<CouponSelectEntity.Coupon>

    /**
     * Compared with == against each item in bindViewHolder; setData does not reset it.
     */
    internal var current: CouponSelectEntity.Coupon? = null

    init {
        setContentView(R.layout.dialog_select_coupon)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)

        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<CouponSelectEntity.Coupon>(R.layout.item_list_select_coupon) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: CouponSelectEntity.Coupon) {
                holder.getView<TextView>(R.id.tv_price).text = item.amount.toString()
                // Blank or unparseable thresholds count as zero: "0.00" or "" shows the
                // no-threshold label, while "99" shows a label that puts 99 into the spend-over
                // text.
                if ((item.thresholdValue.toDoubleOrNull() ?: 0.0) == 0.0) {
                    holder.getView<TextView>(R.id.tv_desc).text = "无门槛"
                } else {
                    holder.getView<TextView>(R.id.tv_desc).text = "满${item.thresholdValue}可用"
                }
                // Only the "VALET" promote channel shows the trade-type icon.
                if (item.promoteChannel == "VALET") {
                    holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.VISIBLE
                } else {
                    holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.GONE
                }
                holder.getView<TextView>(R.id.tv_name).text = item.name
                holder.getView<TextView>(R.id.tv_date).text = "${item.useStartTime}-${item.useEndTime}"
                holder.getView<View>(R.id.iv_select).isSelected = current == item

                holder.rootView.setOnClickListener {
                    if (current == item) {
                        current = null
                    } else {
                        current = item
                    }
                    // A full rebind is needed because the previously selected row must also clear
                    // its indicator.
                    notifyDataSetChanged()
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerview).adapter = this@SelectCouponDialog.adapter
    }

    fun setData(list: List<CouponSelectEntity.Coupon>) {
        adapter._setItemToUpdate(list)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> dismiss()
            R.id.tv_submit -> {
                // Passes null when nothing is selected, so the receiver must handle a cleared
                // choice.
                _callBackListener.callBack(0, current)
                dismiss()
            }
        }
    }

    override fun show() {
        // The empty check reads the adapter's current items, so setData must run before show() for
        // the dialog to open.
        if (adapter._isEmpty()) {
            activity.showToast("无可用优惠券")
            return
        }
        super.show()
    }
}
