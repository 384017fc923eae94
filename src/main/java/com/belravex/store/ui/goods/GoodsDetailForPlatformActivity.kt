/*
 * Shows one platform-supplied goods item. onCreate reads the goods code, initView builds the
 * dialogs and click wiring, and initRequest sends the detail, collect-state, coupon and discount
 * reads, all keyed by that code. The detail response goes to initData, which stores it in
 * goodsDetail and fills the gallery, the price and control-status block, tags, material, comment
 * and the HTML description. The coupon and discount responses fill the promotion block and keep
 * their lists for the promotion dialog. onClick reads goodsDetail, those lists and the collect
 * icon's selected state, which together hold the screen's state.
 */
package com.belravex.store.ui.goods

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.adapter.MaterialAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.active.DetailDiscountEntity
import com.belravex.store.entity.goods.GoodsCouponEntity
import com.belravex.store.entity.goods.GoodsDetailEntity
import com.belravex.store.entity.goods.MaterialListEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.ui.common.PhotoViewActivity
import com.belravex.store.ui.more.ServiceActivity
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refererUrl
import com.belravex.store.utils.refreshDataForExtra
import com.belravex.store.widget.dialog.GoodsActiveDialog
import com.belravex.store.widget.dialog.GoodsAttrDialog
import com.belravex.store.widget.dialog.ShareGoodsDialog
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Htmls
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Strings
import com.zhusx.core.widget.view._ImageView
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._TextView
import com.zhusx.core.widget.view._ViewPager

import java.net.HttpURLConnection
import java.net.URL

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource
import org.json.JSONArray

//平台直供
class GoodsDetailForPlatformActivity : BaseActivity() {

    /**
     * Set once in onCreate before any request is built; every request below and every screen
     * opened from onClick sends this value.
     */
    private lateinit var goodsCode: String

    /**
     * Null until the detail request completes and initData stores it. The share and order clicks
     * return early while it is null, and the other clicks read it through safe calls.
     */
    var goodsDetail: GoodsDetailEntity? = null
    /**
     * Latest result of the discount read, stored even when null or empty; a mutable copy goes to
     * activeDialog when the promotion arrow is tapped.
     */
    var discountList: List<DetailDiscountEntity>? = null
    /**
     * Latest result of the coupon read, stored even when null or empty, and passed to activeDialog
     * alongside discountList.
     */
    var couponList: List<GoodsCouponEntity>? = null

    /**
     * Each LoadData is bound to one Api endpoint, and the listener attached in initRequest decides
     * what its response does to the screen.
     */
    private lateinit var loadData: LoadData<GoodsDetailEntity>
    private lateinit var collectData: LoadData<Void>
    private lateinit var cancelCollectData: LoadData<Void>
    private lateinit var discountData: LoadData<List<DetailDiscountEntity>>
    private lateinit var couponData: LoadData<List<GoodsCouponEntity>>
    /**
     * Claims coupons. It is created in initRequest before the coupon read is sent, so it exists by
     * the time any coupon row can be tapped.
     */
    lateinit var getCouponData: LoadData<Void>
    private lateinit var isCollectData: LoadData<Boolean>
    /**
     * Sends a control-goods application from either request dialog in onClick; its completion
     * recreates the activity.
     */
    lateinit var requestData: LoadData<Void>

    /**
     * All three dialogs are created in initView, which onCreate runs before initRequest. initData
     * calls goodsShareDialog.setData, so this order makes sure the lateinit fields are set before
     * the detail response arrives.
     */
    private lateinit var attrDialog: GoodsAttrDialog
    private lateinit var goodsShareDialog: ShareGoodsDialog
    private lateinit var activeDialog: GoodsActiveDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_detail)
        // A missing Constant.EXTRA_STRING_ID falls back to "1". Every request keyed by "goodsCodeSale" and every
        // screen opened from here uses this code, so an absent extra still loads goods "1" rather
        // than failing.
        goodsCode = intent?.getStringExtra(Constant.EXTRA_STRING_ID) ?: "1"
        initView()
        initRequest()
    }


    private fun initRequest() {
        // After the toast, recreate() rebuilds the activity, so onCreate runs again with the same
        // intent and resends every read, including the detail whose control status the application
        // may have changed.
        requestData = LoadData(Api.ControlRequest, this)
        requestData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                recreate()
            }
        })

        // Only shows the server message. Each coupon row marks itself received through the block
        // it passes with its own call.
        getCouponData = LoadData(Api.CouponGetForGoods, this)
        getCouponData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })

        //判断是否收藏
        isCollectData = LoadData(Api.IsCollect, this)
        // The server's boolean becomes the selected state of iv_collect, and onClick reads that
        // state to choose between collect and cancel.
        isCollectData._setOnLoadingListener(object : SimpleRequestListener<Boolean>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<Boolean>
            ) {
                findViewById<_ImageView>(R.id.iv_collect).isSelected = result.data
            }
        })
        // The four reads in this method (collect state, detail, coupons, discounts) are each sent
        // as soon as they are set up, all with the same goodsCodeSale key, so their completions
        // can arrive in any order.
        isCollectData._refreshData("goodsCodeSale" to goodsCode)
        //详情
        loadData = LoadData(Api.GoodsDetail, this)
        // Unlike the other reads, the detail read uses LoadingHelper, which is given the content
        // layout and this same LoadData.
        loadData._setOnLoadingListener(object : LoadingHelper<GoodsDetailEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<GoodsDetailEntity>
            ) {
                // initData runs only when the detail request completes. Click handlers that read
                // `goodsDetail` must therefore tolerate it being null until then.
                initData(result.data)
            }

        })
        loadData._refreshData("goodsCodeSale" to goodsCode)

        collectData = LoadData(Api.CollectGoods, this)
        // Collect success sets the icon to selected and cancel success clears it. Together with
        // the isCollect read, these are the only places in this class that write the icon's state.
        collectData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                findViewById<_ImageView>(R.id.iv_collect).isSelected = true
            }

        })

        cancelCollectData = LoadData(Api.CancelCollect, this)
        cancelCollectData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                findViewById<_ImageView>(R.id.iv_collect).isSelected = false
            }

        })

        couponData = LoadData(Api.CouponForGoodsDetail, this)
        couponData._setOnLoadingListener(object : SimpleRequestListener<List<GoodsCouponEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<GoodsCouponEntity>>) {

                // Stored before the emptiness check, so the promotion dialog always gets the
                // latest answer, even an empty one.
                couponList = result.data

                // Only a non-empty list reveals the promotion section and hides its empty text.
                // Neither this listener nor the discount listener hides them again, so one
                // non-empty list from either read is enough to show the section.
                if (!result.data.isNullOrEmpty()) {

                    findViewById<LinearLayout>(R.id.layout_active).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layout_coupon).visibility = View.VISIBLE

                    findViewById<ImageView>(R.id.iv_discountMore).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_activeEmpty).visibility = View.GONE

                    // Shows the number of coupons returned, e.g. 3 coupons show "3".
                    findViewById<TextView>(R.id.tv_couponCount).text = result.data.size.toString()
                    // The adapter holds result.data itself, so the click handler below changes
                    // entries in place and rebinds them.
                    findViewById<RecyclerView>(R.id.recyclerViewCoupon).adapter = object : _BaseRecyclerAdapter<GoodsCouponEntity>(R.layout.item_list_goods_coupon_2, result.data) {
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, data: GoodsCouponEntity) {
                            holder.getView<TextView>(R.id.tv_value).text = "¥${data.bonusValue}"
                            // A threshold that parses to 0, or does not parse as a number, shows
                            // the no-threshold label on both name views. Otherwise, for example,
                            // threshold "100" with bonus "10" shows 满100减10 on both.
                            if ((data.thresholdValue.toDoubleOrNull()
                                    ?: 0.0) == 0.0) {
                                holder.getView<TextView>(R.id.tv_name).text = "无门槛优惠"
                                holder.getView<TextView>(R.id.tv_name2).text = "无门槛优惠"
                            } else {
                                holder.getView<TextView>(R.id.tv_name).text = "满${data.thresholdValue}减${data.bonusValue}"
                                holder.getView<TextView>(R.id.tv_name2).text = "满${data.thresholdValue}减${data.bonusValue}"
                            }

                            // Both branches set the visibility because rows are recycled; layout_2
                            // is shown only for coupons already received.
                            if (data.isReceive) {
                                holder.getView<View>(R.id.layout_2).visibility = View.VISIBLE
                            } else {
                                holder.getView<View>(R.id.layout_2).visibility = View.GONE
                            }

                            // A tap on a received coupon does nothing. Otherwise the claim is sent
                            // only when the store's verifyStatus equals "10"; a missing vStore or
                            // shopVO gives null, which fails that check and shows the toast.
                            holder.rootView.setOnClickListener {
                                if (data.isReceive) return@setOnClickListener
                                val verifyStatus = UserInfoManager.vStore?.shopVO?.verifyStatus
                                if (verifyStatus != "10") {
                                    showToast("抱歉，您的账号暂未开通微店，该功能也暂不可用，如有问题，请联系客服处理！")
                                } else {
                                    // The claim sends a JSON array holding only this coupon's id.
                                    val bonusIdList = JSONArray().apply {
                                        put(data.id)
                                    }
                                    // The trailing block is handed to refreshDataForExtra. When it
                                    // runs, it flips isReceive and rebinds only this row, so
                                    // layout_2 appears and later taps return at the received
                                    // check.
                                    getCouponData.refreshDataForExtra(
                                        "bonusIdList" to bonusIdList
                                    ) {
                                        data.isReceive = true
                                        notifyItemChanged(position)
                                    }
                                }
                            }
                        }
                    }
                }

            }
        })
        couponData._refreshData("goodsCodeSale" to goodsCode)

        discountData = LoadData(Api.GoodsDetailForDiscount, this)
        discountData._setOnLoadingListener(object : SimpleRequestListener<List<DetailDiscountEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<DetailDiscountEntity>>) {

                // Stored before the check, as with couponList, so the dialog sees an empty or null
                // result as well.
                discountList = result.data

                // iv_active is selected when there are no discounts and unselected when there are
                // some. A non-empty list also reveals the shared promotion section.
                if (!result.data.isNullOrEmpty()) {

                    findViewById<_ImageView>(R.id.iv_active).isSelected = false
                    findViewById<LinearLayout>(R.id.layout_active).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layout_discount).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_discountMore).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_activeEmpty).visibility = View.GONE
                    // Each rule description ends with ";" and the parts are joined by spaces, e.g.
                    // descriptions "A" and "B" give "A; B;".
                    findViewById<TextView>(R.id.tv_discount).text = result.data.joinToString(" ") {
                        "${it.activityRuleDesc};"
                    }
                } else {
                    findViewById<_ImageView>(R.id.iv_active).isSelected = true
                }
            }
        })
        discountData._refreshData("goodsCodeSale" to goodsCode)
    }

    /**
     * 填充数据
     */
    fun initData(data: GoodsDetailEntity) = data.let {

        goodsDetail = it

        // The share dialog gets the first gallery picture, or null when the list is empty,
        // together with name, price, unit, code and profit.
        goodsShareDialog.setData(
                it.goodsNameSale,
                it.showSaleTaxesPrice,
                it.basicUnit,
                it.goodsSalePictureUrlList.firstOrNull(),
                it.goodsCodeSale,
                it.profit
        )

        // A missing user or member type counts as "4". Types "3" and "4" hide the share-order row,
        // while "2" and any other value leave it as it is; the price and control branches below
        // may still hide it.
        when (UserInfoManager.user?.shopMemberType ?: "4") {
            "2" -> {
            }
            "3" -> findViewById<LinearLayout>(R.id.layout_shareOrder).visibility = View.GONE
            "4" -> findViewById<LinearLayout>(R.id.layout_shareOrder).visibility = View.GONE
        }

        // The manual row shows only when chineseManual has text; the iv_china click reads the same
        // field.
        if (it.chineseManual.isNullOrBlank()) {
            findViewById<RelativeLayout>(R.id.layout_china).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.layout_china).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.tv_earnings).text = it.profit
        findViewById<TextView>(R.id.tv_goodsSn).text = "货号:${it.goodsCodeSale}"
        findViewById<TextView>(R.id.tv_name).text = it.goodsNameSale

        //价格
        var price = it.salePriceMin?.toDoubleOrNull() ?: 0.0
        // A null or non-numeric salePriceMin becomes 0.0, and so does "0.00". A zero price hides
        // the price header, shows the stock and no-goods views and hides share-order, without
        // looking at controlStatus. A value such as "12.5" goes on to the control-status branch.
        if (price == 0.0) {
            findViewById<RelativeLayout>(R.id.layout_top).visibility = View.GONE
            findViewById<FrameLayout>(R.id.layout_stock).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_shareOrder).visibility = View.GONE

            findViewById<TextView>(R.id.tv_noGoods).visibility = View.VISIBLE
        } else {
            // A null controlStatus becomes "", which falls to else: the normal price header with
            // no status badge.
            when (it.controlStatus ?: "") {
                "controlCanSale" -> {
                    findViewById<RelativeLayout>(R.id.layout_top).setBackgroundResource(R.drawable.ic_goods_price_bg)
                    // Shows the sale price with tax as a span with a ¥ prefix and a 起 suffix. The
                    // price row also shows the estimated tax, and the right side shows the retail
                    // price with tax.
                    findViewById<TextView>(R.id.tv_topLeft).text = _Span.newSpan("¥").setTextSize(12).append("${it.showSaleTaxesPrice}").append("起").setTextSize(11).build()
                    findViewById<TextView>(R.id.tv_topBottom).text = "预计税金:¥${it.taxes}"

                    findViewById<LinearLayout>(R.id.layout_topRight).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_topRight).text = "¥${it.showRetailTaxesPrice}"

                    // This badge marks an approved control-goods application, shown in green with
                    // the pass icon.
                    findViewById<TextView>(R.id.tv_stock).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_stock).text = "控货申请已通过"
                    findViewById<TextView>(R.id.tv_stock).textColorResource = R.color.font_green
                    findViewById<TextView>(R.id.tv_stock).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_status_pass, 0)
                }
                "applySale" -> {
                    // For a status that needs an application, the header shows controlName instead
                    // of a price, hides the retail price and share-order, and shows the request
                    // button that onClick handles under R.id.tv_request.
                    findViewById<RelativeLayout>(R.id.layout_top).setBackgroundResource(R.drawable.ic_goods_price_bg2)
                    findViewById<TextView>(R.id.tv_topLeft).text = it.controlName
                    findViewById<TextView>(R.id.tv_topBottom).text = "请联系当地客户经理了解详情"
                    findViewById<LinearLayout>(R.id.layout_topRight).visibility = View.GONE

                    findViewById<LinearLayout>(R.id.layout_shareOrder).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_request).visibility = View.VISIBLE
                    // A non-blank rejection reason adds a red badge. Tapping the badge opens the
                    // reason and a re-apply path in onClick.
                    if (!it.controlReject.isNullOrBlank()) {
                        findViewById<TextView>(R.id.tv_stock).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_stock).text = "控货申请被拒绝"
                        findViewById<TextView>(R.id.tv_stock).textColorResource = R.color.font_red
                        findViewById<TextView>(R.id.tv_stock).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_status_reject, 0)
                        // tv_stock gets its click listener only here, so the R.id.tv_stock branch
                        // of onClick can be reached only after a rejection.
                        findViewById<TextView>(R.id.tv_stock).setOnClickListener(this@GoodsDetailForPlatformActivity)
                    }
                }
                "controlCantSale" -> {
                    // Same header as the application case, but with no request button and no
                    // status badge.
                    findViewById<RelativeLayout>(R.id.layout_top).setBackgroundResource(R.drawable.ic_goods_price_bg2)
                    findViewById<TextView>(R.id.tv_topLeft).text = it.controlName
                    findViewById<TextView>(R.id.tv_topBottom).text = "请联系当地客户经理了解详情"
                    findViewById<LinearLayout>(R.id.layout_topRight).visibility = View.GONE

                    findViewById<LinearLayout>(R.id.layout_shareOrder).visibility = View.GONE
                }
                "verify" -> {
                    // While an application is under review, the header shows controlName, the blue
                    // badge and the requesting label, and there is no request button.
                    findViewById<RelativeLayout>(R.id.layout_top).setBackgroundResource(R.drawable.ic_goods_price_bg2)
                    findViewById<TextView>(R.id.tv_topLeft).text = it.controlName
                    findViewById<TextView>(R.id.tv_topBottom).text = "请联系当地客户经理了解详情"
                    findViewById<LinearLayout>(R.id.layout_topRight).visibility = View.GONE

                    findViewById<TextView>(R.id.tv_stock).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_stock).text = "控货申请审核中"
                    findViewById<TextView>(R.id.tv_stock).textColorResource = R.color.font_blue
                    findViewById<TextView>(R.id.tv_stock).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_status_ing, 0)

                    findViewById<LinearLayout>(R.id.layout_shareOrder).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_requesting).visibility = View.VISIBLE
                }
                else -> {
                    // Same price layout as controlCanSale, without the approval badge.
                    findViewById<RelativeLayout>(R.id.layout_top).setBackgroundResource(R.drawable.ic_goods_price_bg)
                    findViewById<TextView>(R.id.tv_topLeft).text = _Span.newSpan("¥").setTextSize(12).append("${it.showSaleTaxesPrice}").append("起").setTextSize(11).build()
                    findViewById<TextView>(R.id.tv_topBottom).text = "预计税金:¥${it.taxes}"

                    findViewById<LinearLayout>(R.id.layout_topRight).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_topRight).text = "¥${it.showRetailTaxesPrice}"
                }
            }
        }

        // The brand authorization image loads through refererUrl, as every image on this screen
        // does.
        if (it.goodsBrandManual.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.layout_auth).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_auth).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_auth).let { imageView ->
                Glide.with(imageView).load(refererUrl(it.goodsBrandManual)).into(imageView)
            }
        }

        //图片
        findViewById<_ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                findViewById<_TextView>(R.id.tv_page).text = "${position + 1}/${it.goodsSalePictureUrlList.size}"
            }

        })
        // Set directly because the listener above only runs when the page changes. With an empty
        // picture list this shows "1/0".
        findViewById<_TextView>(R.id.tv_page).text = "1/${it.goodsSalePictureUrlList.size}"
        // Each page binds one picture URL into the android.R.id.icon view of lib_page_image.
        findViewById<_ViewPager>(R.id.viewPager).adapter = object : _BasePagerAdapter<String>(R.layout.lib_page_image, it.goodsSalePictureUrlList) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, data: String?) {
                val imageView: ImageView = holder.getView(android.R.id.icon)
                Glide.with(imageView).load(refererUrl(data)).into(imageView)
            }
        }

        //关键标签
        if (!it.goodsTag.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.recyclerViewTag).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerViewTag).adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_goods_tag, it.goodsTag.split(",").toList()) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, data: String?) {
                    holder.getView<TextView>(R.id.tv_name).text = data
                }
            }
        }

        //物料
        val materialData = mutableListOf<MaterialListEntity.Item>()
        it.goodsSaleMaterialVO?.let { vo ->
            vo.goodsBrandLogo = vo.goodsBrandExtendListVO?.goodsBrandLogo
            vo.goodsBrandName = vo.goodsBrandExtendListVO?.goodsBrandName
            vo.goodsBrandCode = vo.goodsBrandExtendListVO?.goodsBrandCode

            materialData.add(vo)
            findViewById<TextView>(R.id.tv_materialEmpty).visibility = View.GONE
        } ?: run {
            findViewById<TextView>(R.id.tv_materialEmpty).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_moreMaterial).visibility = View.GONE
        }
        // The adapter is set in both cases, so a missing material VO gives an empty list next to
        // the empty text, and the more arrow is hidden.
        findViewById<RecyclerView>(R.id.recyclerViewMaterial).adapter = MaterialAdapter(this, materialData)

        //评论
        val commentData = mutableListOf<GoodsDetailEntity.Comment>()
        it.goodsCommentVO?.let { vo ->
            findViewById<TextView>(R.id.tv_commentEmpty).visibility = View.GONE
            commentData.add(vo)
            findViewById<TextView>(R.id.tv_commentTitle).text = "商品评价（${it.commentNumber}）"
        } ?: run {
            findViewById<TextView>(R.id.tv_commentEmpty).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_moreComment).visibility = View.GONE
            findViewById<TextView>(R.id.tv_commentTitle).text = "商品评价"
        }
        findViewById<RecyclerView>(R.id.recyclerViewComment).adapter = object : _BaseRecyclerAdapter<GoodsDetailEntity.Comment>(R.layout.item_list_goods_comment, commentData) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, data: GoodsDetailEntity.Comment) {
                viewHolder.getView<ImageView>(R.id.iv_header).let { imageView ->
                    Glide.with(imageView).load(refererUrl(data.commentHeadImg)).apply(RequestOptions.bitmapTransform(CircleCrop()).error(R.drawable.ic_default_header).placeholder(R.drawable.ic_default_header)).into(imageView)
                }
                viewHolder.getView<TextView>(R.id.tv_name).text = _Strings.hideMiddleText(data.commentName, 1, 1)
                viewHolder.getView<TextView>(R.id.tv_message).text = data.content
                // Only the first picture is shown, with the total as a count, e.g. three pictures
                // give "3张". Tapping it opens PhotoViewActivity with every picture URL under
                // "data".
                if (data.goodsCommentPictureVOList.isNullOrEmpty()) {
                    viewHolder.getView<View>(R.id.layout_image).visibility = View.GONE
                } else {
                    viewHolder.getView<View>(R.id.layout_image).visibility = View.VISIBLE
                    viewHolder.getView<ImageView>(R.id.iv_image).let { imageView ->
                        Glide.with(imageView).load(refererUrl(data.goodsCommentPictureVOList.first().url)).into(imageView)
                    }
                    viewHolder.getView<TextView>(R.id.tv_count).text = "${data.goodsCommentPictureVOList.size}张"
                    viewHolder.getView<ImageView>(R.id.iv_image).setOnClickListener {
                        startActivity<PhotoViewActivity>("data" to data.goodsCommentPictureVOList.map {
                            it.url
                        })
                    }
                }
            }
        }

        //生成详情网页
        findViewById<WebView>(R.id.webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                null,
                _Htmls.addHtmlHead(
                        it.goodsSaleDescribeContent,
                        "img { height: auto; width: auto; width:100%;}", "",
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>"
                ),
                "text/html", "utf-8", null
        )
    }

    /**
     * Registers this activity as the click listener for ten views that onClick routes. tv_stock is
     * registered later, and only in the rejection case of initData.
     */
    private fun initView() {
        goodsShareDialog = ShareGoodsDialog(this)
        activeDialog = GoodsActiveDialog(this)
        attrDialog = GoodsAttrDialog(this)

        findViewById<_ImageView>(R.id.iv_collect).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_service).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_share).setOnClickListener(this)
        findViewById<_LinearLayout>(R.id.tv_share2).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_shareOrder).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_moreMaterial).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_moreComment).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_discountMore).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_request).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_china).setOnClickListener(this)

        findViewById<WebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(R.id.webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true

        // Tabs 0 to 3 scroll to the top, material, comment and detail sections. Any other
        // position, or a null tab, does nothing, and tapping the tab already selected does not
        // scroll.
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, 0)
                    1 -> findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, findViewById<LinearLayout>(R.id.layout_material).top)
                    2 -> findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, findViewById<LinearLayout>(R.id.layout_comment).top)
                    3 -> findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, findViewById<LinearLayout>(R.id.layout_detail).top)
                }
            }

        })

        // Sends a Referer header with resource loads. For some images it also fetches the image
        // itself so that header is sure to be sent.
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
                // getRequestHeaders exists only from Lollipop on; on older versions the request
                // goes on unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.requestHeaders?.put("Referer", Constant.BASE_HOST)
                }
                // The base WebViewClient returns null here, so on Lollipop and later every request
                // reaches the branch below.
                var response = super.shouldInterceptRequest(view, request)
                if (response == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val url: String = request.url.toString()

                    // Only URLs that start with "http" and end in ".jpg", ".png" or "gif" are
                    // fetched here. A URL ending in a query such as "?w=1" does not match, so null
                    // is returned and WebView loads it itself.
                    if (url.startsWith("http")) {
                        if (request.url.toString().endsWith(".jpg") || request.url.toString().endsWith(".png") || request.url.toString().endsWith("gif")) {
                            try {
                                // WebView calls this method off the UI thread, which is where this
                                // blocking connect() runs.
                                val conn: HttpURLConnection = URL(request.url.toString()).openConnection() as HttpURLConnection
                                conn.setDoInput(true)
                                conn.addRequestProperty("Referer", Constant.BASE_HOST)
                                conn.connect()

                                // The response is labelled image/jpeg with status 200 and wraps
                                // the connection's stream, which WebView then reads.
                                response = WebResourceResponse(
                                        "image/jpeg",
                                        "UTF-8",
                                        200,
                                        "reasonPhrase",
                                        mutableMapOf(),
                                        conn.inputStream
                                )
                            } catch (e: Exception) {
                                // On any failure the response stays null, so WebView falls back to
                                // loading the resource itself.
                                e.printStackTrace()
                            }
                        }
                    }


                }
                return response
            }
        }

    }

    /**
     * Routes the views registered in initView, plus tv_stock after a rejection. Several branches
     * read goodsDetail, which may still be null.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_collect -> {
                // Until the isCollect read returns, the icon keeps whatever selected state it
                // already had, and that state decides which request is sent.
                if (findViewById<_ImageView>(R.id.iv_collect).isSelected) {
                    cancelCollectData._refreshData("goodsCodeSale" to goodsCode)
                } else {
                    collectData._refreshData("goodsCodeSale" to goodsCode)
                }
            }
            R.id.iv_service -> {
                startActivity<ServiceActivity>()
            }
            // Sharing needs the loaded detail, because the dialog was filled in initData, and a
            // store whose verifyStatus equals "10".
            R.id.iv_share, R.id.tv_share2 -> {
                if (goodsDetail == null) return
                val verifyStatus = UserInfoManager.vStore?.shopVO?.verifyStatus
                if (verifyStatus != "10") {
                    showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                    return
                }
                goodsShareDialog.requestShow()
            }
            R.id.iv_discountMore -> {
                // The dialog gets mutable copies of both lists; a list that has not arrived is
                // passed as null.
                activeDialog.setData(discountList?.toMutableList(), couponList?.toMutableList())
                activeDialog.show()
            }
            R.id.iv_moreComment -> {
                startActivity<GoodsCommentActivity>(Constant.EXTRA_STRING_ID to goodsCode)
            }
            R.id.iv_moreMaterial -> {
                // The material list screen gets the key name "goodsCodeSale" and the goods code as
                // a key/value pair.
                startActivity<MaterialListActivity>("KEY" to "goodsCodeSale", "value" to goodsCode)
            }
            R.id.iv_china -> {
                // The manual URL is null before the detail loads. It is passed as a one-element
                // list with EXTRA_MODE set to true.
                val url = goodsDetail?.chineseManual
                startActivity<PhotoViewActivity>("data" to arrayListOf(url), Constant.EXTRA_MODE to true)
            }
            R.id.tv_shareOrder -> {
                // As with share, the order button waits for the detail, whose trade type it sends.
                if (goodsDetail == null) return
                val verifyStatus = UserInfoManager.vStore?.shopVO?.verifyStatus
                if (verifyStatus != "10") {
                    showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                    return
                }
                // attrDialog.showDialog receives mode 1, the goods code and the trade type of the
                // loaded detail.
                attrDialog.showDialog(1, goodsCode, goodsDetail!!.tradeType)
            }
            R.id.tv_request -> {
                // Opens a bottom dialog with a transparent background. A blank reason shows a
                // toast and keeps the dialog open; otherwise the application is sent and the
                // dialog closes. Its completion then recreates the screen.
                val dialog = BaseDialog(this)
                dialog.setContentView(R.layout.dialog_control_goods_request)
                dialog._setGravity(Gravity.BOTTOM)
                dialog._setBackgroundColor(Color.TRANSPARENT)

                val message = dialog.findViewById<EditText>(R.id.edit_message)
                dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
                dialog.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                    if (message.text.toString().isNullOrBlank()) {
                        showToast("申请原因")
                        return@setOnClickListener
                    }
                    // goodsNumber and controlCode are read from goodsDetail at submit time, not
                    // when the dialog opens.
                    requestData._refreshData(
                            "goodsNumber" to goodsDetail?.goodsCodeSale,
                            "controlCode" to goodsDetail?.controlCode,
                            "applyReason" to message.text.toString()
                    )
                    dialog.dismiss()
                }

                dialog.show()
            }
            R.id.tv_stock -> {
                // Shows the rejection reason with a re-apply button. The button's block builds the
                // same application dialog as the R.id.tv_request branch, with the same
                // blank-reason check and request.
                DialogUtils.showActionAlertDialog(
                        this,
                        "被拒原因",
                        goodsDetail?.controlReject, "重新申请") {

                    val dialog = BaseDialog(this)
                    dialog.setContentView(R.layout.dialog_control_goods_request)
                    dialog._setGravity(Gravity.BOTTOM)
                    dialog._setBackgroundColor(Color.TRANSPARENT)

                    val message = dialog.findViewById<EditText>(R.id.edit_message)
                    dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
                    dialog.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                        if (message.text.toString().isNullOrBlank()) {
                            showToast("申请原因")
                            return@setOnClickListener
                        }
                        requestData._refreshData(
                                "goodsNumber" to goodsDetail?.goodsCodeSale,
                                "controlCode" to goodsDetail?.controlCode,
                                "applyReason" to message.text.toString()
                        )
                        dialog.dismiss()
                    }

                    dialog.show()
                }
            }
        }
    }
}
