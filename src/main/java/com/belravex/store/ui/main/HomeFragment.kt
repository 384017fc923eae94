package com.belravex.store.ui.main

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.adapter.GoodsAdapter
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.goods.GoodsEntity
import com.belravex.store.entity.home.HomeEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleRefreshRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.ui.goods.CategoryActivity
import com.belravex.store.ui.goods.MaterialTabActivity
import com.belravex.store.ui.goods.SearchGoodsActivity
import com.belravex.store.ui.goods.TrainListActivity
import com.belravex.store.ui.more.MessageActivity
import com.belravex.store.utils.refererUrl
import com.belravex.store.utils.refreshDataForExtra
import com.belravex.store.widget.CoverModeTransformer
import com.belravex.store.widget.LinePageIndicator
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget._LooperViewPager
import com.zhusx.core.widget.view._FrameLayout
import com.zhusx.core.widget.view._RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.textColorResource

class HomeFragment : BaseFragment(), View.OnClickListener {

    private lateinit var homeData: LoadData<HomeEntity>
    private lateinit var goodsData: LoadData<GoodsEntity>
    private lateinit var unReadCountData: LoadData<Int>
    private lateinit var goodsAdapter: GoodsAdapter
    private var selectIndex = 0
    private lateinit var tabAdapter: _BaseRecyclerAdapter<HomeEntity.Banner>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (Constant.isGrayTheme()) {
            val paint = Paint()
            val cm = ColorMatrix()
            cm.setSaturation(0f)
            paint.colorFilter = ColorMatrixColorFilter(cm)
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        }
        initView()
        initRequest()
    }

    private fun initRequest() {
        goodsData = LoadData(Api.GoodsListForAdvert, this)
        goodsData._setOnLoadingListener(SimpleListRequestListener(requireView().findViewById(R.id.smartRefreshLayout), goodsData, goodsAdapter))
        unReadCountData = LoadData(Api.MessageCount, this)
        unReadCountData._setOnLoadingListener(object : SimpleRequestListener<Int>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Int>) {
                if (result.data > 0) {
                    requireView().findViewById<CircleImageView>(R.id.iv_redPoint).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<CircleImageView>(R.id.iv_redPoint).visibility = View.GONE
                }
            }
        })
        unReadCountData._refreshData()

        homeData = LoadData(Api.Home, this)
        homeData._setOnLoadingListener(object : SimpleRefreshRequestListener<HomeEntity>(requireView().findViewById(R.id.smartRefreshLayout), homeData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<HomeEntity>) {
                initData(result.data)
            }
        })
        homeData._refreshData()
    }

    private fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.layout_search).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_message).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_bond).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_general).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_material).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_train).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_top).setOnClickListener(this)

        tabAdapter = object : _BaseRecyclerAdapter<HomeEntity.Banner>(R.layout.item_list_home_name) {

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: HomeEntity.Banner) {
                holder.getView<TextView>(R.id.tv_name).text = item.advertName
                if (selectIndex == position) {
                    holder.getView<View>(R.id.iv_line).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                    holder.getView<TextView>(R.id.tv_name).textColorResource = R.color.font_black
                } else {
                    holder.getView<View>(R.id.iv_line).visibility = View.INVISIBLE
                    holder.getView<TextView>(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                    holder.getView<TextView>(R.id.tv_name).textColorResource = R.color.font_gray
                }
                holder.rootView.setOnClickListener {
                    val topValue = -requireView().findViewById<CollapsingToolbarLayout>(R.id.layout_top).height - requireActivity().dip(5)
                    scrollToTop(topValue)
                    refreshGoods(item, position)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).adapter = tabAdapter
        goodsAdapter = GoodsAdapter(requireActivity())
        requireView().findViewById<_RecyclerView>(R.id.recyclerViewGoods).adapter = goodsAdapter
    }

    fun initData(data: HomeEntity) {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        requireView().findViewById<_LooperViewPager>(R.id.viewPager).setPageTransformer(true, CoverModeTransformer(requireView().findViewById<_LooperViewPager>(R.id.viewPager)))
        requireView().findViewById<_LooperViewPager>(R.id.viewPager).adapter = object : _BasePagerAdapter<HomeEntity.Banner>(R.layout.item_page_image, data.banner) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, item: HomeEntity.Banner) {

                holder.getView<ImageView>(R.id.iv_image).loadRound(item.appThumbImg)

                holder.rootView.setOnClickListener { item.gotoPage(activity!!) }
            }
        }
        requireView().findViewById<LinePageIndicator>(R.id.indicatorView).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        data.live?.let {
            it.firstOrNull()?.let {
                requireView().findViewById<_FrameLayout>(R.id.layout_promotion).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_promotion).loadRound(it.appThumbImg)

                requireView().findViewById<ImageView>(R.id.iv_promotion).setOnClickListener {
                    (activity as MainActivity).setTab(2)
                }
            }
        }
        if (data.tempActivity != null) {
            requireView().findViewById<_RecyclerView>(R.id.recyclerViewAdv).visibility = View.VISIBLE
            requireView().findViewById<_RecyclerView>(R.id.recyclerViewAdv).adapter = object : _BaseRecyclerAdapter<HomeEntity.Banner>(R.layout.item_grid_home_img, data.tempActivity) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: HomeEntity.Banner) {
                    holder.getView<ImageView>(R.id.iv_image).loadRound(item.propagandaImg)
                    holder.getView<ImageView>(R.id.iv_image).setOnClickListener { item.gotoPage(activity!!) }
                }
            }
        }
        // A refresh may bring fewer tabs than the one selected; the first tab is then selected.
        if (selectIndex >= data.more.size) selectIndex = 0
        tabAdapter._setItemToUpdate(data.more)
        if (!(data.more.isNullOrEmpty())) {
            refreshGoods(data.more[selectIndex], selectIndex)
        }
    }

    // Rounded image with placeholders; center-crop is added when the view is set to that scale type.
    private fun ImageView.loadRound(url: String?) {
        val radius = context.dip(8)
        val options = if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            RequestOptions.bitmapTransform(MultiTransformation<Bitmap>(CenterCrop(), RoundedCorners(radius)))
        } else {
            RequestOptions.bitmapTransform(RoundedCorners(radius))
        }
        options.error(R.drawable.round_gray_8_bg)
                .placeholder(R.drawable.round_gray_8_bg)
                .fallback(R.drawable.round_gray_8_bg)
        Glide.with(this).load(refererUrl(url)).apply(options).into(this)
    }

    private fun refreshGoods(tab: HomeEntity.Banner, position: Int) {
        refreshDataForExtra(goodsData, *arrayOf("advertJumpResource" to tab.jumpResource, "advertJumpType" to tab.jumpType)) {
            selectIndex = position
            tabAdapter.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_bond -> {
                startActivity<CategoryActivity>(
                        Constant.EXTRA_MODE to "3",
                        Intent.EXTRA_TITLE to "奶粉专区",
                        Constant.EXTRA_STRING_ID to Constant.CATEGORY_NF_ID
                )
            }
            R.id.tv_general -> {
                startActivity<CategoryActivity>(
                        Constant.EXTRA_MODE to "3",
                        Intent.EXTRA_TITLE to "保健品专区",
                        Constant.EXTRA_STRING_ID to Constant.CATEGORY_BJP_ID
                )
            }
            R.id.tv_train -> {
                startActivity<TrainListActivity>()
            }
            R.id.tv_material -> {
                startActivity<MaterialTabActivity>()
            }
            R.id.layout_search -> {
                startActivity<SearchGoodsActivity>()
            }
            R.id.iv_message -> {
                startActivityForResult<MessageActivity>(55)
            }
            R.id.iv_top -> {
                scrollToTop(0)
            }
        }
    }

    private fun scrollToTop(topValue: Int) {
        requireView().findViewById<_RecyclerView>(R.id.recyclerViewGoods).scrollToPosition(0)

        val appBarLayout = requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
        val params = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior is AppBarLayout.Behavior) {
            behavior.setTopAndBottomOffset(topValue)
            if (topValue == 0) {
                requireView().findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true, true)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 55) {
            unReadCountData._reLoadData(true)
        }
    }
}
