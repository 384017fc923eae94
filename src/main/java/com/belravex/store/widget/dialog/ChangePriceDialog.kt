/*
 * Lets the user set a profit rule for a batch of goods, either as a ratio or as a fixed amount,
 * and sends it to the batch price change API. For PLATFORM goods, one button only changes the
 * price and another also puts the same goods on the shelf afterwards. Other sources get a single
 * confirm button. The isUpGoods flag is set by the tapped button just before the request, and on
 * completion it decides whether to chain the shelf request or close.
 */
package com.belravex.store.widget.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.goods.ChangeEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView

import org.json.JSONArray

class ChangePriceDialog(val activity: BaseActivity, val goodsSource: String) : BaseDialog(activity), View.OnClickListener {
    private lateinit var changeData: LoadData<ChangeEntity>
    private lateinit var shellOnData: LoadData<Void>
    /**
     * Goods list from setData, sent unchanged in both the price change request and the shelf
     * request.
     */
    private var goods: JSONArray? = null
    /**
     * True only when the price-then-shelf button started the current request; it is read when the
     * price change completes.
     */
    private var isUpGoods = false

    init {
        setContentView(R.layout.dialog_change_price)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm2).setOnClickListener(this)
        if (goodsSource == "PLATFORM") {
            findViewById<_TextView>(R.id.tv_submit).visibility = View.VISIBLE
            findViewById<_TextView>(R.id.tv_confirm).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_confirm2).visibility = View.VISIBLE
        }
        shellOnData = LoadData(Api.VShelfOn, activity)
        shellOnData._setOnLoadingListener(object : SimpleProgressRequestListener<Void?>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void?>) {
                activity.showToast(result.message)
                dismiss()
            }
        })
        changeData = LoadData(Api.BatchChangePrice, activity)
        changeData._setOnLoadingListener(object : SimpleProgressRequestListener<ChangeEntity?>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ChangeEntity?>) {
                // The listener gets code 1 and the returned entity before either branch runs, so
                // it learns of the price change even when the shelf request follows.
                _callBackListener?.callBack(1, result.data)
                if (isUpGoods) {
                    // This request's own completion shows the message and dismisses, so this
                    // branch does not dismiss.
                    shellOnData._refreshData("goodsCodeSaleList" to goods)
                } else {
                    activity.showToast(result.message)
                    dismiss()
                }
            }
        })
        // Only changes the unit, hint and title. changePrice reads the checked id again on its
        // own.
        findViewById<RadioGroup>(R.id.radio).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_percent -> {
                    findViewById<TextView>(R.id.tv_unit).text = "%"
                    findViewById<EditText>(R.id.edit_rate).hint = "请输入收益比例"
                    findViewById<TextView>(R.id.tv_title).text = "请设置收益比例"
                }
                R.id.rb_value -> {
                    findViewById<TextView>(R.id.tv_title).text = "请设置收益金额"
                    findViewById<TextView>(R.id.tv_unit).text = "元"
                    findViewById<EditText>(R.id.edit_rate).hint = "请输入收益金额"
                }
            }
        }
    }

    fun setData(goods: JSONArray?) {
        this.goods = goods
        // Checking percent gives the group a default, so changePrice has a type to send.
        findViewById<RadioGroup>(R.id.radio).check(R.id.rb_percent)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> dismiss()
            R.id.tv_submit -> {
                isUpGoods = true
                changePrice()
            }
            R.id.tv_confirm, R.id.tv_confirm2 -> {
                isUpGoods = false
                changePrice()
            }
        }
    }

    private fun changePrice() {
        val rate = findViewById<EditText>(R.id.edit_rate).text.toString()
        val type: String?
        when (findViewById<RadioGroup>(R.id.radio).checkedRadioButtonId) {
            R.id.rb_percent -> {
                if (rate.isBlank()) {
                    activity.showToast("请设置收益比例")
                    return
                }
                type = "RATIO"
            }
            R.id.rb_value -> {
                if (rate.isBlank()) {
                    activity.showToast("请设置收益金额")
                    return
                }
                type = "PROFIT"
            }
            else -> {
                activity.showToast("请选择收益类型")
                return
            }
        }
        // For example, percent with "15" sends type RATIO and value "15" as typed text, along with
        // the source and the goods list.
        changeData._refreshData("type" to type,
                "goodsSource" to goodsSource,
                "value" to rate,
                "goodsCodeSaleList" to goods)
    }
}
