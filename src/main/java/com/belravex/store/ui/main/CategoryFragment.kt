/*
 * Shows a two-pane product category screen. The left list holds top-level categories. The right
 * pane holds sub-category trees, a brand grid and an optional banner. initView builds the three
 * adapters and their click handlers. initRequest then sets up two loaders: the category response
 * fills the left list and starts the child request for the first category id. Tapping a left entry
 * reloads the child data with that entry's id, and tapping a child or brand opens CategoryActivity
 * with a mode and id.
 */
package com.belravex.store.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.goods.CategoryChildEntity
import com.belravex.store.entity.goods.CategoryEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.goods.CategoryActivity
import com.belravex.store.ui.goods.SearchGoodsActivity
import com.belravex.store.ui.more.MessageActivity
import com.belravex.store.utils.refererUrl
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._RecyclerView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.textColorResource

class CategoryFragment : BaseFragment() {

    /**
     * Right-pane adapter with one row per tree node, each row holding its own grid of children.
     * Its items are replaced on every child-data response.
     */
    lateinit var adapter: _BaseRecyclerAdapter<CategoryChildEntity.Tree>
    lateinit var categoryAdapter: _BaseRecyclerAdapter<CategoryEntity>
    lateinit var brandAdapter:_BaseRecyclerAdapter<CategoryChildEntity.BrandGoodsTypeVO>
    /**
     * Loads the left-hand category list. Its completion is what starts the first child-data
     * request.
     */
    private lateinit var categoryData: LoadData<List<CategoryEntity>>
    /**
     * Assigned in initRequest, after initView has installed the category click handlers that use
     * it. Those handlers only read it when tapped, so it is already set by then.
     */
    lateinit var loadData: LoadData<CategoryChildEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_main_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must come first because the completion listeners created in initRequest write
        // into adapter, brandAdapter and categoryAdapter, which are lateinit and only assigned in
        // initView.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.CategoryChild, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<CategoryChildEntity>(this) {
            // Each child-data response replaces both grids wholesale and recomputes the visibility
            // of the brand section and the banner, so a category with no brands or adverts hides
            // those views rather than keeping the previous category's content.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CategoryChildEntity>) {
                adapter._setItemToUpdate(result.data.treeList)
                brandAdapter._setItemToUpdate(result.data.brandGoodsTypeVOList)
                // isNullOrEmpty hides the brand block both for a missing list and for an empty
                // one.
                if(result.data.brandGoodsTypeVOList.isNullOrEmpty()){
                    requireView().findViewById<LinearLayout>(R.id.layout_brand).visibility=View.GONE
                }else requireView().findViewById<LinearLayout>(R.id.layout_brand).visibility=View.VISIBLE
                // Only the first advert is shown. An empty list yields null here, which hides the
                // banner.
                val data =result.data.goodsTypeAdvertVOList.firstOrNull()
                if(data==null){
                    requireView().findViewById<ImageView>(R.id.iv_banner).visibility=View.GONE
                }else{
                    requireView().findViewById<ImageView>(R.id.iv_banner).visibility=View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_banner).let {
                        // Center-cropped images get the crop applied before the rounded corners
                        if (it.scaleType == ImageView.ScaleType.CENTER_CROP) {
                            // dip(8) turns 8 dp into pixels for the corner radius, for example 24
                            // px on a screen with density 3.
                            Glide.with(it)
                                    .load(data.appThumbImg.refererUrl())
                                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(it.context.dip(8))))
                                            .error(R.drawable.round_gray_8_bg)
                                            .placeholder(R.drawable.round_gray_8_bg)
                                            .fallback(R.drawable.round_gray_8_bg))
                                    .into(it)
                        } else {
                            Glide.with(it)
                                    .load(data.appThumbImg.refererUrl())
                                    .apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(8)))
                                            .error(R.drawable.round_gray_8_bg)
                                            .placeholder(R.drawable.round_gray_8_bg)
                                            .fallback(R.drawable.round_gray_8_bg))
                                    .into(it)
                        }
                    }
                    // The listener is replaced on every response, so it always opens the advert
                    // from the latest category. activity!! throws if the fragment is detached when
                    // the banner is tapped.
                    requireView().findViewById<ImageView>(R.id.iv_banner).setOnClickListener {
                        data.gotoPage(activity!!)
                    }
                }
            }
        })
        categoryData = LoadData(Api.Category, this)
        // Unlike the child request, this one reports through LoadingHelper, which is given
        // layout_context and the loader itself.
        categoryData._setOnLoadingListener(object : LoadingHelper<List<CategoryEntity>>(requireView().findViewById<LinearLayout>(R.id.layout_context), categoryData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<CategoryEntity>>) {
                categoryAdapter._setItemToUpdate(result.data)
                // Only the first category is loaded automatically, which matches selectIndex
                // starting at 0 in categoryAdapter. An empty list starts no child request, so the
                // right pane stays empty.
                result.data.firstOrNull()?.let {
                    loadData._refreshData("firstTypeId" to it.id)
                }
            }
        })
        // This is the only request started when the view is created; the child data follows from
        // its completion.
        categoryData._refreshData()
    }

    private fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.layout_search).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_message).setOnClickListener(this)
        categoryAdapter = object : _BaseRecyclerAdapter<CategoryEntity>(R.layout.item_list_category_name) {

            // Lives inside the adapter object and starts at 0 to match the first category, which
            // is loaded automatically. It is not reset when the list is replaced.
            var selectIndex = 0

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: CategoryEntity) {
                holder.getView<TextView>(R.id.tv_name).text=item.name
                // Both branches set the indicator, text colour and background, because recycled
                // holders would otherwise keep the look of a previously selected row. The selected
                // row shows the indicator and theme-coloured text on white; the others show gray
                // text on a gray background.
                if (selectIndex == position) {
                    holder.getView<View>(R.id.iv_image).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_name).textColorResource = R.color.theme
                    holder.getView<TextView>(R.id.tv_name).backgroundResource = R.color.white
                } else {
                    holder.getView<View>(R.id.iv_image).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_name).textColorResource = R.color.font_gray
                    holder.getView<TextView>(R.id.tv_name).backgroundResource = R.color.bg_gray
                }
                holder.rootView.setOnClickListener {
                    // The highlight does not move here. selectIndex and the full rebind happen
                    // inside the block handed to refreshDataForExtra, and position is the value
                    // captured when this row was last bound.
                    loadData.refreshDataForExtra("firstTypeId" to item.id) {
                        selectIndex = position
                        notifyDataSetChanged()
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCategory).setAdapter(categoryAdapter)
        adapter= object : _BaseRecyclerAdapter<CategoryChildEntity.Tree>(R.layout.item_list_category) {

            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: CategoryChildEntity.Tree) {
                viewHolder.getView<TextView>(R.id.tv_name).text=item.name
                // A new nested adapter is built on every bind, fed directly with this tree's
                // children list.
                viewHolder.getView<RecyclerView>(R.id.recyclerView).setAdapter(object :_BaseRecyclerAdapter<CategoryChildEntity.Children>(R.layout.item_grid_category,item.children){
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, child: CategoryChildEntity.Children) {
                        holder.getView<ImageView>(R.id.iv_image).let {
                            // Unlike the banner, no bitmap transformation is applied, so only the
                            // placeholder, error and fallback drawables have rounded corners.
                            Glide.with(it)
                                    .load(child.picture.refererUrl())
                                    .apply(RequestOptions()
                                            .error(R.drawable.round_gray_8_bg)
                                            .placeholder(R.drawable.round_gray_8_bg)
                                            .fallback(R.drawable.round_gray_8_bg))
                                    .into(it)
                        }
                        holder.getView<TextView>(R.id.tv_name).text=child.name
                        holder.rootView.setOnClickListener {
                            // Children open CategoryActivity with Constant.EXTRA_MODE set to "3" and their id
                            // as EXTRA-ID. Brands use "4" and the brand code instead.
                            startActivity<CategoryActivity>(
                                    Intent.EXTRA_TITLE to child.name,
                                    Constant.EXTRA_MODE to "3",
                                    Constant.EXTRA_STRING_ID to child.id)
                        }
                    }
                })
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewGoods).setAdapter(adapter)


        // Starts with no items and reuses the child grid's item layout. It is filled by the
        // child-data response.
        brandAdapter = object :_BaseRecyclerAdapter<CategoryChildEntity.BrandGoodsTypeVO>(R.layout.item_grid_category){
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: CategoryChildEntity.BrandGoodsTypeVO) {
                holder.getView<ImageView>(R.id.iv_image).let {
                    Glide.with(it)
                            .load(item.goodsBrandLogo.refererUrl())
                            .apply(RequestOptions()
                                    .error(R.drawable.round_gray_8_bg)
                                    .placeholder(R.drawable.round_gray_8_bg)
                                    .fallback(R.drawable.round_gray_8_bg))
                            .into(it)
                }
                holder.getView<TextView>(R.id.tv_name).text=item.goodsBrandName

                holder.rootView.setOnClickListener {
                    // Same target as the child grid, but with Constant.EXTRA_MODE set to "4" and the brand code
                    // passed as EXTRA-ID.
                    startActivity<CategoryActivity>(
                            Intent.EXTRA_TITLE to item.goodsBrandName,
                            Constant.EXTRA_MODE to "4",
                            Constant.EXTRA_STRING_ID to item.goodsBrandCode)
                }
            }
        }
        // This grid is looked up as the library's _RecyclerView, whereas the other two lists use
        // the plain RecyclerView type.
        requireView().findViewById<_RecyclerView>(R.id.recyclerViewBrand).setAdapter(brandAdapter)



    }

    /**
     * Receives the clicks registered with setOnClickListener(this) in initView. Any other view id
     * is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_search -> {
                startActivity<SearchGoodsActivity>()
            }
            R.id.iv_message -> {
                startActivity<MessageActivity>()
            }
        }
    }
}
