/*
 * Lists the coupons that fit a payment and returns the chosen one to the caller as the activity
 * result. The caller's "data" string is sent unchanged as the request's parameter. In the
 * response, the available list is set first and the unavailable list is added after it, so usable
 * coupons come first. The adapter chooses a row layout for each item from isUsable. Both choosing
 * a coupon and cancelling return RESULT_OK with a Coupon under "data", so callers tell "no coupon"
 * apart by the placeholder's contents.
 */
package com.belravex.store.ui.active

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.active.CouponSelectEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleRefreshRequestListener
import com.belravex.store.utils.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_coupon_select.*

class CouponSelectActivity : BaseActivity() {

    lateinit var adapter: _BaseRecyclerAdapter<CouponSelectEntity.Coupon>
    private lateinit var data: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_select)
        // The "data" extra is required: if it is missing this throws. It is passed as is to
        // _refreshData.
        data = intent.getStringExtra("data")!!
        initView()
        initRequest()
    }

    private lateinit var loadData: LoadData<CouponSelectEntity>

    private fun initRequest() {
        loadData = LoadData(Api.PayCouponList2, this)
        loadData._setOnLoadingListener(object :
            SimpleRefreshRequestListener<CouponSelectEntity>(smartRefreshLayout, loadData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<CouponSelectEntity>) {
                // The set call comes before the add call, which places the unavailable coupons
                // after the available ones.
                adapter._setItemToUpdate(result.data.availableList)
                adapter._addItemToUpdate(result.data.unavailableList)

            }
        })
        loadData._refreshData(data)
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<CouponSelectEntity.Coupon>() {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: CouponSelectEntity.Coupon) {
                // The view type comes from __getItemViewType below: 0 is a usable coupon and gets
                // the selectable layout.
                when (getItemViewType(position)) {
                    0 -> {
                        holder.getView<TextView>(R.id.tv_price).text = "${item.amount}"
                        // Zero or unparseable thresholds show "无门槛"; e.g. "100" shows "满100可用".
                        if ((item.thresholdValue.toDoubleOrNull() ?: 0.0) == 0.0) {
                            holder.getView<TextView>(R.id.tv_desc).text = "无门槛"
                        } else {
                            holder.getView<TextView>(R.id.tv_desc).text = "满${item.thresholdValue}可用"
                        }
                        holder.getView<TextView>(R.id.tv_name).text = item.name
                        holder.getView<TextView>(R.id.tv_date).text = "${item.useStartTime}-${item.useEndTime}"

                        // Opens a dialog with the coupon rules taken from the coupon_rule string
                        // resource.
                        holder.getView<TextView>(R.id.tv_help).setOnClickListener {
                            DialogUtils.showAlertDialog(
                                this@CouponSelectActivity,
                                "优惠券使用规则",
                                resources.getString(R.string.coupon_rule)
                            )
                        }
                        holder.getView<TextView>(R.id.tv_submit).setOnClickListener {
                            // Returns the tapped coupon itself. putExtra accepts it only because
                            // Coupon is Parcelable or Serializable.
                            setResult(RESULT_OK, Intent().putExtra("data", item))
                            finish()
                        }
                    }
                    else -> {
                        // Unusable rows get no buttons and always show "满…可用", even when the
                        // threshold is zero.
                        holder.getView<TextView>(R.id.tv_price).text = "${item.amount}"
                        holder.getView<TextView>(R.id.tv_desc).text = "满${item.thresholdValue}可用"
                        holder.getView<TextView>(R.id.tv_name).text = item.name
                        holder.getView<TextView>(R.id.tv_date).text = "${item.useStartTime}-${item.useEndTime}"

                    }

                }
            }

            // Layouts are tied to view types: 0 uses item_list_coupon and every other type uses
            // item_list_coupon3.
            override fun getLayoutResource(viewType: Int): Int {
                return when (viewType) {
                    0 -> R.layout.item_list_coupon
                    else -> R.layout.item_list_coupon3
                }

            }

            override fun __getItemViewType(position: Int): Int {
                // Only isUsable == true gives type 0; false or any other value gives type 1.
                return when (getItem(position).isUsable) {
                    true -> 0
                    else -> 1
                }
            }


        }
        recyclerView.adapter = adapter

        tv_cancel.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                // Cancelling also reports RESULT_OK, but with a placeholder Coupon named "不使用优惠券",
                // so the caller receives an explicit choice of no coupon.
                setResult(
                    Activity.RESULT_OK, Intent()
                        .putExtra("data", CouponSelectEntity.Coupon("", null, true, "", "不使用优惠券", "", "", ""))
                )
                finish()

            }

        }
    }


}
