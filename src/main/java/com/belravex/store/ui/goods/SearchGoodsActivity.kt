/*
 * Takes a search term and opens the goods or the material result screen, depending on the
 * EXTRA_TYPE mode, while keeping a separate search history for each mode. initData loads the
 * stored history for the mode into searchHistory and the adapter. Each new term updates both,
 * tv_clear empties both and the stored copy, and onStop writes the set back. Tapping a history
 * entry opens the same result screen as typing that term.
 */
package com.belravex.store.ui.goods

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

import java.util.LinkedHashSet
import java.util.TreeSet

import kotlin.math.min

import kotlinx.android.synthetic.main.activity_search_goods.*

import org.jetbrains.anko.startActivity

class SearchGoodsActivity : BaseActivity() {

    // 0: goods search, 1: material search
    private var searchType = 0
    /**
     * Kept sorted and without duplicates. After a reload, the adapter lists the entries in the
     * reverse of this order.
     */
    private val searchHistory = TreeSet<String>()
    private lateinit var adapter: _BaseRecyclerAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_goods)
        searchType = intent?.getIntExtra(Constant.EXTRA_TYPE, 0) ?: 0
        // initView has to come first because initData fills the lateinit adapter that initView
        // creates.
        initView()
        initData()
    }


    private fun initData() {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        // The preference key includes the mode, so goods and material histories are kept apart,
        // for example "history1" for material search. The non-null default stops !! from throwing
        // the first time.
        val history = sp.getStringSet("history$searchType", LinkedHashSet())!!
        // The set returned by getStringSet must not be modified, so its contents are copied into
        // searchHistory.
        searchHistory.addAll(history)
        adapter._setItemToUpdate(searchHistory.toList().reversed())
        if (searchHistory.isEmpty()) {
            layout_history.visibility = View.GONE
        } else {
            layout_history.visibility = View.VISIBLE
        }
    }

    private fun initView() {
        tv_search.setOnClickListener(this)
        tv_clear.setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_theme_tag) {
            override fun getItemCount(): Int {
                // At most 25 history entries are displayed, even if more are stored.
                return min(super.getItemCount(), 25)
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                holder.getView<TextView>(R.id.tv_name).text = item
                holder.rootView.setOnClickListener {
                    when (searchType) {
                        0 -> {
                            // The term is sent both as the title extra and as the data extra.
                            startActivity<GoodsSearchResultActivity>(Intent.EXTRA_TITLE to item, "data" to item)
                        }
                        1 -> {
                            startActivity<MaterialListActivity>("KEY" to "queryObj", "value" to item)
                        }
                    }
                }
            }
        }
        recyclerView.adapter = adapter

        edit_query.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                tv_search.performClick()
            }
            return@setOnEditorActionListener false
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                val search = edit_query.text.toString()
                // Blank input is rejected before any navigation or history change happens.
                if (search.isBlank()) {
                    showToast("请输入搜索内容")
                    return
                }
                when (searchType) {
                    0 -> {
                        startActivity<GoodsSearchResultActivity>(Intent.EXTRA_TITLE to search, "data" to search)
                    }
                    1 -> {
                        startActivity<MaterialListActivity>("KEY" to "queryObj", "value" to search)
                    }
                }
                layout_history.visibility = View.VISIBLE
                // A term already in the set is not added again, nor shown a second time.
                if (searchHistory.add(search)) adapter._addItemToUpdate(0, search)
            }
            R.id.tv_clear -> {
                searchHistory.clear()
                // The empty set is written at once instead of waiting for onStop.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putStringSet("history$searchType", searchHistory)
                        .apply()
                adapter._clearItemToUpdate()
                layout_history.visibility = View.GONE
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Saves the history each time the screen stops, so terms added during this visit are kept.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putStringSet("history$searchType", searchHistory)
                .apply()
    }

}
