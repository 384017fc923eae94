package com.belravex.store.widget.dialog

import android.view.Gravity
import android.view.View
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.goods.ShelfBrandEntity
import com.belravex.store.entity.goods.ShelfCategoryEntity
import com.belravex.store.entity.goods.ShelfTradeEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import java.util.HashSet
import kotlinx.android.synthetic.main.dialog_change_price2.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * Bottom dialog that sets a markup, as a fixed amount or a percentage, for the chosen categories,
 * trades and brands and sends it to Api.ShelfUpDown. downShelf sends the same selection without
 * the markup fields.
 */
class ChangePriceDialog2(val activity: BaseActivity) : BaseDialog(activity), View.OnClickListener {
    private var operatorType: String? = null
    private var select3: HashSet<ShelfCategoryEntity.ChildrenX> = hashSetOf()
    private var trade: HashSet<ShelfTradeEntity> = hashSetOf()
    private var logo: HashSet<ShelfBrandEntity>  = hashSetOf()
    private var isAllBrands = "0"
    /**
     * This is assigned in init below. Being lateinit with no initializer, nothing later in
     * construction overwrites it.
     */
    private lateinit var submitData: LoadData<Void>

    init {
        setContentView(R.layout.dialog_change_price2)
        _setBackgroundColor(0)
        _setGravity(Gravity.BOTTOM)
        iv_close.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        // Both the markup submit and downShelf share this loader, so both show the server message
        // and close the dialog on completion.
        submitData = LoadData(Api.ShelfUpDown, activity)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                activity.showToast(result.message)
                dismiss()
            }
        })

        radio.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rb_value -> {
                    tv_title.text = "请设置加价值"
                    edit_rate.hint="请输入 加价值（元）"
                }
                R.id.rb_percent -> {
                    tv_title.text = "请设置加价比例"
                    edit_rate.hint="请输入 加价比例（%）"
                }
            }
        }
        // The checked-change listener is registered above, so this call also sets the title and
        // hint for percentage mode.
        radio.check(R.id.rb_percent)
    }

    /**
     * The sets are stored as given, not copied. Call this before submitting, otherwise empty
     * arrays and a null operatorType are sent.
     */
    fun setData(operatorType: String, select3: HashSet<ShelfCategoryEntity.ChildrenX>, trade: HashSet<ShelfTradeEntity>, logo: HashSet<ShelfBrandEntity>, isAllBrands: String) {
        this.operatorType = operatorType
        this.select3 = select3
        this.trade = trade
        this.logo = logo
        this.isAllBrands = isAllBrands
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> dismiss()
            R.id.tv_submit -> {
                val editRate = edit_rate.text.toString()
                val desc: String
                val op: String
                when(radio.checkedRadioButtonId){
                    R.id.rb_value->{
                        if (editRate.isBlank()){
                            activity.showToast("请设置收益金额")
                            return
                        }
                        // Elvis binds tighter than the comparison, so text that is not a number
                        // counts as 0 here. The accepted range is 0 to 1000 inclusive: "1000"
                        // passes and "1000.5" is rejected.
                        if (editRate.toFloatOrNull() ?:0f < 0f) {
                            activity.showToast("加价值必须大于0！")
                            return
                        }
                        if (editRate.toFloatOrNull() ?:0f > 1000f) {
                            activity.showToast("您设置的加价值过大，请调整数值！")
                            return
                        }
                        desc = "PROFIT"
                        // The raw input text is sent, not the parsed float.
                        op = editRate
                    }
                    R.id.rb_percent->{
                        if (editRate.isBlank()){
                            activity.showToast("请设置收益比例")
                            return
                        }
                        if (editRate.toFloatOrNull() ?:0f < 0f) {
                            activity.showToast("加价比例必须大于0！")
                            return
                        }

                        if (editRate.toFloatOrNull() ?:0f > 1000f) {
                            activity.showToast("您设置的加价比例过大，请调整数值！")
                            return
                        }
                        desc = "RATIO"
                        op = editRate
                    }
                    else->{
                        activity.showToast("请选择收益类型")
                        return
                    }
                }
                // An empty selection set gives an empty JSON array, not an omitted field.
                val classArrayList = JSONArray()
                select3.forEach { goods ->
                    val obj =  JSONObject()
                    obj.put("id",goods.id)
                    obj.put("name",goods.name)
                    classArrayList.put(obj)
                }
                val brands = JSONArray()
                logo.forEach { goods ->
                    val obj = JSONObject()
                    obj.put("goodsBrandName",goods.goodsBrandName)
                    obj.put("goodsBrandCode",goods.goodsBrandCode)
                    brands.put(obj)
                }
                val trades = JSONArray()
                trade.forEach { trad ->
                    val obj =  JSONObject()
                    obj.put("name",trad.name)
                    obj.put("code",trad.code)
                    trades.put(obj)
                }
                submitData._refreshData(
                    "operatorType" to operatorType,
                    "incomeType" to desc,
                    "isAllBrands" to isAllBrands,
                    "incomeValue" to op,
                    "brands" to brands,
                    "trades" to trades,
                    "types" to classArrayList
                )
            }
        }
    }
    fun downShelf() {
        val classArrayList = JSONArray()
        select3.forEach { goods ->
            val obj =  JSONObject()
            obj.put("id",goods.id)
            obj.put("name",goods.name)
            classArrayList.put(obj)
        }
        val brands = JSONArray()
        logo.forEach { goods ->
            val obj = JSONObject()
            obj.put("goodsBrandName",goods.goodsBrandName)
            obj.put("goodsBrandCode",goods.goodsBrandCode)
            brands.put(obj)
        }
        val trades = JSONArray()
        trade.forEach { trad ->
            val obj =  JSONObject()
            obj.put("name",trad.name)
            obj.put("code",trad.code)
            trades.put(obj)
        }

        // This is the same payload as the markup submit minus incomeType and incomeValue.
        submitData._refreshData(
            "operatorType" to operatorType,
            "isAllBrands" to isAllBrands,
            "brands" to brands,
            "trades" to trades,
            "types" to classArrayList
        )
    }
}
