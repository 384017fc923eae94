/*
 * Collects the settings for a new coupon across two pages, checks them, and posts them through a
 * LoadData request for Api.CouponAppend. onCreate routes each clickable view to onClick,
 * preselects the unlimited-claim option, and ties the TabLayout to a ViewFlipper so that selecting
 * tab 0 or tab 1 flips between the pages. Goods picked in GoodsSelectActivity come back as JSON in
 * onActivityResult and fill the adapter, and the adapter's list supplies the goods codes on
 * submit. The index field tells the one shared time picker which date to fill, and startDate and
 * endDate keep the picked Date values for the order check.
 */
package com.belravex.store.ui.active

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.widget.view._TextView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray

@Deprecated("没有此页面")
class CouponAppendActivity : BaseActivity() {

    /**
     * Built on first submit. In its completion callback it shows the server message, sets
     * RESULT_OK and finishes, so the calling screen gets OK only after the request has run.
     */
    private val saveData by lazy {
        LoadData<Void>(Api.CouponAppend, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@CouponAppendActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
    }

    /**
     * Starts with an empty list that onActivityResult replaces and each row's close button
     * shrinks. Its empty-state hooks give the layout, icon and message shown when there are no
     * goods.
     */
    private val adapter by lazy {
        object : _BaseRecyclerAdapter<StoreGoodsEntity.Item>(R.layout.item_list_goods_select, ArrayList()) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.icon_12)
                holder.getView<TextView>(R.id.tv_message).text = "您还未添加任何商品"
            }

            /**
             * Rows show a close button instead of a check mark, because selection happens in
             * GoodsSelectActivity. Tapping close removes that item, so it drops out of both the
             * submitted codes and the list sent back to the selector.
             */
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: StoreGoodsEntity.Item) {
                holder.getView<View>(R.id.iv_check).visibility = View.GONE
                holder.getView<View>(R.id.iv_close).visibility = View.VISIBLE
                holder.getView<View>(R.id.iv_close).setOnClickListener {
                    _removeItemToUpdate(item)
                }

                holder.getView<ImageView>(R.id.iv_image).let {
                    Glide.with(it).load(item.goodsSalePictureUrl.refererUrl()).into(it)
                }
                holder.getView<TextView>(R.id.tv_name).text =item.goodsNameSale
                holder.getView<TextView>(R.id.tv_price).text = "¥" + item.salePrice

                holder.getView<TextView>(R.id.tv_tax).text = "¥" + item.taxes

                holder.getView<TextView>(R.id.tv_earnings).text = "¥"+item.profit
            }

        }
    }

    /**
     * These keep the picked Date objects for the start/end comparison. The TextViews keep the
     * formatted strings that are actually submitted.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null
    /**
     * Set to 0 before showing the picker for the start field and to 1 for the end field. The
     * picker callback reads it to choose its target.
     */
    private var index = 0

    /**
     * One picker instance serves both date fields. The callback formats the chosen date with the
     * same pattern the server receives and writes the Date and the text to the field picked by
     * index. All six picker columns are on, so seconds can be chosen to match the format.
     */
    private val timePickerDialog by lazy {
        TimePickerBuilder(this) { date, v ->
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date)
            if (index == 0) {
                startDate = date
                findViewById<TextView>(R.id.tv_startDate).text = format
            } else {
                endDate = date
                findViewById<TextView>(R.id.tv_endDate).text = format
            }
        }
                .setType(booleanArrayOf(true, true, true, true, true, true))
                .build()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_next -> {
                // Selecting tab 1 fires onTabSelected, which flips the ViewFlipper forward. This
                // button does not change the page itself.
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.select()
            }
            R.id.tv_help -> {
                DialogUtils.showAlertDialog(this, "发放方式", "选择“线上领取”客户可以直接在相关商品详情页查看领取优惠券；选择“分享发放”微店需分享链接给指定客户，客户方能查看领取优惠券”")
            }
            R.id.tv_submit -> {
                // The checks run in screen order, and each returns at the first gap with its own
                // toast, so the user sees one message per tap.
                val name = findViewById<EditText>(R.id.edit_name).text.toString()
                if (name.isBlank()) {
                    showToast("优惠券名称不能为空")
                    return
                }
                // Maps the chosen radio button to the string the server expects. With nothing
                // checked, the id is none of these, so the else branch asks for a choice.
                val provideType = when (findViewById<RadioGroup>(R.id.radio).checkedRadioButtonId) {
                    R.id.rb_code -> {
                        "EXCHANGE"
                    }
                    R.id.rb_online -> {
                        "ONLINE"
                    }
                    R.id.rb_share -> {
                        "SHARE"
                    }
                    else -> {
                        showToast("请选择发放方式")
                        return
                    }
                }
                val count = findViewById<EditText>(R.id.edit_count).text.toString()
                if (count.isBlank()) {
                    showToast("优惠券数量不能为空")
                    return
                }
                val price = findViewById<EditText>(R.id.edit_price).text.toString()
                if (price.isBlank()) {
                    showToast("请输入优惠金额")
                    return
                }
                val full = findViewById<EditText>(R.id.edit_full).text.toString()
                if (full.isBlank()) {
                    showToast("请输入使用门槛金额")
                    return
                }
                // In this class only the picker callback fills these texts, and it sets the
                // matching Date field at the same time. The non-null assertions below rely on both
                // text checks passing first.
                val startDate = findViewById<TextView>(R.id.tv_startDate).text.toString()
                if (startDate.isBlank()) {
                    showToast("请选择活动开始时间")
                    return
                }
                val endDate = findViewById<TextView>(R.id.tv_endDate).text.toString()
                if (endDate.isBlank()) {
                    showToast("请选择活动结束时间")
                    return
                }
                // Compares epoch milliseconds, so equal start and end times are accepted.
                if (this.startDate!!.time > this.endDate!!.time) {
                    showToast("开始时间不能大于结束时间")
                    return
                }
                val message = findViewById<EditText>(R.id.edit_message).text.toString()
                // With tv_check_1 selected, the claim limit is sent as "-1" and edit_max is
                // ignored. Otherwise edit_max must be filled in.
                val limit = if (findViewById<_TextView>(R.id.tv_check_1).isSelected) {
                    "-1"
                } else {
                    val receiveLimit = findViewById<EditText>(R.id.edit_max).text.toString()
                    if (receiveLimit.isBlank()) {
                        showToast("请输入每人限领张数")
                        return
                    }
                    receiveLimit
                }
                // Without a scope choice, the else branch stops the submit with a toast.
                val type = when (findViewById<RadioGroup>(R.id.radio_goods).checkedRadioButtonId) {
                    R.id.rb_all -> {
                        "ALL_MINA_GOODS"
                    }
                    R.id.rb_goods -> {
                        "GOODS"
                    }
                    else -> {
                        showToast("请选择适用范围")
                        return
                    }
                }

                // Codes are collected from whatever is in the adapter, even when the scope is all
                // goods. An empty list sends an empty JSON array.
                val goodsCodes = JSONArray()
                adapter.listData.forEach {
                    goodsCodes.put(it.goodsCodeSale)
                }
                // The local startDate and endDate here shadow the fields, so the formatted strings
                // from the TextViews are sent, not the Date objects.
                saveData._refreshData(
                        "bonusName" to name,
                        "bonusNumber" to count,
                        "bonusValue" to price,
                        "provideType" to provideType,
                        "receiveLimit" to limit,
                        "remark" to message,
                        "suitResourceList" to goodsCodes,
                        "suitScopeType" to type,
                        "thresholdValue" to full,

                        "useEndTime" to endDate,
                        "useStartTime" to startDate
                )
            }
            // tv_check_1 and tv_check_2 act as one two-way switch through isSelected. After either
            // click, exactly one of them is selected, which the limit check reads.
            R.id.tv_check_1 -> {
                findViewById<_TextView>(R.id.tv_check_1).isSelected = true
                findViewById<_TextView>(R.id.tv_check_2).isSelected = false
            }
            R.id.tv_check_2 -> {
                findViewById<_TextView>(R.id.tv_check_1).isSelected = false
                findViewById<_TextView>(R.id.tv_check_2).isSelected = true
            }
            R.id.tv_append -> {
                // Sends the current list as JSON so the selector can start from it. Request code
                // 22 must match the check in onActivityResult.
                startActivityForResult<GoodsSelectActivity>(22, "data" to Gson().toJson(adapter.listData))
            }
            R.id.tv_startDate -> {
                // Only the start-date branch hides the keyboard before opening the picker.
                _EditTexts.hideInputMethod(this)
                index = 0
                timePickerDialog.show()
            }
            R.id.tv_endDate -> {
                index = 1
                timePickerDialog.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            // Any OK result for code 22 must carry a "data" extra, or the non-null assertions
            // throw. A blank string becomes null before it reaches the adapter.
            val goods: List<StoreGoodsEntity.Item>? = data!!.getStringExtra("data")!!.let {
                if (it.isBlank()) {
                    null
                } else {
                    // The TypeToken keeps the element type, which the generic list type would
                    // otherwise lose at runtime, so Gson builds StoreGoodsEntity.Item objects.
                    Gson().fromJson<List<StoreGoodsEntity.Item>>(it, object : TypeToken<ArrayList<StoreGoodsEntity.Item>?>() {}.type)
                }
            }
            // Replaces the adapter's whole list with the returned selection.
            adapter._setItemToUpdate(goods)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_append)

        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_append).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_startDate).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_endDate).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_check_1).setOnClickListener(this)
        // Runs after the listener is attached, so the click goes through onClick and starts the
        // screen on the unlimited-claim option.
        findViewById<_TextView>(R.id.tv_check_1).performClick()
        findViewById<_TextView>(R.id.tv_check_2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_help).setOnClickListener(this)


        // Shows the per-goods list panel for rb_goods or the all-goods panel for rb_all. Any other
        // id leaves both panels as they are.
        findViewById<RadioGroup>(R.id.radio_goods).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                //按商品
                R.id.rb_goods -> {
                    findViewById<LinearLayout>(R.id.layout_goods).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layout_allGoods).visibility = View.GONE
                }
                //全部商品
                R.id.rb_all -> {
                    findViewById<LinearLayout>(R.id.layout_goods).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layout_allGoods).visibility = View.VISIBLE
                }
            }
        }

        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // The flipper moves one step from its current child rather than to an index. It stays
            // in step with the tabs because selecting a different tab always alternates between
            // positions 0 and 1, and reselecting does not call this method.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        findViewById<ViewFlipper>(R.id.viewFlipper).showPrevious()
                    }
                    1 -> {
                        findViewById<ViewFlipper>(R.id.viewFlipper).showNext()
                    }
                }
            }
        })
        // Attaching the adapter last means the empty state shows until goods come back from the
        // selector.
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter = adapter
    }

}
