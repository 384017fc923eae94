/*
 * Lists goods for one context chosen by the EXTRA_MODE string: an advert zone, a trade type, a
 * category or a brand. initView sets the title, the optional banner and the adapter. initRequest
 * then picks the endpoint and fills fixMap with the parameters that every later request on this
 * page carries. The sort header reuses fixMap on each refresh and adds sale-number ordering when
 * the sales option is toggled. initView must run first, because initRequest reads both the adapter
 * and the banner visibility that initView sets.
 */
package com.belravex.store.ui.goods

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.adapter.GoodsAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.GoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.utils.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.widget.view._RecyclerView

/**
 * 商品列表 专区、分类、品牌
 */
class CategoryActivity : BaseActivity() {
    //数据请求
    private lateinit var loadData: LoadData<GoodsEntity>
    //商品Adapter
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsEntity.Item>
    //标识 0-专区 1-一般贸易 2-保税贸易 3-分类 4-品牌
    private lateinit var mode: String
    //标识 0-一般贸易 1-保税贸易
    private var tradeMode: String? = null
    //固定请求参数
    private val fixMap = mutableMapOf<String, Any?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        // A missing mode becomes "-1", which falls to the else branch below. That branch uses the
        // type endpoint with no fixed parameters, and initView sets no title for it.
        mode = intent?.getStringExtra(Constant.EXTRA_MODE) ?: "-1"
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Each branch chooses the endpoint and the fixed filters. Values read from extras are
        // stored as null when the caller left them out.
        when (mode) {
            "0" -> {
                //专区
                loadData = LoadData(Api.GoodsListForAdvert, this)
                fixMap["advertJumpResource"] = intent?.getStringExtra(Constant.EXTRA_STRING_ID)
                fixMap["advertJumpType"] = intent?.getStringExtra(Constant.EXTRA_TYPE)
            }
            "1" -> {
                //一般贸易类型
                loadData = LoadData(Api.GoodsListForType, this)
                tradeMode = "0"
                fixMap["tradeType"] = "0"
            }
            "2" -> {
                //保税贸易
                loadData = LoadData(Api.GoodsListForType, this)
                tradeMode = "1"
                fixMap["tradeType"] = "1"
            }
            "3" -> {
                //分类
                loadData = LoadData(Api.GoodsListForType, this)
                fixMap["goodsTypeId"] = intent?.getStringExtra(Constant.EXTRA_STRING_ID)
            }
            "4" -> {
                //品牌
                loadData = LoadData(Api.GoodsListForBrand, this)
                fixMap["goodsBrandCode"] = intent?.getStringExtra(Constant.EXTRA_STRING_ID)
            }
            else -> loadData = LoadData(Api.GoodsListForType, this)
        }
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById(R.id.smartRefreshLayout), loadData, adapter))
        loadData._setRequestParams(fixMap)
        // A visible banner means initView has disabled pull-to-refresh, so the first page is
        // loaded directly. Without a banner, the refresh layout's auto refresh starts the load and
        // shows its header.
        if (findViewById<ImageView>(R.id.iv_banner).visibility == View.VISIBLE) {
            loadData._reLoadData(true)
        } else {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        }
    }

    private fun initView() {
        when (mode) {
            "0", "3", "4" -> findViewById<TextView>(R.id.tv_titleBar_title).text = intent?.getStringExtra(Intent.EXTRA_TITLE)
            "1" -> findViewById<TextView>(R.id.tv_titleBar_title).text = "一般贸易"
            "2" -> findViewById<TextView>(R.id.tv_titleBar_title).text = "保税贸易"
        }
        // The banner URL arrives under the "value" extra. A null or blank value leaves the banner
        // hidden and pull-to-refresh enabled.
        val imageUrl = intent?.getStringExtra("value")
        if (!imageUrl.isNullOrBlank()) {
            //有顶部图
            findViewById<ImageView>(R.id.iv_banner).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_banner).let { Glide.with(it).load(imageUrl.refererUrl()).into(it) }
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(false)
        }
        findViewById<FrameLayout>(R.id.layout_default).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sales).setOnClickListener(this)
        //商品列表
        adapter = GoodsAdapter(this, R.layout.layout_empty)
        findViewById<_RecyclerView>(R.id.recyclerViewGoods).let { it.adapter = adapter }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_default -> {
                //默认排序
                findViewById<TextView>(R.id.tv_sales).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_default, 0)
                // Default order sends only the fixed filters, so no orderField or orderType goes
                // with this request.
                loadData._refreshData(fixMap)
            }
            R.id.tv_sales -> {
                //销量
                if (loadData._isLoading()) {
                    return
                }
                // The selected flag alternates the direction. The first tap sets it to true and
                // asks for ascending sales, the next sets it to false and asks for descending, and
                // so on.
                findViewById<TextView>(R.id.tv_sales).isSelected = !findViewById<TextView>(R.id.tv_sales).isSelected
                if (findViewById<TextView>(R.id.tv_sales).isSelected) {
                    findViewById<TextView>(R.id.tv_sales).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0)
                    loadData._refreshData(fixMap, "orderField" to "sale_number", "orderType" to "ASC")
                } else {
                    findViewById<TextView>(R.id.tv_sales).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0)
                    loadData._refreshData(fixMap, "orderField" to "sale_number", "orderType" to "DESC")
                }
            }
        }
    }


}
