/*
 * Lets the user re-price one sale goods item, identified by the code passed in the intent, in one
 * of two modes: a single value for the whole item, or a fixed retail price for each spec. Six
 * LoadData requests are built up front. Each mode has an info request and a calculation request,
 * and all four feed initData to redraw the header and spec list. Each mode also has a submit
 * request that hands the saved ChangeEntity back to the caller as JSON and closes the screen. The
 * current mode is kept in the selected flag of tv_single: selected means single mode, and both
 * bindViewHolder and the save handler read this flag. initRequest must run before initView,
 * because initView starts the first info load.
 */
package com.belravex.store.ui.goods

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.ChangeEntity
import com.belravex.store.entity.goods.GoodsChangePriceEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refererUrl
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._RecyclerView

import org.jetbrains.anko.alert
import org.jetbrains.anko.textColorResource
import org.json.JSONArray
import org.json.JSONObject

@SuppressLint("SetTextI18n")
@Deprecated("没有此页面")
class ChangePriceActivity : BaseActivity(), View.OnClickListener {
    /**
     * Sale goods code from EXTRA_STRING_ID, sent as goodsCodeSale with every request; in the
     * fixed-mode save it goes inside each array entry instead.
     */
    lateinit var code: String
    lateinit var singleCalcData: LoadData<GoodsChangePriceEntity>//单一计算
    lateinit var fixCalcData: LoadData<GoodsChangePriceEntity>//修改计算

    private lateinit var fixData: LoadData<GoodsChangePriceEntity>
    private lateinit var singleData: LoadData<GoodsChangePriceEntity>
    private lateinit var singleSubmitData: LoadData<ChangeEntity>
    private lateinit var fixSubmitData: LoadData<ChangeEntity>
    /**
     * Sent only with the two save requests, never with the info or calculation requests.
     */
    private lateinit var goodsSource: String
    /**
     * Nullable because the "data" extra is read without !!. Only the exact string "FIXED" opens
     * fixed mode, so null or any other value opens single mode.
     */
    private var changePriceType: String?=null
    /**
     * Assigned in initView before the first load starts, which initData relies on because it
     * writes each response's spec list into it.
     */
    lateinit var adapter: _BaseRecyclerAdapter<GoodsChangePriceEntity.GoodsSpec>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_price)
        // Both Constant.EXTRA_STRING_ID and Constant.EXTRA_TYPE must be supplied by the caller; the !! makes a missing
        // extra throw here.
        code = intent?.getStringExtra(Constant.EXTRA_STRING_ID)!!
        changePriceType=intent.getStringExtra("data")
        goodsSource=intent.getStringExtra(Constant.EXTRA_TYPE)!!
        initRequest()
        initView()
    }

    private fun initRequest() {
        //保存单规格改价
        singleSubmitData = LoadData(Api.VSingleChange, this)
        singleSubmitData._setOnLoadingListener(object : SimpleProgressRequestListener<ChangeEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ChangeEntity>) {
                showToast(result.message)
                // The saved entity goes back under the "data" key with RESULT_OK, and the screen
                // closes on the same completion.
                setResult(Activity.RESULT_OK, Intent().putExtra("data", Gson().toJson(result.data)))
                finish()
            }
        })
        //保存修改改价
        fixSubmitData = LoadData(Api.VFixChange, this)
        fixSubmitData._setOnLoadingListener(object : SimpleProgressRequestListener<ChangeEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ChangeEntity>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK, Intent().putExtra("data", Gson().toJson(result.data)))
                finish()
            }
        })
        //获取修改改价初始化数据
        fixData = LoadData(Api.VFixChangeInfo, this)
        fixData._setOnLoadingListener(object : SimpleProgressRequestListener<GoodsChangePriceEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsChangePriceEntity>) {
               initData(result.data)
            }

        })
        //获取单规格改价初始化数据
        singleData = LoadData(Api.VSingleChangeInfo, this)
        singleData._setOnLoadingListener(object : SimpleProgressRequestListener<GoodsChangePriceEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsChangePriceEntity>) {
                initData(result.data)
            }
        })
        //获取修改模式计算数据
        fixCalcData = LoadData(Api.VFixChangeCalc, this)
        fixCalcData._setOnLoadingListener(object : SimpleProgressRequestListener<GoodsChangePriceEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsChangePriceEntity>) {
                initData(result.data)
            }
        })
        //获取单规格改价计算数据
        singleCalcData = LoadData(Api.VSingleChangeCalc, this)
        singleCalcData._setOnLoadingListener(object : SimpleProgressRequestListener<GoodsChangePriceEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsChangePriceEntity>) {
                initData(result.data)
            }
        })
    }

    /**
     * 填充数据
     */
    fun initData(data: GoodsChangePriceEntity) {
        // initData overwrites tv_input with data.value, which the single-mode save later sends. It
        // also replaces the adapter list, which the fixed-mode save walks.
        Glide.with(findViewById<ImageView>(R.id.iv_goodsImg)).load(refererUrl(data.goodsSalePictureUrl))
            .into(findViewById(R.id.iv_goodsImg))
        findViewById<TextView>(R.id.tv_name).text = data.goodsNameSale
        findViewById<TextView>(R.id.tv_input).text = data.value
        adapter._setItemToUpdate(data.goodsSpecList)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_single).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_fix).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_input).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<GoodsChangePriceEntity.GoodsSpec>(R.layout.item_list_change_spec) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, spec: GoodsChangePriceEntity.GoodsSpec) {
                 holder.getView<TextView>(R.id.tv_spec).text = spec.spec
                 holder.getView<TextView>(R.id.tv_platformPrice).text = "${spec.platformPriceMin} 起"
                 holder.getView<TextView>(R.id.tv_price).text = "¥${spec.unitPriceMin}"
                 holder.getView<TextView>(R.id.tv_payPrice).text = "¥${spec.payPriceMin}(含税¥${spec.taxesMin})"
                 holder.getView<TextView>(R.id.tv_earnings).text = "¥${spec.profitMin}"
                 holder.getView<TextView>(R.id.tv_earnings).setOnClickListener {
                    alert { message = "对私账户产生的收益需缴纳7.5%个人所得税" }.show()
                }
                 holder.getView<TextView>(R.id.tv_platformPrice).setOnClickListener {
                    alert { message = "平台价会根据成本价的波动而波动，若改价方式是“收益比例”和“固定零售价”，则对应的收益也会遇到相关波动" }.show()
                }
                // Rows read the mode flag when they are bound, so a row bound while tv_single is
                // selected has its per-spec fixed price block hidden.
                if (findViewById<TextView>(R.id.tv_single).isSelected) {//单规格隐藏修改布局
                     holder.getView<View>(R.id.layout_fix).visibility = View.GONE
                } else {
                     holder.getView<View>(R.id.layout_fix).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_fixPrice).text = spec.value
                     holder.getView<TextView>(R.id.tv_fixPrice).setOnClickListener {
                        DialogUtils.showInputDecimalsDialog(this@ChangePriceActivity, "固定零售价", spec.value) { value ->
                            val jsonArray = JSONArray()
                            adapter.listData.forEach {
                                val json = JSONObject()
                                json.put("goodsSpec", it.spec)
                                // Rows are matched by spec text, so every row with the same spec
                                // string as the edited one receives the new value.
                                if (spec.spec == it.spec) {
                                    json.put("value", value)
                                } else {
                                    json.put("value", it.value)

                                }
                                jsonArray.put(json)
                            }
                            // This calculation request carries goodsCodeSale and the array but no
                            // goodsSource; only the saves send goodsSource.
                            fixCalcData.refreshDataForExtra(
                                "goodsCodeSale" to code,
                                "changePriceDTOList" to jsonArray
                            ) {
                                // The new value is stored on the row's spec inside the block
                                // passed to refreshDataForExtra. The fixed-mode save reads it from
                                // spec.value, and tv_input mirrors it.
                                spec.value = value
                                findViewById<TextView>(R.id.tv_input).text = value
                            }
                        }
                    }
                }
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter
        if (changePriceType=="FIXED") {
            getFixData()
        } else {
            getSingleData()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_single -> getSingleData()
            R.id.tv_fix -> {
                // Switching to fixed mode first asks for confirmation, while tapping tv_single
                // reloads single mode with no dialog.
                DialogUtils.showConfirmDialog(
                    this,
                    "确认切换成固定零售价模式？",
                    "固定零售价模式受每个批次成本价格不同， 收益也会遇到相应波动。",
                    R.drawable.icon_11, callback = { getFixData() }
                )
            }
            R.id.tv_input -> {
                // The dialog opens pre-filled with the current tv_input text. The number entered
                // is sent with the code to the single-mode calculation and written back to
                // tv_input in the completion block.
                DialogUtils.showInputDecimalsDialog(this, "单规格加价", findViewById<TextView>(R.id.tv_input).text.toString()) {
                    singleCalcData.refreshDataForExtra("goodsCodeSale" to code, "value" to it) {
                        findViewById<TextView>(R.id.tv_input).text = it
                    }
                }
            }
            R.id.tv_titleBar_right -> {
                // The save takes the single-mode branch only while tv_single is selected;
                // otherwise it builds the per-spec fixed price list.
                if (findViewById<TextView>(R.id.tv_single).isSelected) {
                    // Saving stops without any message when singleData reports no cached result
                    // from its info load.
                    if (!singleData._hasCache())
                        return
                    // The value saved is whatever tv_input shows, as set last by initData or by
                    // the calculation block.
                    val value = findViewById<TextView>(R.id.tv_input).text.toString()
                    singleSubmitData._refreshData("goodsSource" to goodsSource,"goodsCodeSale" to code, "value" to value)
                } else {
                    if (!fixData._hasCache())
                        return
                    // Unlike the calculation array in the row edit, each entry here also carries
                    // goodsCodeSale. Example: rows A "10" and B "15" give
                    // [{goodsCodeSale:code,goodsSpec:A,value:10},{goodsCodeSale:code,goodsSpec:B,value:15}].
                    val jsonArray = JSONArray()
                    adapter.listData.forEach {
                        val json = JSONObject()
                        json.put("goodsCodeSale", code)
                        json.put("goodsSpec", it.spec)
                        json.put("value", it.value)
                        jsonArray.put(json)
                    }
                    fixSubmitData._refreshData("goodsSource" to goodsSource,"fixedChangeDTOList" to jsonArray)
                }
            }
        }
    }

    /**
     * 单规格
     */
    private fun getSingleData() {
        // The tab styling changes at once. The mode flags and the layout_singleInput visibility
        // are set only in the block passed to refreshDataForExtra, and tv_single starts out
        // unselected here.
        findViewById<TextView>(R.id.tv_single).isSelected = false
        findViewById<TextView>(R.id.tv_single).textColorResource = R.color.font_black
        findViewById<TextView>(R.id.tv_single).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        findViewById<TextView>(R.id.tv_single).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0, 0, R.drawable.ic_tab_line_selected
        )
        findViewById<TextView>(R.id.tv_fix).textColorResource = R.color.font_gray
        findViewById<TextView>(R.id.tv_fix).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        findViewById<TextView>(R.id.tv_fix).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        singleData.refreshDataForExtra("goodsCodeSale" to code) {
            findViewById<LinearLayout>(R.id.layout_singleInput).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_single).isSelected = true
            findViewById<TextView>(R.id.tv_fix).isSelected = false
        }
    }

    /**
     * 修改方式
     */
     fun getFixData() {
        // Mirrors getSingleData with the styles swapped. tv_single is marked selected before the
        // request and unselected in the block, which also hides layout_singleInput.
        findViewById<TextView>(R.id.tv_single).isSelected = true
        findViewById<TextView>(R.id.tv_single).textColorResource = R.color.font_gray
        findViewById<TextView>(R.id.tv_single).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        findViewById<TextView>(R.id.tv_single).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        findViewById<TextView>(R.id.tv_fix).textColorResource = R.color.font_black
        findViewById<TextView>(R.id.tv_fix).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        findViewById<TextView>(R.id.tv_fix).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0, 0, R.drawable.ic_tab_line_selected
        )
        fixData.refreshDataForExtra("goodsCodeSale" to code) {
            findViewById<LinearLayout>(R.id.layout_singleInput).visibility = View.GONE
            findViewById<TextView>(R.id.tv_single).isSelected = false
            findViewById<TextView>(R.id.tv_fix).isSelected = true
        }
    }


}
