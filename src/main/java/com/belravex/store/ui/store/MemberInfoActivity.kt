/*
 * Shows one member's profile, purchased goods and orders, and lets the store edit its remark about
 * that member. The member id comes from the launching Intent. It is sent as ownerUserId to the
 * goods and order requests, and as id to the info and remark requests. initView creates both
 * adapters and the click handler for tv_note before initRequest starts the goods, order and info
 * loads, whose completion handlers fill those adapters and views. The remark request is only
 * configured at start. It is fired from onClick after the input dialog returns text.
 */
package com.belravex.store.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.member.MemberBuyGoodsEntity
import com.belravex.store.entity.member.MemberInfoEntity
import com.belravex.store.entity.member.MemberOrderEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IExe
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

class MemberInfoActivity : BaseActivity() ,View.OnClickListener {

    lateinit var id:String

    lateinit var goodsAdapter: _BaseRecyclerAdapter<MemberBuyGoodsEntity>
    lateinit var orderAdapter: _BaseRecyclerAdapter<MemberOrderEntity>

    lateinit var noteData:LoadData<Void>

    private lateinit var goodsData: LoadData<List<MemberBuyGoodsEntity>>
    private lateinit var orderData: LoadData<List<MemberOrderEntity>>
    private lateinit var infoData: LoadData<MemberInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_info)
        // The non-null assertion throws if the activity is started without the EXTRA_STRING_ID
        // extra. The id must be set here, because initRequest and onClick both send it.
        id = intent?.getStringExtra(Constant.EXTRA_STRING_ID)!!
        initView()
        // initRequest must come after initView, because its completion handlers call
        // _setItemToUpdate on the two lateinit adapters.
        initRequest()
    }

    private fun initRequest() {
        noteData = LoadData(Api.MemberRemark,this)
        // The remark result is typed Void and its completion handler is empty. The label is
        // updated only by the IExe passed in onClick.
        noteData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
            }
        })
        goodsData = LoadData(Api.MemberBuyGoods,this)
        goodsData._setOnLoadingListener(object : SimpleProgressRequestListener<List<MemberBuyGoodsEntity>>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<MemberBuyGoodsEntity>>) {
                goodsAdapter._setItemToUpdate(result.data)
            }
        })
        // Each pair becomes a request parameter: ownerUserId is paired with the member id.
        goodsData._refreshData("ownerUserId" to id)

        orderData = LoadData(Api.MemberBuyOrder,this)
        orderData._setOnLoadingListener(object : SimpleProgressRequestListener<List<MemberOrderEntity>>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<MemberOrderEntity>>) {
                orderAdapter._setItemToUpdate(result.data)
            }
        })
        orderData._refreshData("ownerUserId" to id)

        infoData = LoadData(Api.MemberInfo,this)
        infoData._setOnLoadingListener(object : SimpleProgressRequestListener<MemberInfoEntity>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<MemberInfoEntity>) {
                var info = result.data
                findViewById<CircleImageView>(R.id.iv_header).run {
                    // The gray color is the placeholder while loading, the image on error, and the
                    // fallback when the loaded model is null.
                    Glide.with(this).load(refererUrl(info.headUrl)).apply(RequestOptions().error(R.color.bg_gray).placeholder(R.color.bg_gray).fallback(R.color.bg_gray)).into(this)
                }
                // A null nickname shows as an empty string after the label, not as "null".
                findViewById<TextView>(R.id.tv_name).text="昵称："+(info.nickname?:"")
                findViewById<TextView>(R.id.tv_date).text="注册时间："+info.registerTimeStr
                // tv_note is both the remark display and the click target, and its current text
                // seeds the edit dialog.
                findViewById<TextView>(R.id.tv_note).text=info.storeRemark
            }

        })
        infoData._refreshData("id" to id)
    }

    private fun initView() {
        findViewById<View>(R.id.tv_note).setOnClickListener(this)
        goodsAdapter = object : _BaseRecyclerAdapter<MemberBuyGoodsEntity>(R.layout.item_list_member_buy_goods){
            // Returns layout_empty_text from the empty-layout hook; the order adapter returns the
            // same layout.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_text
            }
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MemberBuyGoodsEntity) {
                holder.get<TextView>(R.id.tv_name).text=item.goodsName
                holder.get<TextView>(R.id.tv_orderCount).text=item.buyOrderCount
                holder.get<TextView>(R.id.tv_count).text=item.buySpecCount
                holder.get<TextView>(R.id.tv_price).text=item.perOrderPrice
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerViewGoods).adapter=goodsAdapter

        orderAdapter = object : _BaseRecyclerAdapter<MemberOrderEntity>(R.layout.item_list_member_buy_order){
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_text
            }
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MemberOrderEntity) {
                holder.get<TextView>(R.id.tv_name).text=item.goodsName
                holder.get<TextView>(R.id.tv_count).text=item.buySpecCount
                holder.get<TextView>(R.id.tv_price).text=item.payAmount
                holder.get<TextView>(R.id.tv_date).text=item.orderCreateTimeStr
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerViewOrder).adapter=orderAdapter
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_note->{
                // The dialog is prefilled with the label's current text. Its callback sends the
                // member id with the entered remark, and the IExe callback then writes that remark
                // into tv_note.
                DialogUtils.showInputDialog(this,"备注",findViewById<TextView>(R.id.tv_note).text.toString(),{ remark ->
                    noteData._refreshDataWithExtra(IExe{
                        findViewById<TextView>(R.id.tv_note).text=remark
                    },"id" to id,"storeRemark" to remark)
                })
            }
        }
    }

}
