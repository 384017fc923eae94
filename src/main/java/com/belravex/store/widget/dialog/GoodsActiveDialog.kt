/*
 * Shows a bottom sheet that lists a product's discount activities and its claimable coupons, each
 * in its own RecyclerView section. setData fills both adapters and hides any section whose list is
 * null or empty. Each coupon row shows its claim state and lets the user claim it through the
 * shared getCouponData request, which toasts the server message when it completes. Because
 * getCouponData is assigned at the end of init, it exists before any claim tap can reach it.
 */
package com.belravex.store.widget.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.active.DetailDiscountEntity
import com.belravex.store.entity.goods.GoodsCouponEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.json.JSONArray

class GoodsActiveDialog(activity: BaseActivity) : BaseDialog(activity) {
    private var discountAdapter: _BaseRecyclerAdapter<DetailDiscountEntity>
    private var couponAdapter: _BaseRecyclerAdapter<GoodsCouponEntity>
    /**
     * This is lateinit because the coupon adapter's click lambda refers to it before init assigns
     * it further down. The lambda only reads it on a tap, and by then construction has finished.
     */
    internal lateinit var getCouponData: LoadData<Void>

    init {
        setContentView(R.layout.dialog_goods_activie)
        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.TRANSPARENT)
        discountAdapter = object : _BaseRecyclerAdapter<DetailDiscountEntity>(R.layout.item_list_goods_discount) {
            // Each discount row shows the activity name followed by its rule text in parentheses.
            // For example, name "A" and rule "B" give "A(B)".
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: DetailDiscountEntity) {
                (holder.getView(R.id.tv_name) as TextView).text = item.activityName +"(${item.activityRuleDesc})"
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewDiscount).adapter = discountAdapter

        couponAdapter = object : _BaseRecyclerAdapter<GoodsCouponEntity>(R.layout.item_list_goods_coupon) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsCouponEntity) {
                (holder.getView(R.id.tv_price) as TextView).text = item.bonusValue.toString()
                // Elvis binds tighter than ==, so a blank or non-numeric threshold counts as 0.0.
                // "0" or "" shows the no-threshold label, while "100" shows "满100可用".
                if (item.thresholdValue.toDoubleOrNull()?:0.0==0.0){
                    holder.getView<TextView>(R.id.tv_desc).text = "无门槛"
                }else{
                    holder.getView<TextView>(R.id.tv_desc).text = "满" + item.thresholdValue + "可用"
                }
                // Both branches set the text and the selected state because rows are recycled.
                // Setting only one of them would leave a reused view showing the previous coupon's
                // claim state.
                if (item.isReceive){
                    holder.getView<TextView>(R.id.tv_submit).text = "领取\n成功"
                    holder.getView<TextView>(R.id.tv_submit).isSelected = true
                }else{
                    holder.getView<TextView>(R.id.tv_submit).text = "立即\n领取"
                    holder.getView<TextView>(R.id.tv_submit).isSelected = false
                }
                // Only the exact channel value "VALET" shows the trade-type badge; every other
                // value hides it.
                if (item.promoteChannel == "VALET"){
                    holder.getView<ImageView>(R.id.iv_tradeType).visibility =View.VISIBLE
                }else{
                    holder.getView<ImageView>(R.id.iv_tradeType).visibility =View.GONE
                }
                (holder.getView(R.id.tv_name) as TextView).text = item.bonusName
                (holder.getView(R.id.tv_date) as TextView).text = item.useStartTime + " ~ " + item.useEndTime

                holder.getView<TextView>(R.id.tv_submit).setOnClickListener {
                    // Taps on a coupon already marked as claimed do nothing.
                    if (item.isReceive) return@setOnClickListener
                    val vStore = UserInfoManager.vStore
                    // A null store or shop also fails this check, since null != "10". Only that
                    // exact status lets the claim go ahead.
                    if (vStore?.shopVO?.verifyStatus != "10") {
                        activity.showToast("抱歉，您的账号暂未开通微店，该功能也暂不可用，如有问题，请联系客服处理！")
                        return@setOnClickListener
                    }

                    // The request field takes a list of coupon ids, so the single id is wrapped in
                    // a one-element JSONArray.
                    val ids = JSONArray()
                    ids.put(item.id)
                    // The trailing block flags the item as claimed and updates this row's button
                    // directly, without rebinding the list.
                    getCouponData.refreshDataForExtra("bonusIdList" to ids){
                        item.isReceive = true
                        holder.getView<TextView>(R.id.tv_submit).isSelected = true
                        holder.getView<TextView>(R.id.tv_submit).text = "领取\n成功"
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewCoupon).adapter = couponAdapter

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        getCouponData = LoadData<Void>(Api.CouponGetForGoods, activity)
        getCouponData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                activity.showToast(result.message)
            }
        })
    }

    /**
     * A section given null or empty input is hidden and its adapter is left untouched, so it keeps
     * any earlier rows. Otherwise the section is shown and its adapter receives the new list
     * through _setItemToUpdate.
     */
    fun setData(discountData: List<DetailDiscountEntity>?, couponData: List<GoodsCouponEntity>?) {
        if (discountData.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_discount).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_discount).visibility = View.VISIBLE
            discountAdapter._setItemToUpdate(discountData)
        }
        if (couponData.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_coupon).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_coupon).visibility = View.VISIBLE
            couponAdapter._setItemToUpdate(couponData)
        }
    }
}
