/*
 * Shows one brand's page. The brand code from the intent drives a brand-detail request, and its
 * result fills the title, background image, optional manual image and a single tutorial card. The
 * brand's goods list is requested with the same code only after that detail request completes, so
 * the two loads run one after the other and share one SmartRefreshLayout. Both the goods list and
 * the tutorial card are shown through adapters created in initView, which must run before
 * initRequest.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.adapter.GoodsAdapter
import com.belravex.store.adapter.MaterialAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.BrandInfoEntity
import com.belravex.store.entity.goods.GoodsEntity
import com.belravex.store.entity.goods.MaterialListEntity
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.utils.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._RecyclerView

import org.jetbrains.anko.startActivity

/**
 * 品牌详情
 */
@Deprecated("没有此页面")
class BrandDetailActivity : BaseActivity() {
    //品牌ID
    lateinit var code: String
    //品牌数据
    private lateinit var loadData: LoadData<BrandInfoEntity>
    //品牌教程Adapter
    private lateinit var materialAdapter: _BaseRecyclerAdapter<MaterialListEntity.Item>
    //品牌商品Adapter
    private lateinit var goodsAdapter: _BaseRecyclerAdapter<GoodsEntity.Item>
    //品牌商品数据
    lateinit var goodsData: LoadData<StoreGoodsEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_detail)
        // The brand code must be passed as Constant.EXTRA_STRING_ID; if it is missing, the `!!` throws and the
        // page cannot open.
        code = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!
        // initView must come first: initRequest hands goodsAdapter to the list listener, and
        // reading that lateinit field before it is assigned throws.
        initView()
        initRequest()
    }

    /**
     * 初始化数据
     */
    private fun initRequest() {
        goodsData = LoadData(Api.GoodsListForBrand, this)
        goodsData._setOnLoadingListener(SimpleListRequestListener(findViewById(R.id.smartRefreshLayout), goodsData, goodsAdapter))
        loadData = LoadData(Api.BrandDetail, this)
        loadData._setOnLoadingListener(object : LoadingHelper<BrandInfoEntity>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<BrandInfoEntity>) {
                initData(result.data)
                // The goods request is issued only from this completion callback, not alongside
                // the detail request, so it always follows the brand data and reuses the same
                // brand code as its filter.
                goodsData._refreshData("goodsBrandCode" to code)
            }
        })
        loadData._refreshData("goodsBrandCode" to code)
    }

    fun initData(data: BrandInfoEntity) {
        // The alias wins whenever it has any characters; for example, an anotherName of null or ""
        // falls back to goodsBrandName. The chosen name is reused for the tutorial card below, so
        // title and card always match.
        var titleName = if (data.anotherName.isNullOrEmpty()) data.goodsBrandName else data.anotherName
        findViewById<TextView>(R.id.tv_titleBar_title).text = titleName
        findViewById<ImageView>(R.id.iv_desc).let { Glide.with(it).load(data.backgroundImage.refererUrl()).into(it) }
        // The manual block is shown only when brandManual has non-whitespace text, and the image
        // is loaded only in that case.
        if (data.brandManual.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.layout_auth).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_auth).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_image).let { Glide.with(it).load(data.brandManual.refererUrl()).into(it) }
        }
        // When the brand has a tutorial, it is given the brand logo and display name, then shown
        // as the adapter's only item. With none, the adapter keeps whatever it held before.
        data.brandArticleMaterialVO?.let {
            it.goodsBrandLogo = data.goodsBrandLogo
            it.goodsBrandName = titleName
            materialAdapter._setItemToUpdate(arrayListOf(it))
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.tv_moreMaterial).setOnClickListener(this)
        //品牌教程
        materialAdapter = MaterialAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerViewMaterial).let { it.adapter = materialAdapter }
        //品牌商品
        goodsAdapter = GoodsAdapter(this)
        findViewById<_RecyclerView>(R.id.recyclerViewGoods).let { it.adapter = goodsAdapter }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Opens the tutorial list filtered by this brand, passing the filter field name under
            // "KEY" and the brand code under "value".
            R.id.tv_moreMaterial -> startActivity<MaterialListActivity>("KEY" to "goodsBrandCode", "value" to code)
        }
    }


}
