/*
 * Runs the order confirmation screen. It takes one goods line from the launching intent, asks the
 * server for a pre-order, then fills in the address, shipping provider, discount activity and
 * coupon, requests the fee and finally creates the order. Each server call is a LoadData whose
 * listener, set up in initRequest, writes the result into fields and views and often starts the
 * next call, so one pre-order response fans out into address, provider, coupon and discount
 * lookups. calcPrice runs the fee request only once both an address and a provider exist.
 * Share-buy mode adds buyer details to requests and ends in a share dialog instead of payment, and
 * payment results arrive as EventBus string events.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.active.CouponSelectEntity
import com.belravex.store.entity.active.DiscountListEntity
import com.belravex.store.entity.order.AddressListEntity
import com.belravex.store.entity.order.CalcOrderFeeEntity
import com.belravex.store.entity.order.CompanyEntity
import com.belravex.store.entity.order.CreateOrderEntity
import com.belravex.store.entity.order.PreOrderEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.ui.more.AddressActivity
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.WxUtils
import com.belravex.store.utils.refererUrl
import com.belravex.store.widget.dialog.ActiveDialog
import com.belravex.store.widget.dialog.PayDialog
import com.belravex.store.widget.dialog.ProtocolDialog
import com.belravex.store.widget.dialog.SelectCouponDialog
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_order_confirm.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every user choice is kept in a mutable field that later requests read back: bonusId, activeId,
 * shippingProviderCode and address go into the fee, coupon, discount and order calls. Any code
 * that changes one of them has to call calcPrice afterwards for the shown totals to match.
 */
class ConfirmOrderActivity : BaseActivity() {

    /**
     * Pre-order response, null until the first PreOrder call completes. Until then the goods lists
     * built from it are empty. The logistics click and setAddress dereference it with !!, so they
     * need it to have arrived.
     */
    var data: PreOrderEntity? = null
    private lateinit var loadData: LoadData<PreOrderEntity>
    private lateinit var submitData: LoadData<CreateOrderEntity>
    /**
     * Its result goes to setAddress. The pre-order listener fetches it only when _hasCache is
     * false.
     */
    lateinit var defaultAddressData: LoadData<AddressListEntity.Item>
    private lateinit var codeData: LoadData<List<CompanyEntity>>
    private lateinit var calcData: LoadData<CalcOrderFeeEntity>
    lateinit var couponData: LoadData<CouponSelectEntity>
    lateinit var discountData: LoadData<List<DiscountListEntity>>
    lateinit var adapter: _BaseRecyclerAdapter<PreOrderEntity.Goods>

    /**
     * goodsCode and saleBatchNo come from the intent and are reused for every goods entry in later
     * requests, while spec and quantity come from each returned item.
     */
    private lateinit var goodsCode: String
    private lateinit var saleBatchNo: String
    private lateinit var spec: String
    /**
     * Read from EXTRA_INDEX, with 1 when the extra is absent. It is only sent in the first
     * pre-order request.
     */
    private var count = 1
    /**
     * Stays null until a provider is picked, either automatically or by the user. calcPrice does
     * nothing while it is null, and setAddress treats null as the cue to look one up.
     */
    var shippingProviderCode: String? = null
    var couponDialog: SelectCouponDialog? = null
    private var activeDialog: ActiveDialog? = null
    private var address: AddressListEntity.Item? = null
    /**
     * Set once the highest-value coupon and discount have been preselected, so later coupon
     * responses no longer override what the user picks.
     */
    var isAutoCoupon = false
    var activeId: String? = null
    var bonusId: String? = null
    var tradeMode: String? = null
    /**
     * Makes the protocol dialog show only on the first successful pre-order response.
     */
    var isFirst = true
    /**
     * 1 means share-buy mode and any other value means the normal flow. It is read from
     * EXTRA_MODE, with 0 when the extra is absent.
     */
    var isShareBuy = 0
    /**
     * Created on the first normal-mode order and reused afterwards. Its orderSn is what the
     * pay-success events navigate with.
     */
    var payDialog: PayDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirm)
        isShareBuy = intent?.getIntExtra(Constant.EXTRA_MODE, 0) ?: 0
        // The !! calls make EXTRA_STRING_ID, "data" and "value" required: launching without them
        // throws here.
        goodsCode = intent!!.getStringExtra(Constant.EXTRA_STRING_ID)!!
        count = intent!!.getIntExtra(Constant.EXTRA_INDEX, 1)
        saleBatchNo = intent!!.getStringExtra("data")!!
        spec = intent!!.getStringExtra("value")!!
        initView()
        // initRequest must run before the request at the end of onCreate, since loadData and the
        // other lateinit LoadData fields are only assigned there.
        initRequest()
        EventBus.getDefault().register(this)

        // The first pre-order request describes the single goods line from the intent, with
        // isModifiedPrice as the string "0". Later requests build their goods list from the
        // response instead.
        val array = JSONArray()
        val jsonObject = JSONObject()
        jsonObject.put("goodsCodeSale", goodsCode)
        jsonObject.put("isModifiedPrice", "0")
        jsonObject.put("saleBatchNo", saleBatchNo)
        jsonObject.put("spec", spec)
        jsonObject.put("specQty", count)
        array.put(jsonObject)
        loadData._refreshData("isShareBuy" to isShareBuy, "goodsList" to array)


    }

    private fun initView() {
        tv_share.setOnClickListener(this)
        tv_active.setOnClickListener(this)
        layout_address.setOnClickListener(this)
        tv_selectAddress.setOnClickListener(this)
        tv_logistics.setOnClickListener(this)
        tv_pay.setOnClickListener(this)
        tv_coupon.setOnClickListener(this)

        activeDialog = ActiveDialog(this)
        // Picking an activity refreshes the coupon list with the new activityId, because coupons
        // are requested per activity. The coupon listener then recalculates the fee.
        activeDialog?._setOnCallBackListener { _, any ->
            val item = any as DiscountListEntity
            activeId = item.id
            tv_active.text = item.desc
            // Here isSelected marks the "nothing chosen" state: true when activeId is null or
            // empty. The discount preselection below does the same when no discounts exist.
            tv_active.isSelected = activeId.isNullOrEmpty()
            couponData._refreshData(
                "activityId" to activeId,
                "goodsList" to getGoodsJsonParameter(),
                "isShareBuy" to isShareBuy
            )
        }
        couponDialog = SelectCouponDialog(this)
        // The item is cast with as?, so a null or non-coupon pick clears bonusId and restores the
        // default label before the fee is recalculated.
        couponDialog?._setOnCallBackListener { _, any ->
            val item = any as? CouponSelectEntity.Coupon
            bonusId = item?.id
            if (bonusId.isNullOrBlank()) {
                tv_coupon.text = "选择优惠券"
                tv_coupon.isSelected = false
            } else {
                tv_coupon.text = "-¥" + (item?.amount)
                tv_coupon.isSelected = false
            }
            calcPrice()
        }
        // Each row shows one pre-order goods item. For example, expiryDate X and specName Y give
        // the attribute text "X | Y", and specQty 2 gives "x2".
        adapter = object : _BaseRecyclerAdapter<PreOrderEntity.Goods>(R.layout.item_list_order_confirm_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: PreOrderEntity.Goods) {
                val iv_image = holder.getView(R.id.iv_image) as ImageView
                Glide.with(iv_image).load(refererUrl(item.thumbImgUrl)).into(iv_image)

                (holder.getView(R.id.tv_name) as TextView).text = item.goodsNameSale
                (holder.getView(R.id.tv_price) as TextView).text = "¥" + item.finalPrice
                (holder.getView(R.id.tv_attr) as TextView).text = "${item.expiryDate} | ${item.specName}"
                (holder.getView(R.id.tv_count) as TextView).text = "x${item.specQty}"
                (holder.getView(R.id.tv_goodsPrice) as TextView).text = "¥" + item.goodsAmount
            }
        }
        recyclerView.adapter = adapter

        // Share-buy shows the identity and earnings sections plus the share button. The normal
        // flow hides those sections and shows the pay button.
        if (isShareBuy == 1) {
            layout_identity.visibility = View.VISIBLE
            tv_share.visibility = View.VISIBLE
            layout_earnings.visibility = View.VISIBLE
        } else {
            layout_identity.visibility = View.GONE
            layout_earnings.visibility = View.GONE
            tv_pay.visibility = View.VISIBLE
        }
        // Non-main accounts get no discount rows. The pre-order listener also skips the coupon
        // request for them, so nothing is preselected.
        if (!UserInfoManager.isMainAccount()) {
            layout_discount.visibility = View.GONE
            layout_discountDesc.visibility = View.GONE
        }

        edit_message.filters = arrayOf(object : InputFilter {
            // Any character outside this allowed set (e.g. emoji) rejects the input
            var pattern: Pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.?!:;…~_\\-\"\"/@*+'()<>{}/[/]()<>{}\\[\\]=%&\$|\\/♀♂#¥£¢€\"^` ，。？！：；……～“”、“（）”、（——）‘’＠‘·’＆＊＃《》￥《〈〉》〈＄〉［］￡［］｛｝｛｝￠【】【】％〖〗〖〗／〔〕〔〕＼『』『』＾「」「」｜﹁﹂｀．]")

            // Called for each edit with only the newly inserted text in source. dest and the
            // ranges are not used, so text already in the field is never rechecked.
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
            ): CharSequence {
                val matcher = pattern.matcher(source)
                if (matcher.find()) {
                    showToast("不能包含表情或者特殊字符")
                    // The empty result drops the whole inserted chunk, not just the offending
                    // character: pasting text with one disallowed character inserts nothing.
                    return ""
                }
                return source
            }
        })
    }

    private fun initRequest() {
        submitData = LoadData(Api.CreateOrder, this)
        // On success a share-buy order opens a share dialog, and a normal order opens the pay
        // dialog. Dismissing either one moves to the matching order detail screen and finishes
        // this activity.
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<CreateOrderEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CreateOrderEntity>) {
                if (isShareBuy == 1) {
                    val dialog = Dialog(this@ConfirmOrderActivity)
                    dialog.setContentView(R.layout.dialog_share_order)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(0x00000000));
                    dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
                    // The share tap does not dismiss the dialog. Only dismissal, such as through
                    // the close icon, triggers the navigation below.
                    dialog.findViewById<View>(R.id.tv_share).setOnClickListener {
                        WxUtils.shareToOrder(this@ConfirmOrderActivity, result.data.orderSn,
                            data?.goodsList?.firstOrNull()?.thumbImgUrl, result.data.payAmount)
                    }
                    dialog.setOnDismissListener {
                        startActivity<OrderDetailForStoreActivity>(Constant.EXTRA_STRING_ID to result.data.orderSn)
                        finish()
                    }
                    dialog.show()
                } else {
                    if (payDialog == null) {
                        payDialog = PayDialog(this@ConfirmOrderActivity)
                    }
                    // The listener is replaced on every order, so dismissing the reused dialog
                    // opens the detail for the newest orderSn.
                    payDialog!!.setOnDismissListener {
                        startActivity<OrderDetailForPlatformActivity>(Constant.EXTRA_STRING_ID to result.data.orderSn)
                        finish()
                    }
                    payDialog!!.showPay(result.data!!.orderSn, result.data!!.payAmount)
                }
            }
        })
        loadData = LoadData(Api.PreOrder, this)
        loadData._setOnLoadingListener(object : LoadingHelper<PreOrderEntity>(layout_context, loadData) {
            override fun __onError(errorView: View?, request: HttpRequest?, data: IHttpResult<PreOrderEntity?>?,
                                   isAPIError: Boolean, error_message: String?) {
                // After the helper's own error handling, the message is also shown as a toast.
                super.__onError(errorView, request, data, isAPIError, error_message)
                showToast(error_message)
            }

            override fun __onComplete(request: HttpRequest, result: IHttpResult<PreOrderEntity>) {
                // data must be stored first, because getGoodsJsonParameter and calcPrice read the
                // goods list from it.
                data = result.data
                adapter._setItemToUpdate(result.data.goodsList)
                tradeMode = result.data.goodsList.firstOrNull()?.tradeMode
                // When _hasCache is false, the default address is fetched and its listener goes
                // through setAddress. Otherwise calcPrice runs at once with the current address
                // and provider.
                if (!defaultAddressData._hasCache()) {
                    defaultAddressData._refreshData()
                } else {
                    calcPrice()
                }
                if (!result.data.tmpActivityName.isNullOrBlank()) {
                    layout_activeName.visibility = View.VISIBLE
                    tv_activeName.text = result.data.tmpActivityName
                } else {
                    layout_activeName.visibility = View.GONE
                }
                layout_active.visibility = View.VISIBLE
                layout_coupon.visibility = View.VISIBLE
                if (isFirst){
                    isFirst = false
                    // The protocol dialog appears for share-buy, or when the first goods item's
                    // tradeMode is "3".
                    if (isShareBuy == 1 || tradeMode == "3"){
                        val protocolDialog = ProtocolDialog(this@ConfirmOrderActivity)
                        protocolDialog.setType("user_consumption_protocol")
                        protocolDialog.show()
                    }
                }
                if (UserInfoManager.isMainAccount()) {
                    // This coupon request is what starts the automatic coupon and discount
                    // preselection in the coupon listener.
                    couponData._refreshData(
                        "activityId" to activeId,
                        "goodsList" to getGoodsJsonParameter(),
                        "isShareBuy" to isShareBuy
                    )
                }
            }
        })
        codeData = LoadData(Api.ProviderCode, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<List<CompanyEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<CompanyEntity>>) {
                // Two paths share this listener. The logistics click uses _refreshData and gets a
                // picker list. setAddress uses _loadData, whose response takes the first provider
                // without asking.
                if (request.isRefresh) {
                    alert {
                        items(result.data) { _, item, _ ->
                            shippingProviderCode = item.providerCode
                            tv_logistics.text = item.providerName
                            calcPrice()
                        }
                    }.show()
                } else {
                    // An empty list leaves shippingProviderCode null, so calcPrice stays blocked
                    // until the user picks a provider.
                    val code = result.data.firstOrNull()
                    if (null != code) {
                        shippingProviderCode = code.providerCode
                        tv_logistics.text = code.providerName
                        calcPrice()
                    }
                }
            }
        })
        calcData = LoadData(Api.CalcOrderFee, this)
        calcData._setOnLoadingListener(object : SimpleProgressRequestListener<CalcOrderFeeEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CalcOrderFeeEntity>) {
                val entity = result.data
                // Only a non-null result updates the totals. The fee and pay layouts become
                // visible on the first such result, and nothing here hides them again.
                if (null != entity) {
                    tv_couponPrice.text = "-¥" + entity.bonusDiscount
                    tv_totalActivePrice.text = "-¥" + entity.totalDiscount
                    tv_activePrice.text = "-¥" + entity.activityDiscount
                    tv_freight.text = "¥" + entity.shippingFee
                    tv_payPrice.text = "¥" + entity.payAmount
                    tv_earnings.text = "¥" + (entity.expectedReturn)
                    tv_amount.text = "¥" + entity.payAmount
                    tv_tax.text = "¥" + entity.totalTax
                    layout_fee.visibility = View.VISIBLE
                    layout_pay.visibility = View.VISIBLE
                }
            }
        })
        defaultAddressData = LoadData(Api.DefaultAddress, this)
        defaultAddressData._setOnLoadingListener(object : SimpleRequestListener<AddressListEntity.Item>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AddressListEntity.Item>) {
                // A null default address makes setAddress prompt the user to add one.
                setAddress(result.data)
            }
        })
        couponData = LoadData(Api.PayCouponList, this)
        couponData._setOnLoadingListener(object : SimpleRequestListener<CouponSelectEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CouponSelectEntity>) {
                // When coupons exist there are three outcomes. If the current bonusId is still
                // offered, it is shown. If no preselection has happened yet, the best coupon and
                // discount are chosen. If a previous choice is no longer offered, it is cleared.
                if (null != result.data.availableList && result.data.availableList.isNotEmpty()) {
                    couponDialog?.setData(result.data.availableList)
                    for (coupon in result.data.availableList) {
                        if (coupon.id == bonusId) {
                            tv_coupon.isSelected = false
                            tv_coupon.text = "-¥" + coupon.amount
                            calcPrice()
                            // The early return keeps the one-time preselection below from
                            // replacing a coupon that is still offered.
                            return
                        }
                    }
                    if (!isAutoCoupon) {
                        isAutoCoupon = true
                        if (result.data.availableList.size > 0) {
                            // Preselect the coupon with the highest amount
                            val maxCoupon = result.data.availableList.maxOf { it.amount.toDoubleOrNull() ?: 0.0 }
                            // Amounts that do not parse count as 0.0. With "5", "10" and "x" the
                            // maximum is 10.0 and the first coupon worth 10.0 is taken, so ties go
                            // to list order.
                            bonusId = result.data.availableList.first { maxCoupon == it.amount.toDoubleOrNull() ?: 0.0 }.id
                            // The delayed reload asks for coupons again. If the chosen id is still
                            // in the list, the loop above shows its amount and runs calcPrice;
                            // until then the coupon label is unchanged.
                            Handler().postDelayed({
                                couponData._refreshData(
                                    "activityId" to activeId, "goodsList" to getGoodsJsonParameter(), "isShareBuy" to isShareBuy)
                            }, 300)
                        }

                        // The discount list is requested with the preselected bonusId, and its
                        // highest-amount entry becomes activeId by the same rule. An empty list
                        // shows the no-discount label with tv_active selected.
                        discountData._refreshDataWithExtra({ mResult ->
                            if (null != mResult.data && mResult.data.isNotEmpty()) {
                                val maxActive = mResult.data.maxOf { it.amount.toDoubleOrNull() ?: 0.0 }
                                val discount = mResult.data.first { maxActive == it.amount.toDoubleOrNull() ?: 0.0 }
                                activeId = discount.id
                                tv_active.text = discount.desc
                                tv_active.isSelected = false
                                calcPrice()
                            } else {
                                tv_active.text = "无可用满减"
                                tv_active.isSelected = true
                            }
                        }, "bonusId" to bonusId, "goodsList" to getGoodsJsonParameter(), "isShareBuy" to isShareBuy)
                    } else {
                        // Reached only after preselection, when the chosen coupon is no longer
                        // offered, for example after another activity was picked.
                        bonusId = null
                        tv_coupon.isSelected = false
                        tv_coupon.text = "选择优惠券"
                        calcPrice()
                    }
                } else {
                    // With no coupons, the best discount is still preselected once. The coupon
                    // label then switches to its "none available" state and no coupon is sent.
                    bonusId = null
                    // Same one-time discount preselection as above, here sent with bonusId already
                    // null.
                    if (!isAutoCoupon) {
                        isAutoCoupon = true
                        discountData._refreshDataWithExtra({ mResult ->
                            if (null != mResult.data && mResult.data.isNotEmpty()) {
                                val maxActive = mResult.data.maxOf { it.amount.toDoubleOrNull() ?: 0.0 }
                                val discount = mResult.data.first { maxActive == it.amount.toDoubleOrNull() ?: 0.0 }
                                activeId = discount.id
                                tv_active.text = discount.desc
                                tv_active.isSelected = false
                                calcPrice()
                            } else {
                                tv_active.text = "无可用满减"
                                tv_active.isSelected = true
                            }
                        }, "bonusId" to bonusId, "goodsList" to getGoodsJsonParameter(), "isShareBuy" to isShareBuy)
                    }
                    // Selected marks the coupon label as unavailable. Every other coupon label
                    // update in this class clears it.
                    tv_coupon.isSelected = true
                    tv_coupon.text = "无可用优惠券"
                    calcPrice()
                }
            }
        })
        discountData = LoadData(Api.PayDiscountList, this)
        discountData._setOnLoadingListener(object : SimpleProgressRequestListener<List<DiscountListEntity>>(this) {
            // Discount results are used through the callbacks passed to _refreshDataWithExtra at
            // each call site.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<DiscountListEntity>>) {
            }
        })
    }

    fun calcPrice() {
        // Both guards return silently, so the fee stays blank until an address and a provider
        // exist, and each path that sets them calls this again. The remark is always sent empty
        // here; edit_message is read only when the order is submitted.
        if (address == null) return
        if (shippingProviderCode == null) return

        val goodsList = JSONArray()
        data?.goodsList?.forEach {
            goodsList.put(JSONObject().apply {
                put("goodsCodeSale", goodsCode)
                // For example, newGoodsAmountWithTax "99.00" gives true, while null or "" gives
                // false.
                put("isModifiedPrice", it.newGoodsAmountWithTax.isNullOrBlank().not())
                put("newGoodsAmountWithTax", it.newGoodsAmountWithTax)
                put("saleBatchNo", saleBatchNo)
                put("spec", it.spec)
                put("specQty", it.specQty)
            })
        }
        val shippingAddress = JSONObject().apply {
            put("address", address?.address)
            put("cityCode", address?.municipality)
            put("cityName", address?.municipalityName)
            put("consignee", address?.name)
            put("consigneeMobile", address?.phone)
            put("districtCode", address?.district)
            put("districtName", address?.districtName)
            put("provinceCode", address?.province)
            put("provinceName", address?.provinceName)
        }
        if (isShareBuy == 1) {
            val buyerName = edit_name.text.toString()
            val identity = edit_identity.text.toString()
            calcData._refreshDataWithQueue(
                "bonusId" to bonusId,
                "activityId" to activeId,
                "buyerId" to identity,
                "buyerName" to buyerName,
                "goodsList" to goodsList,
                "isShareBuy" to isShareBuy,
                "shippingAddress" to shippingAddress,
                "shippingProviderCode" to shippingProviderCode,
                "userRemark" to ""
            )
        } else {
            calcData._refreshDataWithQueue(
                "bonusId" to bonusId,
                "activityId" to activeId,
                "goodsList" to goodsList,
                "isShareBuy" to isShareBuy,
                "shippingAddress" to shippingAddress,
                "shippingProviderCode" to shippingProviderCode,
                "userRemark" to ""
            )
        }
    }

    /**
     * Builds the same goods list as calcPrice, for the coupon and discount queries. It is empty
     * while data is null.
     */
    fun getGoodsJsonParameter(): JSONArray{
        val goodsList = JSONArray()
        data?.goodsList?.forEach {
            goodsList.put(JSONObject().apply {
                put("goodsCodeSale", goodsCode)
                put("isModifiedPrice", it.newGoodsAmountWithTax.isNullOrBlank().not())
                put("newGoodsAmountWithTax", it.newGoodsAmountWithTax)
                put("saleBatchNo", saleBatchNo)
                put("spec", it.spec)
                put("specQty", it.specQty)
            })
        }
        return goodsList
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_address -> {
                // onActivityResult handles request code 22 through setAddress. tv_selectAddress
                // and the missing-address dialog use the same code.
                startActivityForResult<AddressActivity>(22, Constant.EXTRA_MODE to 1)
            }
            R.id.tv_active -> {
                // The discount list is fetched again on every tap with the current coupon and
                // goods. The dialog opens only when the list has entries.
                discountData._refreshDataWithExtra({
                    if (it.data == null || it.data!!.isEmpty()) {
                        showToast("暂无满减活动")
                    } else {
                        activeDialog?.setData(it.data)
                        activeDialog?.show()
                    }
                }, "bonusId" to bonusId, "goodsList" to getGoodsJsonParameter(), "isShareBuy" to isShareBuy)

            }
            R.id.tv_coupon -> {
                couponDialog?.show()
            }
            R.id.tv_logistics -> {
                // The provider lookup needs the address's province, so it is refused without an
                // address.
                if (address == null) {
                    showToast("请选择收货地址")
                    return
                }
                // Unlike the _loadData call in setAddress, this takes the picker branch of the
                // codeData listener.
                codeData._refreshData(
                    "provinceCode" to address!!.province,
                    "wareSeatCode" to data!!.goodsList.firstOrNull()?.wareSeatCode
                )
            }
            // Both buttons submit the same order payload. Share-buy mode adds buyer identity and
            // name taken from the text fields at the time of the tap.
            R.id.tv_pay, R.id.tv_share -> {
                val goodsList = JSONArray()
                data?.goodsList?.forEach {
                    goodsList.put(JSONObject().apply {
                        put("goodsCodeSale", goodsCode)
                        put("isModifiedPrice", it.newGoodsAmountWithTax.isNullOrBlank().not())
                        put("newGoodsAmountWithTax", it.newGoodsAmountWithTax)
                        put("saleBatchNo", saleBatchNo)
                        put("spec", it.spec)
                        put("specQty", it.specQty)
                    })
                }
                val shippingAddress = JSONObject().apply {
                    put("address", address?.address)
                    put("cityCode", address?.municipality)
                    put("cityName", address?.municipalityName)
                    put("consignee", address?.name)
                    put("consigneeMobile", address?.phone)
                    put("districtCode", address?.district)
                    put("districtName", address?.districtName)
                    put("provinceCode", address?.province)
                    put("provinceName", address?.provinceName)
                }
                // The remark is read only here, so the fee requests never include it.
                val userRemark = edit_message.text.toString()
                if (isShareBuy == 1) {
                    val buyerName = edit_name.text.toString()
                    val identity = edit_identity.text.toString()
                    submitData._refreshData(
                        "bonusId" to bonusId,
                        "activityId" to activeId,
                        "buyerId" to identity,
                        "buyerName" to buyerName,
                        "goodsList" to goodsList,
                        "isShareBuy" to isShareBuy,
                        "shippingAddress" to shippingAddress,
                        "shippingProviderCode" to shippingProviderCode,
                        "userRemark" to userRemark
                    )
                } else {
                    submitData._refreshData(
                        "bonusId" to bonusId,
                        "activityId" to activeId,
                        "goodsList" to goodsList,
                        "isShareBuy" to isShareBuy,
                        "shippingAddress" to shippingAddress,
                        "shippingProviderCode" to shippingProviderCode,
                        "userRemark" to userRemark
                    )
                }
            }
            R.id.tv_selectAddress -> {
                startActivityForResult<AddressActivity>(22, Constant.EXTRA_MODE to 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, which keeps the current address and coupon.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            22 -> {
                setAddress(data?.getSerializableExtra("data") as AddressListEntity.Item)
            }
            // Code 33 carries a coupon choice. A blank id resets the label, otherwise the amount
            // is shown, and the fee is recalculated either way.
            33 -> {
                val coupon = data?.getSerializableExtra("data") as CouponSelectEntity.Coupon
                bonusId = coupon.id
                if (bonusId.isNullOrBlank()) {
                    tv_coupon.text = "选择优惠券"
                    tv_coupon.isSelected = false
                } else {
                    tv_coupon.text = "-" + coupon.amount
                    tv_coupon.isSelected = false
                }
                calcPrice()
            }
        }
    }

    fun setAddress(bean: AddressListEntity.Item?) {
        // Only a non-null address replaces the current one; null shows a confirm dialog that leads
        // to the address screen. A provider is looked up only while none is chosen, so changing
        // the address keeps the earlier provider.
        if (bean != null) {
            address = bean
            tv_selectAddress.visibility = View.GONE
            layout_address.visibility = View.VISIBLE
            tv_consignee.text = bean.name
            tv_phone.text = bean.phone
            tv_address.text = (bean.provinceName + " " + bean.municipalityName + " " + bean.districtName + " " +
                    bean.address)
            if (shippingProviderCode == null) {
                // _loadData takes the auto-select branch of the codeData listener. The calcPrice
                // call right after still returns early until that provider arrives.
                codeData._loadData(
                    "provinceCode" to bean.province,
                    "wareSeatCode" to data!!.goodsList.firstOrNull()?.wareSeatCode
                )
            }
            calcPrice()
        } else {
            DialogUtils.showConfirmDialog(this, "还没有填写收货地址？", "", -1, "去设置", callback = {
                startActivityForResult<AddressActivity>(22, Constant.EXTRA_MODE to 1)
            })
        }
    }

    /**
     * Receives string events; strings other than the two pay events are ignored.
     */
    @Subscribe()
    fun changeStoreInfo(info: String) {
        if (info == Constant.EVENT_BUS_USER_PAY_SUCCESS) {
            // Online payment success navigates and finishes only when the pay dialog holds an
            // order number; otherwise the screen stays open.
            if (payDialog != null && payDialog?.orderSn != null) {
                startActivity<PaySuccessActivity>(Constant.EXTRA_STRING_ID to payDialog?.orderSn)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }else if (info == Constant.EVENT_BUS_USER_PAY_OFFLINE_SUCCESS) {
            if (payDialog != null && payDialog?.orderSn != null) {
                startActivity<PaySuccessActivity>(Constant.EXTRA_STRING_ID to payDialog?.orderSn, Constant.EXTRA_TYPE to 1)
            }
            // Offline payment success finishes even without an order number. When there is one,
            // the success screen gets EXTRA_TYPE 1.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }
}
