/*
 * Screen for bulk listing and delisting goods: the user walks a three-level category tree, can
 * narrow the choice by trade type and brand, and then hands the chosen sets to ShelfMarkupDialog.
 * Only the category tree loads on open. Picking a second-level category fetches the brand and
 * trade lists, and toggling a third-level or trade entry fetches them again with the current
 * filters. The selection state lives in the activity fields, which every adapter reads when
 * binding and writes when clicked. An empty selection set means "everything listed" when the up
 * and down actions build their sets.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.ShelfBrandEntity
import com.belravex.store.entity.goods.ShelfCategoryEntity
import com.belravex.store.entity.goods.ShelfTradeEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.widget.dialog.ShelfMarkupDialog
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_akey_store.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity
import org.json.JSONArray

/**
 * 一键上下架
 */
@Deprecated("没有此页面")
class AKeyStoreActivity : BaseActivity() {
    /**
     * The three category levels are single lists fed top down: clicking a parent item loads its
     * children into the next adapter.
     */
    lateinit var firstLevelAdapter: _BaseRecyclerAdapter<ShelfCategoryEntity>
    lateinit var secondLevelAdapter: _BaseRecyclerAdapter<ShelfCategoryEntity.Children>
    lateinit var thirdLevelAdapter: _BaseRecyclerAdapter<ShelfCategoryEntity.ChildrenX>
    /**
     * adapterMode lists trade types and adapterLogo lists brands. Both start from an empty
     * ArrayList and supply an empty-state layout, which stays until a second-level category is
     * chosen.
     */
    lateinit var adapterMode: _BaseRecyclerAdapter<ShelfTradeEntity>
    lateinit var adapterLogo: _BaseRecyclerAdapter<ShelfBrandEntity>

    /**
     * categoryData fills the tree once. brandData and tradeData are refreshed with category
     * filters. shelfData's completion handler does nothing.
     */
    private lateinit var categoryData: LoadData<List<ShelfCategoryEntity>>
    private lateinit var shelfData: LoadData<Void>
    lateinit var brandData: LoadData<List<ShelfBrandEntity>>
    lateinit var tradeData: LoadData<List<ShelfTradeEntity>>

    lateinit var dialog: ShelfMarkupDialog

    /**
     * The first two levels allow only one pick each, matched with ==. Clicking the current pick
     * again is ignored.
     */
    var selectedFirstLevel: ShelfCategoryEntity? = null
    var selectedSecondLevel: ShelfCategoryEntity.Children? = null
    /**
     * These are multi-selection sets that depend on the entities' equals and hashCode. An empty
     * set is treated as "all entries" by the request and submit code below.
     */
    val selectedThirdLevels = HashSet<ShelfCategoryEntity.ChildrenX>()
    val trade = HashSet<ShelfTradeEntity>()
    val logo = HashSet<ShelfBrandEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_akey_store)

        // The views and adapters must exist before the requests start, because the category
        // completion handler writes into firstLevelAdapter.
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Nothing in this file triggers shelfData, and its completion handler is empty.
        shelfData = LoadData(Api.ShelfUpDown, this)
        shelfData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@AKeyStoreActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {

            }
        })
        brandData = LoadData(Api.ShelfForGoodsBrand, this)
        brandData._setOnLoadingListener(object : SimpleProgressRequestListener<List<ShelfBrandEntity>>(this@AKeyStoreActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<ShelfBrandEntity>>) {
                // The old brand picks are dropped before the new list is shown, so the set only
                // ever holds entries from the current list.
                logo.clear()
                adapterLogo._setItemToUpdate(result.data)
            }
        })
        tradeData = LoadData(Api.ShelfForGoodsTrade, this)
        tradeData._setOnLoadingListener(object : SimpleProgressRequestListener<List<ShelfTradeEntity>>(this@AKeyStoreActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<ShelfTradeEntity>>) {
                // The trade picks are reset the same way, so every tradeData response wipes the
                // trade selection.
                trade.clear()
                adapterMode._setItemToUpdate(result.data)
            }
        })

        categoryData = LoadData(Api.ShelfCategory, this)
        // The category request drives the page's loading state through layout_context.
        categoryData._setOnLoadingListener(object : LoadingHelper<List<ShelfCategoryEntity>>(layout_context, categoryData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<ShelfCategoryEntity>>) {
                // Only the first-level list is replaced. The second and third levels stay as they
                // are until a first-level item is clicked.
                firstLevelAdapter._setItemToUpdate(result.data)
            }
        })
        // This is the only request made on open. Brand and trade lists wait for a second-level
        // click.
        categoryData._refreshData()
    }

    private fun initView() {
        // A single dialog instance is shared by the up and down actions and gets new data through
        // setData each time.
        dialog = ShelfMarkupDialog(this)

        // These clicks are dispatched by id in onClick below.
        tv_history.setOnClickListener(this)
        tv_up.setOnClickListener(this)
        tv_down.setOnClickListener(this)

        firstLevelAdapter = object : _BaseRecyclerAdapter<ShelfCategoryEntity>(R.layout.item_grid_select) {
            override fun bindViewHolder(helper: _ViewHolder, position: Int, item: ShelfCategoryEntity) {
                helper.getView<TextView>(R.id.tv_name).text = item.name
                helper.getView<TextView>(R.id.tv_name).isSelected = selectedFirstLevel == item

                helper.getView<TextView>(R.id.tv_name).setOnClickListener {
                    // Re-clicking the selected entry returns early, so the lower levels and their
                    // selections are kept.
                    if (selectedFirstLevel == item) {
                        return@setOnClickListener
                    }
                    selectedFirstLevel = item
                    // Clearing the second level makes tv_up and tv_down show the toast until a new
                    // second-level item is picked. selectedThirdLevels is not cleared here; the
                    // second-level click clears it.
                    selectedSecondLevel = null

                    layout_2.visibility = View.VISIBLE
                    layout_3.visibility = View.GONE

                    // The trade and brand lists belonged to the previous category, so both lists
                    // and their selection sets are emptied.
                    adapterMode._clearItemToUpdate()
                    trade.clear()
                    adapterLogo._clearItemToUpdate()
                    logo.clear()

                    secondLevelAdapter._setItemToUpdate(item.children)
                    // Rebinds every first-level row so that only the new pick shows as selected.
                    notifyDataSetChanged()
                }
            }
        }
        secondLevelAdapter = object : _BaseRecyclerAdapter<ShelfCategoryEntity.Children>(R.layout.item_grid_select) {
            override fun bindViewHolder(helper: _ViewHolder, position: Int, item: ShelfCategoryEntity.Children) {
                helper.getView<TextView>(R.id.tv_name).text = item.name
                helper.getView<TextView>(R.id.tv_name).isSelected = selectedSecondLevel == item

                helper.getView<TextView>(R.id.tv_name).setOnClickListener {
                    if (selectedSecondLevel == item) {
                        return@setOnClickListener
                    }

                    // Both lists are fetched with the second-level id alone, with no third-level
                    // or trade filter. Their completion handlers clear the trade and brand picks.
                    brandData._refreshData("twoTypeId" to item.id)
                    tradeData._refreshData("twoTypeId" to item.id)

                    selectedSecondLevel = item
                    layout_3.visibility = View.VISIBLE

                    // The third-level picks referred to the previous parent's children, so they
                    // are dropped before the new children are shown.
                    selectedThirdLevels.clear()
                    thirdLevelAdapter._setItemToUpdate(item.children)
                    notifyDataSetChanged()
                }
            }
        }
        thirdLevelAdapter = object : _BaseRecyclerAdapter<ShelfCategoryEntity.ChildrenX>(R.layout.item_grid_select) {
            override fun bindViewHolder(helper: _ViewHolder, position: Int, item: ShelfCategoryEntity.ChildrenX) {
                val tv = helper.getView<TextView>(R.id.tv_name)

                tv.text = item.name
                tv.isSelected = selectedThirdLevels.contains(item)

                tv.setOnClickListener {
                    // The toggle updates the tapped view directly instead of rebinding the
                    // adapter.
                    if (selectedThirdLevels.contains(item)) {
                        selectedThirdLevels.remove(item)
                        tv.isSelected = false
                    } else {
                        selectedThirdLevels.add(item)
                        tv.isSelected = true
                    }

                    // This resolves the category filter. With no third-level pick it uses every
                    // child of the current second level. For example, with children ids 1, 2 and 3
                    // and nothing picked it sends [1,2,3]; with only 2 picked it sends [2]. Order
                    // follows HashSet iteration.
                    val thirdLevels = HashSet<ShelfCategoryEntity.ChildrenX>()
                    if (selectedThirdLevels.isEmpty()) {
                        thirdLevels.addAll(selectedSecondLevel!!.children)
                    } else {
                        thirdLevels.addAll(selectedThirdLevels)
                    }
                    val thirdLevelIds = JSONArray()
                    thirdLevels.forEach { a ->
                        thirdLevelIds.put(a.id)
                    }

                    // This local set shadows the field. With no trade picked it sends the code of
                    // every trade in adapterMode.
                    val trade = HashSet<ShelfTradeEntity>()
                    if (this@AKeyStoreActivity.trade.isEmpty()) {
                        trade.addAll(adapterMode.listData)
                    } else {
                        trade.addAll(this@AKeyStoreActivity.trade)
                    }
                    val tradeArray = JSONArray()
                    trade.forEach { a ->
                        tradeArray.put(a.code)
                    }

                    // Brands are filtered by categories and trades, while the trade list is
                    // filtered by categories only. The tradeData response then clears the trade
                    // picks, so changing third levels resets both trade and brand selections.
                    brandData._refreshData("twoTypeId" to selectedSecondLevel?.id, "threeTypeIds" to thirdLevelIds, "tradeTypes" to tradeArray)
                    tradeData._refreshData("twoTypeId" to selectedSecondLevel?.id, "threeTypeIds" to thirdLevelIds)
                }
            }
        }

        adapterMode = object : _BaseRecyclerAdapter<ShelfTradeEntity>(R.layout.item_grid_select, items = ArrayList()) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_text
            }

            override fun onBindEmptyViewHolder(helper: _ViewHolder) {
                helper.getView<TextView>(R.id.tv_name).text = "请选择商品分类"
                helper.getView<TextView>(R.id.tv_name).setTextColorResource(R.color.font_gray)
            }

            override fun bindViewHolder(helper: _ViewHolder, position: Int, item: ShelfTradeEntity) {
                val tv = helper.getView<TextView>(R.id.tv_name)

                tv.text = item.name
                // A trade shows as selected only while it is in the trade field.
                tv.isSelected = trade.contains(item)

                tv.setOnClickListener {
                    if (trade.contains(item)) {
                        trade.remove(item)
                        tv.isSelected = false
                    } else {
                        trade.add(item)
                        tv.isSelected = true
                    }

                    // This repeats the third-level fallback from the handler above so the brand
                    // request uses the same category ids.
                    val thirdLevels = HashSet<ShelfCategoryEntity.ChildrenX>()
                    if (selectedThirdLevels.isEmpty()) {
                        thirdLevels.addAll(selectedSecondLevel!!.children)
                    } else {
                        thirdLevels.addAll(selectedThirdLevels)
                    }
                    val thirdLevelIds = JSONArray()
                    thirdLevels.forEach { a ->
                        thirdLevelIds.put(a.id)
                    }

                    val trade = HashSet<ShelfTradeEntity>()
                    if (this@AKeyStoreActivity.trade.isEmpty()) {
                        trade.addAll(adapterMode.listData)
                    } else {
                        trade.addAll(this@AKeyStoreActivity.trade)
                    }
                    val tradeArray = JSONArray()
                    trade.forEach { a ->
                        tradeArray.put(a.code)
                    }
                    // Only brands are re-fetched. The trade list and its picks stay, and the brand
                    // picks are cleared when the response arrives.
                    brandData._refreshData("twoTypeId" to selectedSecondLevel?.id, "threeTypeIds" to thirdLevelIds, "tradeTypes" to tradeArray)
                }
            }
        }

        adapterLogo = object : _BaseRecyclerAdapter<ShelfBrandEntity>(R.layout.item_grid_select, items = ArrayList()) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_text
            }

            override fun onBindEmptyViewHolder(helper: _ViewHolder) {
                helper.getView<TextView>(R.id.tv_name).text = "请选择商品分类"
                helper.getView<TextView>(R.id.tv_name).setTextColorResource(R.color.font_gray)
            }

            override fun bindViewHolder(helper: _ViewHolder, position: Int, item: ShelfBrandEntity) {
                val tv = helper.getView<TextView>(R.id.tv_name)

                tv.text = item.goodsBrandName
                tv.isSelected = logo.contains(item)

                // Brand toggles only change the logo set. No request follows, because brands
                // filter nothing else on this screen.
                tv.setOnClickListener {
                    if (logo.contains(item)) {
                        logo.remove(item)
                        tv.isSelected = false
                    } else {
                        logo.add(item)
                        tv.isSelected = true
                    }
                }
            }
        }

        // Each RecyclerView gets its adapter here. Click handlers are attached inside
        // bindViewHolder, so they are rebound whenever a row is reused.
        recyclerView1.adapter = firstLevelAdapter
        recyclerView2.adapter = secondLevelAdapter
        recyclerView3.adapter = thirdLevelAdapter
        recyclerViewMode.adapter = adapterMode
        recyclerViewLogo.adapter = adapterLogo
    }

    /**
     * Handles the three action views registered in initView.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_down -> {
                // This guard is required because the confirm handler below dereferences selectedSecondLevel
                // with !! for the category fallback.
                if (selectedSecondLevel == null) {
                    showToast("请选择分类")
                    return
                }
                alert {
                    message = "确认全部下架么？"
                    positiveButton(android.R.string.ok) {
                        // The category fallback here matches the adapters: no third-level pick
                        // means all children of selectedSecondLevel.
                        val thirdLevels = HashSet<ShelfCategoryEntity.ChildrenX>()
                        if (selectedThirdLevels.isEmpty()) {
                            thirdLevels.addAll(selectedSecondLevel!!.children)
                        } else {
                            thirdLevels.addAll(selectedThirdLevels)
                        }

                        val trade = HashSet<ShelfTradeEntity>()
                        // The trade fallback collects every listed trade, with duplicates removed
                        // by the HashSet.
                        if (this@AKeyStoreActivity.trade.isEmpty()) {
                            trade.addAll(adapterMode.listData.toHashSet())
                        } else {
                            trade.addAll(this@AKeyStoreActivity.trade)
                        }

                        val logo = HashSet<ShelfBrandEntity>()
                        // The all flag is "1" when no brand is picked, since every listed brand is
                        // sent. It is also "1" when the pick count equals adapterLogo.itemCount.
                        // For example, picking 5 of 5 listed brands gives "1", and picking 3 of 5
                        // gives "0".
                        var all = "0"
                        if (this@AKeyStoreActivity.logo.isEmpty()) {
                            logo.addAll(adapterLogo.listData.toHashSet())
                            all = "1"
                        } else {
                            if (adapterLogo.itemCount == this@AKeyStoreActivity.logo.size) {
                                all = "1"
                            }
                            logo.addAll(this@AKeyStoreActivity.logo)
                        }
                        // "2" marks the delist action. Delisting runs through downShelf right
                        // after the confirm alert, without showing the dialog.
                        dialog.setData("2", thirdLevels, trade, logo, all)
                        dialog.downShelf()
                    }
                    negativeButton(android.R.string.cancel) {

                    }
                }.show()
            }

            R.id.tv_history -> {
                // Opens the history screen; it needs no selection.
                startActivity<AKeyStoreHistoryActivity>()
            }
            R.id.tv_up -> {
                // The same guard as tv_down, because selectedSecondLevel!! below relies on it.
                if (selectedSecondLevel == null) {
                    showToast("请选择分类")
                    return
                }
                // This builds the same category, trade and brand sets as the delist path, reading
                // the fields through this, which is the activity here.
                val thirdLevels = HashSet<ShelfCategoryEntity.ChildrenX>()
                if (selectedThirdLevels.isEmpty()) {
                    thirdLevels.addAll(selectedSecondLevel!!.children)
                } else {
                    thirdLevels.addAll(selectedThirdLevels)
                }

                val trade = HashSet<ShelfTradeEntity>()
                if (this.trade.isEmpty()) {
                    trade.addAll(adapterMode.listData.toHashSet())
                } else {
                    trade.addAll(this.trade)
                }

                val logo = HashSet<ShelfBrandEntity>()
                var all = "0"
                if (this.logo.isEmpty()) {
                    logo.addAll(adapterLogo.listData.toHashSet())
                    all = "1"
                } else {
                    if (adapterLogo.itemCount == this.logo.size) {
                        all = "1"
                    }
                    logo.addAll(this.logo)
                }
                // "1" marks the list action. No confirm alert is shown; the dialog itself is shown
                // with the prepared sets.
                dialog.setData("1", thirdLevels, trade, logo, all)
                dialog.show()
            }
        }
    }

}
