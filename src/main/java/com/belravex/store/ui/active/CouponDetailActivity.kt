/*
 * Shows one coupon's details on one tab and, on the other, the goods it applies to. onCreate reads
 * the id, builds the tab switching and the goods adapter, then starts the detail request. The
 * adapter has to exist first, because the goods listener is built around it. When the detail
 * response arrives, initData fills the text fields. Only when the coupon's scope is not all goods
 * does it start the goods request with the same bonusId, whose pages SimpleListRequestListener
 * feeds into the adapter.
 */
package com.belravex.store.ui.active

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.active.CouponDetailEntity
import com.belravex.store.entity.active.DetailGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_coupon_detail.*

@Deprecated("没有此页面")
class CouponDetailActivity : BaseActivity() {

    private lateinit var id:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_detail)
        // The id is required: a missing Constant.EXTRA_STRING_ID extra throws here. It is sent as "bonusId" in
        // both the detail and the goods requests.
        id = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!
        // initView must run before initRequest: adapter is lateinit and is handed to
        // SimpleListRequestListener inside initRequest, so reversing these calls would throw.
        initView()
        initRequest()
    }

    private fun initView(){
        tabLayout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Only position 1 shows layout_2; every other position, including a null tab,
                // shows layout_1.
                if(tab?.position==1){
                    layout_1.visibility= View.GONE
                    layout_2.visibility= View.VISIBLE
                }else{
                    layout_1.visibility= View.VISIBLE
                    layout_2.visibility= View.GONE
                }
            }
        })
        adapter= object :_BaseRecyclerAdapter<DetailGoodsEntity.Item>(R.layout.item_list_goods_select){
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: DetailGoodsEntity.Item) {
                // The reused item layout has a check mark, which is hidden here because this list
                // is read-only.
                holder.getView<View>(R.id.iv_check).visibility= View.GONE
                val image=holder.getView<ImageView>(R.id.iv_image)
                Glide.with(image).load(refererUrl(item.goodsSalePictureUrl)).into(image)
                holder.getView<TextView>(R.id.tv_name).text= item.goodsNameSale
                // Amounts are appended to "¥" as they come, with no formatting, so a salePrice of
                // "99.00" shows as "¥99.00".
                holder.getView<TextView>(R.id.tv_price).text= "¥"+item.salePrice
                holder.getView<TextView>(R.id.tv_tax).text= "¥"+item.taxes
                holder.getView<TextView>(R.id.tv_earnings).text= "¥"+item.profit

                // A null tradeType becomes "" and falls to the else branch, showing the tax row.
                // "0" and "3" hide it with INVISIBLE, so the row still keeps its space.
                when(item.tradeType?:""){
                    "0","3"->{
                        holder.getView<View>(R.id.layout_tax).visibility = View.INVISIBLE
                    }
                    else->{
                        holder.getView<View>(R.id.layout_tax).visibility = View.VISIBLE
                    }
                }

            }
        }
        recyclerView.adapter= adapter
    }

    private lateinit var loadData: LoadData<CouponDetailEntity>
    private lateinit var goodsData: LoadData<DetailGoodsEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<DetailGoodsEntity.Item>

    private fun initRequest() {
        loadData= LoadData(Api.CouponDetail,this)
        loadData._setOnLoadingListener(object : LoadingHelper<CouponDetailEntity>(layout_context,loadData){
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<CouponDetailEntity>
            ) {
                initData(result.data)
            }
        })
        // Only the detail request starts here. The goods request starts later from initData, once
        // the scope type is known.
        loadData._refreshData(Pair("bonusId",id))

        goodsData= LoadData(Api.CouponDetailGoods,this)
        // This only attaches the listener that binds goods pages to adapter and
        // smartRefreshLayout; nothing is loaded yet.
        goodsData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout,goodsData,adapter))


    }

    fun initData(data: CouponDetailEntity) {
        tv_name.text= data.bonusName
        tv_price.text= data.bonusValue
        // The start and end times go on two lines, with the end prefixed by "-".
        tv_date.text= "${data.useStartTime}\n-${data.useEndTime}"
        // A threshold that is zero or cannot be parsed counts as none. "0.00" and "abc" both give
        // "无门槛", while "100" is shown as the raw string "100".
        if((data.thresholdValue.toDoubleOrNull()?: 0.0)== 0.0){
            tv_full.text= "无门槛"
        }else{
            tv_full.text= "${data.thresholdValue}"
        }
        // A provideType outside these four leaves tv_provideType with whatever text it already
        // had.
        when(data.provideType){
            "ONLINE"->{
                tv_provideType.text= "线上领取"
            }
            "EXCHANGE"->{
                tv_provideType.text= "兑换码"
            }
            "SHARE"->{
                tv_provideType.text= "分享"
            }
            "ASSIGN"->{
                tv_provideType.text= "定向发放"
            }
        }
        // "-1" means no per-person limit; any other value, e.g. "2", gives "每人限领2张".
        if("-1"==data.receiveLimit){
            tv_getType.text= "无限制"
        }else{
            tv_getType.text= "每人限领${data.receiveLimit}张"
        }
        tv_count.text = data.bonusNumber
        tv_note.text = data.remark
        // ALL_MINA_GOODS 全商品
        if(data.suitScopeType=="ALL_MINA_GOODS"){
            smartRefreshLayout.visibility= View.GONE
            layout_allGoods.visibility=View.VISIBLE
        }else{
            smartRefreshLayout.visibility= View.VISIBLE
            layout_allGoods.visibility=View.GONE
            // The goods list is fetched only here. For an all-goods coupon it stays hidden and is
            // never requested.
            goodsData._refreshData(Pair("bonusId",id))
        }



    }




}
