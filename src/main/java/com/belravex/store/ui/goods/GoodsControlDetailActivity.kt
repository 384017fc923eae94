/*
 * Shows the goods under one control code as a grid and lets the user apply to sell each item. The
 * code arrives as an intent extra and keys two requests: loadData fetches the goods list into the
 * adapter, and requestData posts one application from the bottom dialog. When an application
 * completes, its listener reloads the list so every row's button reflects the new review status.
 * Each row's look is driven by tradeType, goodsTag, isApply and verifyStatus, and it may open the
 * platform goods detail page.
 */
package com.belravex.store.ui.goods

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.goods.ControlGoodsEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource

@Deprecated("没有此页面")
/**
 * 管控商品详情
 */
class GoodsControlDetailActivity : BaseActivity() {

    /**
     * Control code for this page; it is sent with the list load and with every sell application.
     */
    private lateinit var code: String

    /**
     * setContentView must come first because initView and initRequest look up views, and initView
     * must run before initRequest because the list listener writes into adapter when the first
     * load completes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_control_detail)

        // The controlCode for this page comes from Constant.EXTRA_STRING_ID. A missing extra throws here,
        // because both requests need the code.
        code = intent?.getStringExtra(Constant.EXTRA_STRING_ID)!!
        initView()
        initRequest()
    }

    /**
     * Sends an application. On completion it toasts the server message and reloads the list, so
     * the row that was applied for is redrawn with its new state. It reads loadData lazily; that
     * field is assigned later in initRequest but before any dialog can submit.
     */
    private lateinit var requestData: LoadData<Void>
    private fun initRequest() {
        requestData = LoadData(Api.ControlRequest, this)
        requestData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                loadData._reLoadData(true)
            }

        })

        loadData = LoadData(Api.ControlGoodsDetail, this)
        // LoadingHelper is tied to layout_context and to this same LoadData, so loading and error
        // display are handled around that container.
        loadData._setOnLoadingListener(object : LoadingHelper<ControlGoodsEntity.Item>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ControlGoodsEntity.Item>) {
                // Replaces the adapter's items with the goodsVOList of the returned item on every
                // completed load, including the reload after an application.
                adapter._setItemToUpdate(result.data.goodsVOList)
            }
        })
        // First load of the list; the same controlCode parameter is reused when requestData's
        // listener reloads it.
        loadData._refreshData("controlCode" to code)
    }

    /**
     * Row adapter created in initView; the list listener fills it.
     */
    lateinit var adapter: _BaseRecyclerAdapter<ControlGoodsEntity.GoodsVO>

    /**
     * List request; it is also reloaded by requestData's listener after an application.
     */
    lateinit var loadData: LoadData<ControlGoodsEntity.Item>

    private fun initView() {
        // Binds one grid cell. Every branch below sets visibility explicitly, because holders are
        // recycled and would otherwise keep a previous row's icons and tags.
        adapter = object : _BaseRecyclerAdapter<ControlGoodsEntity.GoodsVO>(R.layout.item_grid_control_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ControlGoodsEntity.GoodsVO) {
                Glide.with(holder.getView<ImageView>(R.id.iv_image))
                        .load(item.goodsSalePictureUrl.refererUrl())
                        .into(holder.getView<ImageView>(R.id.iv_image))

                // A null tradeType is mapped to "" and so falls to the else branch, which hides
                // the badge. Only "0" to "3" show one of four tag drawables.
                when (item.tradeType ?: "") {
                    "0" -> {
                        holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_tradeType).setImageResource(R.drawable.icon_goods_tag_ybmy)
                    }
                    "1" -> {
                        holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_tradeType).setImageResource(R.drawable.icon_goods_tag_bsmy)
                    }
                    "2" -> {
                        holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_tradeType).setImageResource(R.drawable.icon_goods_tag_bszy)
                    }
                    "3" -> {
                        holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_tradeType).setImageResource(R.drawable.icon_goods_tag_kjzy)
                    }
                    else -> {
                        holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.GONE
                    }
                }

                // A null goodsTag gives an empty list and hides both tags. "a,b,c" shows only "a"
                // and "b". An empty string splits to [""], so tag1 is shown with empty text.
                var tagList: List<String> = item.goodsTag?.split(",") ?: mutableListOf()
                when (tagList.size) {
                    0 -> {
                        holder.getView<TextView>(R.id.tv_tag1).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_tag2).visibility = View.GONE
                    }
                    1 -> {
                        holder.getView<TextView>(R.id.tv_tag1).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_tag1).text = tagList[0]
                        holder.getView<TextView>(R.id.tv_tag2).visibility = View.GONE
                    }
                    else -> {
                        holder.getView<TextView>(R.id.tv_tag1).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_tag1).text = tagList[0]
                        holder.getView<TextView>(R.id.tv_tag2).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_tag2).text = tagList[1]
                    }
                }

                // 名称
                holder.getView<TextView>(R.id.tv_name).text = item.goodsNameSale

                /*
                1、未申请
                    显示申请销售，点击打开弹窗申请
                2、申请成功
                    显示申请成功，自定义样式，不能点击
                3、申请不成功(驳回)
                    显示申请销售，显示被驳回图标
                    点击驳回图标查看驳回原因，可重新申请
                4、审核中
                    显示审核中，#002384
                 */


                holder.getView<View>(R.id.tv_reject).visibility = View.GONE

                // tv_reject was hidden just above, so only the rejected case ("20") makes it
                // visible again on a recycled row.
                when {
                    // For an applied row, verifyStatus "1" is in review, "10" is approved and "20"
                    // is rejected. Any other value leaves the button text and style as the holder
                    // last had them, while the click is still cleared below.
                    item.isApply == "1" -> {

                        when (item.verifyStatus) {
                            "1" -> {
                                // 审核中
                                holder.getView<TextView>(R.id.tv_confirm).text = "审核中"
                                holder.getView<TextView>(R.id.tv_confirm).textColor = Color.parseColor("#002384")
                                // White fill, 5dp corners and a 1dp border in the text colour mark
                                // a non-actionable state. The "10" branch uses the same shape in
                                // green.
                                holder.getView<TextView>(R.id.tv_confirm).backgroundDrawable = GradientDrawable().apply {
                                    val context = holder.getView<TextView>(R.id.tv_confirm).context
                                    cornerRadius = context.dip(5).toFloat()
                                    setColor(Color.WHITE)
                                    setStroke(context.dip(1), Color.parseColor("#002384"))
                                }
                            }

                            "10" -> {
                                holder.getView<TextView>(R.id.tv_confirm).text = "申请成功"
                                holder.getView<TextView>(R.id.tv_confirm).textColor = Color.parseColor("#52CF4A")
                                holder.getView<TextView>(R.id.tv_confirm).backgroundDrawable = GradientDrawable().apply {
                                    val context = holder.getView<TextView>(R.id.tv_confirm).context
                                    cornerRadius = context.dip(5).toFloat()
                                    setColor(Color.WHITE)
                                    setStroke(context.dip(1), Color.parseColor("#52CF4A"))
                                }
                            }

                            "20" -> {
                                holder.getView<TextView>(R.id.tv_confirm).text = "申请销售"
                                holder.getView<TextView>(R.id.tv_confirm).textColorResource = R.color.white
                                // Rejected rows get the same red filled button as unapplied rows,
                                // but the button itself is not clickable. Reapplying goes only
                                // through the reject icon's dialog.
                                holder.getView<TextView>(R.id.tv_confirm).backgroundDrawable = GradientDrawable().apply {
                                    cornerRadius = holder.getView<TextView>(R.id.tv_confirm).context.dip(5).toFloat()
                                    setColor(Color.parseColor("#FC4A5B"))
                                }

                                holder.getView<View>(R.id.tv_reject).visibility = View.VISIBLE
                                // Shows rejectReason in an alert whose action button opens the
                                // same application dialog, letting the user reapply.
                                holder.getView<View>(R.id.tv_reject).setOnClickListener {
                                    DialogUtils.showActionAlertDialog(this@GoodsControlDetailActivity, "被拒原因", item.rejectReason, "重新申请") {
                                        showRequest(item)
                                    }
                                }
                            }
                        }

                        // 已申请，不可点击
                        holder.getView<View>(R.id.tv_confirm).setOnClickListener(null)
                    }
                    else -> {
                        // 申请销售
                        holder.getView<TextView>(R.id.tv_confirm).text = "申请销售"
                        holder.getView<TextView>(R.id.tv_confirm).textColorResource = R.color.white
                        holder.getView<TextView>(R.id.tv_confirm).backgroundDrawable = GradientDrawable().apply {
                            cornerRadius = holder.getView<TextView>(R.id.tv_confirm).context.dip(5).toFloat()
                            setColor(Color.parseColor("#FC4A5B"))
                        }
                        // Only an unapplied row gets a click on the button. The user's store must
                        // have verifyStatus "10" before the dialog opens.
                        holder.getView<View>(R.id.tv_confirm).setOnClickListener {
                            // If vStore or shopVO is null, the status is null and falls to else,
                            // so the toast shows and no dialog appears.
                            when (UserInfoManager.vStore?.shopVO?.verifyStatus) {
                                "10" -> {
                                }
                                else -> {
                                    showToast("门店审核中，此功能暂不可用")
                                    return@setOnClickListener
                                }
                            }
                            showRequest(item)
                        }
                    }
                }

                // Tapping anywhere else on the cell opens the platform goods detail page for this
                // goodsNumber.
                holder.rootView.setOnClickListener {
                    startActivity<GoodsDetailForPlatformActivity>(Constant.EXTRA_STRING_ID to item.goodsNumber)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Builds a fresh bottom-aligned dialog with a transparent background on each call. The close
     * icon dismisses it without sending anything.
     */
    fun showRequest(goods: ControlGoodsEntity.GoodsVO) {
        val dialog: BaseDialog = BaseDialog(this)
        dialog.setContentView(R.layout.dialog_control_goods_request)
        dialog._setGravity(Gravity.BOTTOM)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        val edit = dialog.findViewById<EditText>(R.id.edit_message)
        dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Text made only of whitespace, such as "   ", counts as blank, so a toast is shown
            // and the dialog stays open.
            if (edit.text.toString().isBlank()) {
                showToast("申请原因")
                return@setOnClickListener
            }

            // Sends goodsNumber, the page's controlCode and the typed reason. The result is
            // handled by requestData's listener set in initRequest.
            requestData._refreshData(
                    "goodsNumber" to goods.goodsNumber,
                    "controlCode" to code,
                    "applyReason" to edit.text.toString()
            )
            // The dialog closes right after the request is started, without waiting for the
            // result. Feedback comes later from the toast in requestData's listener.
            dialog.dismiss()
        }
        dialog.show()
    }

}
