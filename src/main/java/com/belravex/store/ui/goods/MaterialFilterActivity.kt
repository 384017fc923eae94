/*
 * Shows brands from a JSON list passed in, grouped under A–Z headers, with a side index and a
 * search that scroll to matches. onCreate parses the "data" extra into the brand list, then
 * initView builds one flat list of header and detail rows. The adapter, side bar and search all
 * index into that same list. The class is marked deprecated.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.belravex.store.R
import com.belravex.store.adapter.PinnedAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.BrandListEntity
import com.belravex.store.entity.other.PinnedFilterItem
import com.belravex.store.utils.emptyToShow
import com.zhusx.core.utils._EditTexts
import kotlinx.android.synthetic.main.activity_material_filter.*

@Deprecated("没有此页面")
class MaterialFilterActivity : BaseActivity() {
    private lateinit var list: List<BrandListEntity.Item>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_filter)
        val data = intent.getStringExtra("data")
        // Missing or blank data makes the value null and the !! throws, so the extra must hold a
        // JSON array of brand items.
        list = (if (!data.isNullOrBlank()) Gson().fromJson<List<BrandListEntity.Item>>(data, `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, BrandListEntity.Item::class.java)) else null)!!
        initView()
    }

    private fun initView() {
        val list_group = ArrayList<PinnedFilterItem>() // 初始化数据
        var cacheLetter:String = ""
        // For names Apple, avon, 3M, Zeta and _x this gives header A, Apple, avon, header #, 3M,
        // header Z, Zeta, then a second header # and _x, because non-letters only share a # header
        // when they are adjacent.
        list.forEachIndexed { index, item ->
            if (item.englishName.isNullOrEmpty()) return@forEachIndexed
            val letter = item.englishName.substring(0, 1).toUpperCase()
            if (cacheLetter!=letter){
                if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(letter)) {
                    list_group.add(PinnedFilterItem(letter, letter, index + 1, 1)) // 分组标题
                    cacheLetter = letter
                } else if (cacheLetter!="#") {
                    list_group.add(PinnedFilterItem("#", "#", index + 1, 1)) // 分组标题
                    cacheLetter = "#"
                }
            }
            // The row's key is the raw first character, so an item under a # header keeps a key
            // such as "3".
            list_group.add(PinnedFilterItem(emptyToShow(item.anotherName,item.goodsBrandName)!!, letter, index + 1, 0)) // 分组详情
        }
        listView.adapter = PinnedAdapter(this, list_group)

        waveSideBar.setOnSelectIndexItemListener {select->
            list_group.forEachIndexed { index, pinnedFilterItem ->
                if (select ==  pinnedFilterItem.key && pinnedFilterItem.type == 1)
                    listView.setSelection(index)
            }
        }
        edit_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                val searchKey = edit_search.text.toString()
                list_group.forEachIndexed { index, pinnedFilterItem ->
                    if (pinnedFilterItem.showContent.toUpperCase().contains(searchKey.toUpperCase())){
                        listView.setSelection(index)
                    }
                }
                _EditTexts.hideInputMethod(this)
            }
            false
        }
    }
}
