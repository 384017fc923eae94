/*
 * Collects a markup, either a fixed amount or a percentage, and sends it with a caller-supplied
 * selection of categories, trades and brands to the shelf endpoint. The caller first hands over
 * the operation type and selections through setData. Tapping submit validates the input, turns
 * each set into a JSON array and fires submitData, while downShelf sends the same selection
 * without any markup fields. Both paths share submitData, whose completion listener toasts the
 * server message and closes the dialog.
 */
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

class ShelfMarkupDialog(val activity: BaseActivity) : BaseDialog(activity), View.OnClickListener {
    /**
     * This stays null until setData runs. Submitting before then sends a null operatorType along
     * with the empty default sets.
     */
    private var operatorType: String? = null
    private var selectedCategories: HashSet<ShelfCategoryEntity.ChildrenX> = hashSetOf()
    private var selectedTrades: HashSet<ShelfTradeEntity> = hashSetOf()
    private var selectedBrands: HashSet<ShelfBrandEntity>  = hashSetOf()
    /**
     * This string is passed through unchanged as the isAllBrands field; its values come only from
     * setData.
     */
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
        submitData = LoadData(Api.ShelfUpDown, activity)
        // This completion handler serves both onClick and downShelf, so either request ends by
        // showing the server's message and dismissing the dialog.
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                activity.showToast(result.message)
                dismiss()
            }
        })

        // Only the title and hint follow the mode. The checked button is read again at submit time
        // to choose the income type.
        radio.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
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
        // The listener is registered before this call so that, when check changes the selection,
        // the listener sets the percentage title and hint.
        radio.check(R.id.rb_percent)
    }

    /**
     * The sets are stored by reference, not copied. Changes the caller makes to them before
     * submitting therefore end up in the payload.
     */
    fun setData(operatorType: String, selectedCategories: HashSet<ShelfCategoryEntity.ChildrenX>, selectedTrades: HashSet<ShelfTradeEntity>, selectedBrands: HashSet<ShelfBrandEntity>, isAllBrands: String) {
        this.operatorType = operatorType
        this.selectedCategories = selectedCategories
        this.selectedTrades = selectedTrades
        this.selectedBrands = selectedBrands
        this.isAllBrands = isAllBrands
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> dismiss()
            R.id.tv_submit -> {
                val editRate = edit_rate.text.toString()
                val incomeType: String
                val incomeValue: String
                // The mode picks the income type: rb_value sends "PROFIT", rb_percent sends
                // "RATIO", and no checked button stops with a toast. The typed text itself, not
                // the parsed number, is sent as incomeValue.
                when(radio.checkedRadioButtonId){
                    R.id.rb_value->{
                        if (editRate.isBlank()){
                            activity.showToast("请设置收益金额")
                            return
                        }
                        // Elvis binds tighter than <, so this compares the parsed value, or 0f,
                        // against 0f. For example, "-5" is rejected here, "1500" is rejected by
                        // the next check, and "12.5" passes both.
                        if (editRate.toFloatOrNull() ?:0f < 0f) {
                            activity.showToast("加价值必须大于0！")
                            return
                        }
                        // The same 1000 ceiling applies to the percentage mode below.
                        if (editRate.toFloatOrNull() ?:0f > 1000f) {
                            activity.showToast("您设置的加价值过大，请调整数值！")
                            return
                        }
                        incomeType = "PROFIT"
                        incomeValue = editRate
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
                        incomeType = "RATIO"
                        incomeValue = editRate
                    }
                    else->{
                        activity.showToast("请选择收益类型")
                        return
                    }
                }
                // Each category becomes an {id, name} object. HashSet iteration order is
                // unspecified, so the array order need not match the order in which items were
                // selected.
                val classArrayList = JSONArray()
                selectedCategories.forEach { category ->
                    val obj =  JSONObject()
                    obj.put("id",category.id)
                    obj.put("name",category.name)
                    classArrayList.put(obj)
                }
                // Brands are sent as {goodsBrandName, goodsBrandCode} objects, and trades below as
                // {name, code} objects.
                val brands = JSONArray()
                selectedBrands.forEach { brand ->
                    val obj = JSONObject()
                    obj.put("goodsBrandName",brand.goodsBrandName)
                    obj.put("goodsBrandCode",brand.goodsBrandCode)
                    brands.put(obj)
                }
                val trades = JSONArray()
                selectedTrades.forEach { trade ->
                    val obj =  JSONObject()
                    obj.put("name",trade.name)
                    obj.put("code",trade.code)
                    trades.put(obj)
                }
                submitData._refreshData(
                    "operatorType" to operatorType,
                    "incomeType" to incomeType,
                    "isAllBrands" to isAllBrands,
                    "incomeValue" to incomeValue,
                    "brands" to brands,
                    "trades" to trades,
                    "types" to classArrayList
                )
            }
        }
    }
    /**
     * Builds the same three arrays as the submit path but sends no incomeType or incomeValue, and
     * it checks no input. setData must run first, or operatorType goes out null.
     */
    fun downShelf() {
        val classArrayList = JSONArray()
        selectedCategories.forEach { category ->
            val obj =  JSONObject()
            obj.put("id",category.id)
            obj.put("name",category.name)
            classArrayList.put(obj)
        }
        val brands = JSONArray()
        selectedBrands.forEach { brand ->
            val obj = JSONObject()
            obj.put("goodsBrandName",brand.goodsBrandName)
            obj.put("goodsBrandCode",brand.goodsBrandCode)
            brands.put(obj)
        }
        val trades = JSONArray()
        selectedTrades.forEach { trade ->
            val obj =  JSONObject()
            obj.put("name",trade.name)
            obj.put("code",trade.code)
            trades.put(obj)
        }

        // The request reuses submitData, so its completion also toasts the message and dismisses
        // the dialog.
        submitData._refreshData(
            "operatorType" to operatorType,
            "isAllBrands" to isAllBrands,
            "brands" to brands,
            "trades" to trades,
            "types" to classArrayList
        )
    }
}
