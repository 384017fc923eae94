/*
 * Shows one product's detail page for a store user. It reads a product code from the launching
 * intent, requests the product detail and whether it is a favourite, and fills an image pager,
 * price block, tags, one material item, one review and an HTML description once the detail
 * arrives. initView must run before initRequest, because the detail callback writes into the share
 * dialog that initView creates. The favourite icon's selected state is first set from the server,
 * decides whether a tap sends the collect or the cancel request, and is flipped by each of those
 * on success. An intercepting WebViewClient re-fetches description images itself so that a Referer
 * header goes with them.
 */
package com.belravex.store.ui.goods

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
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
import com.belravex.store.utils.refererUrl
import com.belravex.store.widget.dialog.GoodsAttrDialog
import com.belravex.store.widget.dialog.ShareGoodsDialog
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Strings
import com.zhusx.core.widget.view._ImageView
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._TextView
import com.zhusx.core.widget.view._ViewPager

import java.net.HttpURLConnection
import java.net.URL
import java.util.LinkedHashMap

import org.jetbrains.anko.startActivity

/**
 * Four LoadData requests drive the screen, and all of them send the same goodsCodeSale parameter
 * taken from goodsCode.
 */
class GoodsDetailForStoreActivity : BaseActivity() {

    /**
     * Product code sent as goodsCodeSale in every request and passed on to the material list,
     * review list and attribute dialog; set once in onCreate.
     */
    private lateinit var goodsCode: String
    /**
     * Created in initView and filled in initData, so sharing uses the loaded product's name,
     * price, first image, code and profit.
     */
    private lateinit var goodsShareDialog: ShareGoodsDialog

    /**
     * Each LoadData is bound to one Api endpoint; the detail and favourite-state requests run once
     * at start, while collect and cancel run only on taps of the favourite icon.
     */
    private lateinit var loadData: LoadData<GoodsDetailEntity>
    private lateinit var isCollectData: LoadData<Boolean>
    private lateinit var collectData: LoadData<Void>
    private lateinit var cancelCollectData: LoadData<Void>

    /**
     * Stays null until the detail request completes; onClick reads it for the attribute dialog.
     */
    private var goodsDetail: GoodsDetailEntity? = null

    private lateinit var attrDialog: GoodsAttrDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_detail_store)
        // Falls back to the code "1" when the intent or the extra is missing, so a detail request
        // is still made.
        goodsCode = intent?.getStringExtra(Constant.EXTRA_STRING_ID)?: "1"
        // Order matters: initView creates goodsShareDialog, and initData writes to it when the
        // detail response from the request started in initRequest arrives.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(
            Api.GoodsDetailForStore,
            this
        )
        // LoadingHelper is given layout_context along with loadData; on success the data is taken
        // as non-null, and the !! throws if the response carries none.
        loadData._setOnLoadingListener(object : LoadingHelper<GoodsDetailEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsDetailEntity>) {
                initData(result.data!!)
            }
        })
        loadData._refreshData("goodsCodeSale" to goodsCode)
        isCollectData = LoadData(Api.IsCollect, this)
        isCollectData._setOnLoadingListener(object : SimpleRequestListener<Boolean>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Boolean>) {
                // The icon's selected flag is the only record of the favourite state; onClick
                // reads it to choose between collect and cancel.
                findViewById<_ImageView>(R.id.iv_collect).isSelected = result.data!!
            }
        })
        isCollectData._refreshData("goodsCodeSale" to goodsCode)
        collectData = LoadData(Api.CollectGoods, this)
        // The icon becomes selected only when the collect call completes, so a call that does not
        // complete leaves it as it was.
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
    }

    /**
     * Runs on each completed detail response; it stores the entity, then updates every section
     * from it, hiding sections whose source field is null, blank or absent.
     */
    internal fun initData(detail: GoodsDetailEntity) {
        goodsDetail = detail
        goodsShareDialog.setData(
            detail.goodsNameSale, detail.showSaleTaxesPrice,
            detail.basicUnit, detail.goodsSalePictureUrlList.firstOrNull(),
            detail.goodsCodeSale, detail.profit
        )

        findViewById<TextView>(R.id.tv_name).text = detail.goodsNameSale
        findViewById<TextView>(R.id.tv_goodsSn).text = "货号:" + detail.goodsCodeSale
        findViewById<TextView>(R.id.tv_earnings).text = detail.profit
        if (detail.goodsBrandManual.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.layout_auth).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_auth).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_auth)
                .also { Glide.with(it).load(detail.goodsBrandManual.refererUrl()).into(it) }
        }
        // The elvis operator binds tighter than ==, so this reads (parsed price or 0.0) == 0.0:
        // "0" or "0.00" gives true, "129.5" gives false, and a null or unparsable price also
        // becomes 0.0 and gives true.
        val isStock = detail.showSaleTaxesPrice?.toDoubleOrNull() ?: 0.0 == 0.0

        // Zero or missing price: show the stock panel and hide the price header and the secondary
        // share button.
        if (isStock) {
            findViewById<FrameLayout>(R.id.layout_stock).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_stock).visibility = View.VISIBLE
            findViewById<_LinearLayout>(R.id.tv_share2).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_top).visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.layout_stock).visibility = View.GONE
            findViewById<TextView>(R.id.tv_stock).visibility = View.GONE
            // The secondary share button shows only for accounts that are not the main account.
            if (UserInfoManager.isMainAccount()) { // 主账号
                findViewById<_LinearLayout>(R.id.tv_share2).visibility = View.GONE
            } else {
                findViewById<_LinearLayout>(R.id.tv_share2).visibility = View.VISIBLE
            }
            // Reached only when the price parsed to a non-zero number, so showSaleTaxesPrice is
            // non-null here and toString cannot give "null"; the label joins the ¥ sign, the price
            // and a suffix, with sizes set through _Span.
            findViewById<TextView>(R.id.tv_topLeft).text = _Span
                .newSpan("¥").setTextSize(12)
                .append(detail.showSaleTaxesPrice.toString()).append("起").setTextSize(11)
                .build()
            findViewById<TextView>(R.id.tv_topBottom).text = "预计税金:¥" + detail.taxes
            findViewById<LinearLayout>(R.id.layout_topRight).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_topRight).text = "¥${detail.showRetailTaxesPrice}"
        }
        // One page per URL in goodsSalePictureUrlList, each loaded through Glide after passing the
        // URL through refererUrl().
        findViewById<_ViewPager>(R.id.viewPager).adapter = object :
            _BasePagerAdapter<String?>(
                R.layout.lib_page_image,
                detail.goodsSalePictureUrlList
            ) {
            override fun bindViewHolder(
                holder: _ViewsHolder,
                position: Int,
                data: String?
            ) {
                holder.getView<ImageView>(android.R.id.icon).also {
                    Glide.with(it).load(data.refererUrl()).into(it)
                }
            }

        }
        if (detail.chineseManual.isNullOrBlank()) {
            findViewById<RelativeLayout>(R.id.layout_china).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.layout_china).visibility = View.VISIBLE
        }
        findViewById<_ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Positions are zero-based, so with 5 images, selecting index 2 shows "3/5".
            override fun onPageSelected(position: Int) {
                findViewById<_TextView>(R.id.tv_page).text =
                    "${position + 1}/${detail.goodsSalePictureUrlList.size}"
            }
        })

        // Sets the starting indicator directly, since the pager does not call onPageSelected for
        // the page it opens on.
        findViewById<_TextView>(R.id.tv_page).text = "1/${detail.goodsSalePictureUrlList.size}"
        // A tag string such as "new,hot" becomes two tag items; a null goodsTag leaves the list
        // null.
        val tagList = detail.goodsTag?.split(",")
        findViewById<RecyclerView>(R.id.recyclerViewTag).adapter = object :
            _BaseRecyclerAdapter<String?>(
                R.layout.item_list_goods_tag,
                tagList
            ) {
            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                data: String?
            ) {
                holder.getView<TextView>(R.id.tv_name).text = data
            }
        }
        // The material list holds at most one item, the material object embedded in the detail.
        val materialList = ArrayList<MaterialListEntity.Item>()
        if (detail.goodsSaleMaterialVO != null) {
            findViewById<TextView>(R.id.tv_materialEmpty).visibility = View.GONE
            // Brand logo, name and code are copied up from the nested goodsBrandExtendListVO onto
            // the material object itself; a null nested object sets all three to null.
            detail.goodsSaleMaterialVO.apply {
                goodsBrandLogo = detail.goodsSaleMaterialVO.goodsBrandExtendListVO?.goodsBrandLogo
                goodsBrandName = detail.goodsSaleMaterialVO.goodsBrandExtendListVO?.goodsBrandName
                goodsBrandCode = detail.goodsSaleMaterialVO.goodsBrandExtendListVO?.goodsBrandCode
            }
            materialList.add(detail.goodsSaleMaterialVO)
        } else {
            findViewById<TextView>(R.id.tv_materialEmpty).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_moreMaterial).visibility = View.GONE
        }
        findViewById<RecyclerView>(R.id.recyclerViewMaterial).adapter = MaterialAdapter(this, materialList)
        // At most one review is shown; the title adds commentNumber for the full count.
        val commentList = ArrayList<GoodsDetailEntity.Comment>()
        if (detail.goodsCommentVO != null) {
            findViewById<TextView>(R.id.tv_commentEmpty).visibility = View.GONE
            commentList.add(detail.goodsCommentVO)
            findViewById<TextView>(R.id.tv_commentTitle).text = "商品评价（${detail.commentNumber}）"
        } else {
            findViewById<TextView>(R.id.tv_commentEmpty).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_moreComment).visibility = View.GONE
            findViewById<TextView>(R.id.tv_commentTitle).text = "商品评价"
        }
        findViewById<RecyclerView>(R.id.recyclerViewComment).adapter = object:_BaseRecyclerAdapter<GoodsDetailEntity.Comment>(R.layout.item_list_goods_comment, commentList) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, data: GoodsDetailEntity.Comment) {
                viewHolder.getView<ImageView>(R.id.iv_header).also {
                    // The avatar is cropped to a circle, with the default header drawable shown
                    // while loading and on failure.
                    Glide.with(it).load(data.commentHeadImg.refererUrl())
                        .apply(
                            RequestOptions
                            .bitmapTransform(CircleCrop())
                                .error(R.drawable.ic_default_header)
                                .placeholder(R.drawable.ic_default_header)
                        )
                        .into(it) }
                viewHolder.getView<TextView>(R.id.tv_name).text = _Strings.hideMiddleText(data.commentName, 1, 1)
                viewHolder.getView<TextView>(R.id.tv_message).text = data.content
                // Only the first picture is loaded as a thumbnail, with the picture count beside
                // it; tapping it opens PhotoViewActivity with every picture URL under the key
                // "data".
                if (data.goodsCommentPictureVOList.isNullOrEmpty()) {
                    viewHolder.getView<View>(R.id.layout_image).visibility = View.GONE
                } else {
                    viewHolder.getView<View>(R.id.layout_image).visibility = View.VISIBLE
                    viewHolder.getView<ImageView>(R.id.iv_image).also { v->
                        Glide.with(v).load(data.goodsCommentPictureVOList.first().url.refererUrl()).into(v) }
                    viewHolder.getView<TextView>(R.id.tv_count).text = "${data.goodsCommentPictureVOList.size}张"
                    viewHolder.getView<ImageView>(R.id.iv_image).setOnClickListener {
                        startActivity<PhotoViewActivity>(
                            "data" to data.goodsCommentPictureVOList.map { it.url }
                        )
                    }
                }
            }
        }

        // The description is loaded with a null base URL, so relative links have no page to
        // resolve against; image requests it makes pass through the webViewClient set in initView.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, detail.goodsSaleDescribeContent, "text/html", "utf-8", null)
    }

    /**
     * Creates both dialogs, routes every clickable view to onClick and configures the description
     * WebView; it runs before any data exists.
     */
    private fun initView(){
        goodsShareDialog = ShareGoodsDialog(this)
        attrDialog = GoodsAttrDialog(this)
        findViewById<ImageView>(R.id.iv_share).setOnClickListener(this)
        findViewById<_LinearLayout>(R.id.tv_share2).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_service).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_collect).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_moreMaterial).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_shareOrder).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_moreComment).setOnClickListener(this)
        // JavaScript is on, and wide viewport with overview mode lets the page scale down to the
        // screen width.
        findViewById<WebView>(R.id.webView).run {
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.javaScriptEnabled = true
        }
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Tabs 0 to 3 scroll to the top, then to the material, review and description
            // sections; each target is that section's top edge relative to its parent, and other
            // positions do nothing.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when(tab?.position) {
                    0 -> {
                        findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, 0)
                    }
                    1 -> {
                        findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, findViewById<LinearLayout>(R.id.layout_material).top)
                    }
                    2 -> {
                        findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, findViewById<LinearLayout>(R.id.layout_comment).top)
                    }
                    3 -> {
                        findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, findViewById<LinearLayout>(R.id.layout_detail).top)
                    }
                }
            }
        })
        // page images are fetched here so they carry the app's Referer header
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // WebView calls this off the UI thread, so the blocking connection opened below does
            // not stall the screen.
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest
            ): WebResourceResponse? {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Puts the Referer into the request's header map before the default handling
                    // runs.
                    request.requestHeaders?.put("Referer", Constant.BASE_HOST)
                }
                // The base WebViewClient returns null, which lets the WebView load the resource
                // itself; the branch below replaces that only for matching images.
                var webResourceResponse = super.shouldInterceptRequest(view, request)
                if (webResourceResponse == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (request.url.toString()
                                .startsWith("http") && (request.url.toString().endsWith(".jpg")
                                    || request.url.toString()
                                    .endsWith(".png")
                                    || request.url.toString()
                                    .endsWith("gif"))
                        ) {
                            try {
                                val url = URL(request.url.toString())
                                val urlConnection = url.openConnection() as HttpURLConnection
                                urlConnection.setDoInput(true)
                                urlConnection.addRequestProperty("Referer", Constant.BASE_HOST)
                                urlConnection.connect()
                                // The response is labelled image/jpeg with status 200 and empty
                                // headers, and wraps the connection's input stream for the WebView
                                // to read.
                                webResourceResponse = WebResourceResponse(
                                    "image/jpeg", "UTF-8", 200, "reasonPhrase",
                                    LinkedHashMap(), urlConnection.inputStream
                                )
                            } catch (e: Exception) {
                                // On any exception webResourceResponse stays null, so the WebView
                                // loads the image on its own.
                                e.printStackTrace()
                            }
                        }
                    }
                }
                return webResourceResponse
            }
        }

    }

    /**
     * Handles taps on every view registered in initView.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.iv_share, R.id.tv_share2 -> {
                // Sharing is blocked with a toast for any store whose verifyStatus is not exactly
                // the string "10", which includes a null vStore or shopVO.
                if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {
                    showToast("门店未审核，暂不能下单")
                    return
                }
                goodsShareDialog.requestShow()
            }
            R.id.iv_service -> {
                startActivity<ServiceActivity>()
            }
            R.id.iv_collect -> {
                // The call is chosen from the icon's current state, and that state changes only
                // when the call completes, so taps made before then send the same request again.
                if (findViewById<_ImageView>(R.id.iv_collect).isSelected) {
                    cancelCollectData._refreshData("goodsCodeSale" to goodsCode)
                } else {
                    collectData._refreshData("goodsCodeSale" to goodsCode)
                }
            }
            // Uses the same verifyStatus gate as sharing, with a different message.
            R.id.tv_shareOrder -> {
                if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {
                    showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                    return
                }
                // goodsDetail is only set in initData, so this relies on the detail having loaded.
                attrDialog.showDialog(1, goodsCode, goodsDetail!!.tradeType)
            }
            R.id.iv_moreMaterial -> {
                // MaterialListActivity receives the filter as a key name and value pair rather
                // than as a single extra.
                startActivity<MaterialListActivity>("KEY" to "goodsCodeSale", "value" to goodsCode)
            }
            R.id.iv_moreComment -> {
                // GoodsCommentActivity receives the code under the same extra key that onCreate
                // reads here.
                startActivity<GoodsCommentActivity>(Constant.EXTRA_STRING_ID to goodsCode)
            }
        }
    }

}
