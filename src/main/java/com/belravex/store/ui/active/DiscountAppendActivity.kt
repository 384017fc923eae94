/*
 * Collects a threshold-and-reduce discount campaign on one screen and posts it through the save
 * request. The user fills in a name, a threshold and a reduce amount, picks start and end times
 * from one shared time picker, chooses either all goods or a hand-picked list, and submits. The
 * picked list lives only in the recycler adapter. It is sent as JSON to the goods-selection screen
 * under request code 22 and replaced wholesale by the JSON that screen returns. onCreate runs
 * initView before initRequest, which sets every lateinit field before any click can read it.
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
import com.bigkoo.pickerview.view.TimePickerView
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
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._EditTexts

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray
import org.json.JSONObject

/**
 *  享受折扣
 */

@Deprecated("没有此页面")
class DiscountAppendActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the chosen goods; its listData is both what is handed to the selection screen and the
     * source of goods codes on submit.
     */
    private lateinit var  adapter: _BaseRecyclerAdapter<StoreGoodsEntity.Item>
    /**
     * Shared by the single time picker: 0 routes the chosen time to the start field and 1 to the
     * end field; onClick sets it just before showing the picker.
     */
    private var index = 0 //起始或结束 点击
    private lateinit var timePickerDialog: TimePickerView
    private lateinit var saveData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_append)
        initView()
        initRequest()
    }

    /**
     * On completion the listener shows the server message, returns RESULT_OK to the caller and
     * finishes, so the caller can react to the new campaign.
     */
    private fun initRequest() {
        saveData = LoadData(Api.DiscountSave,this)
        saveData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        // One picker serves both date fields; the callback reads index when a time is chosen, so
        // the field tapped last receives the text. The six true flags turn on the year, month,
        // day, hour, minute and second columns, matching the pattern whose text is later sent
        // unchanged as startTime and endTime.
        timePickerDialog = TimePickerBuilder(this) { date, v ->
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date)
            if (index == 0) {
                findViewById<TextView>(R.id.tv_startDate).text = format
            } else {
                findViewById<TextView>(R.id.tv_endDate).text = format
            }
        }.setType(booleanArrayOf(true, true, true, true, true, true)).build()
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_startDate).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_endDate).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_append).setOnClickListener(this)

        //绑定
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Tab position moves the flipper one page forward or back from the page currently
            // shown, not to a fixed child index.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        (findViewById<ViewFlipper>(R.id.viewFlipper)).showNext()
                    }
                    1 -> {
                        (findViewById<ViewFlipper>(R.id.viewFlipper)).showPrevious()
                    }
                }
            }
        })

        // Only toggles which section is visible; submit reads the checked id again to choose
        // suitableType.
        findViewById<RadioGroup>(R.id.radio).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_all -> {
                    findViewById<LinearLayout>(R.id.layout_allGoods).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layout_goods).visibility = View.GONE
                }
                R.id.rb_goods -> {
                    findViewById<LinearLayout>(R.id.layout_allGoods).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layout_goods).visibility = View.VISIBLE
                }
            }
        }

        // Starts empty, so the empty layout with its placeholder image and message shows until
        // goods come back from the selection screen.
        adapter = object : _BaseRecyclerAdapter<StoreGoodsEntity.Item>(R.layout.item_list_goods_select, ArrayList<StoreGoodsEntity.Item>()) {
            override fun getEmptyLayoutResource() = R.layout.layout_empty

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.icon_12)
                holder.getView<TextView>(R.id.tv_message).text = "您还未添加任何商品"
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: StoreGoodsEntity.Item) {
                // Rows reuse the selection-list layout, so the check mark is hidden and the close
                // button is shown; close removes that item, which then is neither submitted nor
                // passed back to the selection screen.
                holder.getView<View>(R.id.iv_check).visibility = View.GONE
                holder.getView<View>(R.id.iv_close).visibility = View.VISIBLE
                holder.getView<View>(R.id.iv_close).setOnClickListener {
                    _removeItemToUpdate(item)
                }
                holder.getView<ImageView>(R.id.iv_image).run {
                    Glide
                            .with(this)
                            .load(item.goodsSalePictureUrl.refererUrl())
                            .into(this)
                }
                holder.getView<TextView>(R.id.tv_name).text = item.goodsNameSale
                // Whatever the item holds is appended to ¥ as is; a salePrice of 12.5 shows as
                // ¥12.5.
                holder.getView<TextView>(R.id.tv_price).text = "¥" + item.salePrice
                holder.getView<TextView>(R.id.tv_tax).text = "¥" + item.taxes
                holder.getView<TextView>(R.id.tv_earnings).text = "¥" + item.profit
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_next -> {
                val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
                // Selecting the second tab fires onTabSelected, which flips the page; if that tab
                // is already selected, only onTabReselected runs, and it does nothing.
                tabLayout.getTabAt(1)?.select()
            }
            // Checks stop at the first blank value with a toast, in the order name, threshold,
            // reduce, scope, start, end; nothing is sent until all pass, and values go out as the
            // typed text.
            R.id.tv_submit -> {
                val name = findViewById<EditText>(R.id.edit_name).text.toString()
                if (name.isBlank()) {
                    showToast("请输入活动名称")
                    return
                }
                val full = findViewById<EditText>(R.id.edit_full).text.toString()
                if (full.isBlank()) {
                    showToast("请输入优惠值")
                    return
                }
                val discount = findViewById<EditText>(R.id.edit_discount).text.toString()
                if (discount.isBlank()) {
                    showToast("请输入优惠值")
                    return
                }

                // Pairs the reduce amount from edit_discount with the threshold from edit_full;
                // typing 100 and 20 gives {"reduce":"20","threshold":"100"}.
                val activityRuleDTO = JSONObject()
                activityRuleDTO.put("reduce",discount) //减
                activityRuleDTO.put("threshold",full) //多少钱

                //1. 全部商品
                //2、自定义商品
                var suitableType = ""
                // With no button checked the id is -1, which falls to else and blocks the submit.
                when (findViewById<RadioGroup>(R.id.radio).checkedRadioButtonId) {
                    R.id.rb_all -> {
                        suitableType = "ALL_MINA_GOODS"
                    }
                    R.id.rb_goods -> {
                        suitableType = "GOODS"
                    }
                    else -> {
                        showToast("请选择适用商品")
                        return
                    }
                }

                val start = findViewById<TextView>(R.id.tv_startDate).text.toString()
                if (start.isBlank()) {
                    showToast("请选择活动开始时间")
                    return
                }
                val end = findViewById<TextView>(R.id.tv_endDate).text.toString()
                if (end.isBlank()) {
                    showToast("请选择活动结束时间")
                    return
                }

                // Collects the goodsCodeSale of every listed item in display order, whichever
                // scope is checked; with no items an empty array is sent.
                val suitSourceList = JSONArray()
                adapter.listData.forEach {
                    suitSourceList.put(it.goodsCodeSale)
                }

                // The pairs become request parameters; the result is handled by the listener set
                // in initRequest.
                saveData._refreshData(
                        "activityName" to name,
                        "startTime" to start,
                        "endTime" to end,
                        "suitSourceList" to suitSourceList,
                        "suitableType" to suitableType,
                        "activityRuleDTO" to activityRuleDTO
                )
            }
            R.id.tv_startDate -> {
                // Hides the keyboard so it does not sit over the picker.
                _EditTexts.hideInputMethod(this)
                // Must be set before show so the picker callback writes to the start field.
                index = 0
                timePickerDialog.show()
            }
            R.id.tv_endDate -> {
                _EditTexts.hideInputMethod(this)
                index = 1
                timePickerDialog.show()
            }
            R.id.tv_append -> {
                // The current list goes out as JSON so the selection screen starts from it; its
                // answer arrives in onActivityResult under code 22.
                startActivityForResult<GoodsSelectActivity>(22,
                        "data" to Gson().toJson(adapter.listData)
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                22 -> {
                    // Replaces the adapter contents with the returned list; a blank extra becomes
                    // null through the let, and that null is what the adapter receives.
                    adapter._setItemToUpdate(
                            data?.getStringExtra("data")!!.let {
                                if (it.isNullOrBlank()) return@let null
                                Gson().fromJson<ArrayList<StoreGoodsEntity.Item>>(it, object : TypeToken<ArrayList<StoreGoodsEntity.Item>>() {}.type)
                            }
                    )
                }
            }
        }
    }
}
