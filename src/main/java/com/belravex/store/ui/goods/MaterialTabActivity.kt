/*
 * Shows materials in a ViewPager with one page per category. initRequest fetches the categories
 * from Api.MaterialCategory. When they arrive, an all-categories entry with an empty value is put
 * in front, and initData builds the pager and the tabs from that list. Each page is an
 * ItemFragment that loads Api.MaterialList for its own category code and waits until the page is
 * first shown before loading. The search button opens SearchGoodsActivity in material mode, and a
 * matching activity result moves the pager to the index it carries.
 */
package com.belravex.store.ui.goods

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.utils.ArgumentAttr
import com.belravex.store.adapter.MaterialAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.goods.MaterialListEntity
import com.belravex.store.entity.goods.NameValueEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleListRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_material_tab.*
import kotlinx.android.synthetic.main.fragment_material.*

import org.jetbrains.anko.startActivity

class MaterialTabActivity : BaseActivity() {

    private lateinit var tabData: LoadData<List<NameValueEntity>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_tab)
        initRequest()
    }

    private fun initRequest() {
        tabData = LoadData(Api.MaterialCategory, this)
        tabData._setOnLoadingListener(object : LoadingHelper<List<NameValueEntity>>(layout_context, tabData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<NameValueEntity>>) {
                // For example, if two categories are returned, data holds three entries and the
                // pager gets three tabs, and the first tab has an empty code.
                val data = mutableListOf<NameValueEntity>()
                // leading tab that shows every category
                data.add(NameValueEntity("全部", ""))
                data.addAll(result.data)
                initData(data)
            }
        })
        tabData._refreshData()
    }

    class ItemFragment : BaseFragment() {

        private lateinit var adapter: _BaseRecyclerAdapter<MaterialListEntity.Item>
        private lateinit var loadData: LoadData<MaterialListEntity>
        /**
         * getItem sets code before the fragment is attached, and the arguments keep it when the
         * fragment is restored. An empty code is the leading all-categories tab.
         */
        var code: String by ArgumentAttr("")

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_material, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            initRequest()
        }

        private fun initView() {
            // The cast needs the host to be a BaseActivity, which MaterialTabActivity is.
            adapter = MaterialAdapter(requireActivity() as BaseActivity)
            adapter._setEmptyLayout(R.layout.layout_empty)
            recyclerView.adapter = adapter
        }

        private fun initRequest() {
            loadData = LoadData(Api.MaterialList, this)
            loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
            // This only stores the type parameter and sends no request. A page's first load starts
            // from __onFragmentFirstVisible.
            loadData._setRequestParams("type" to code)
        }

        fun refreshData(name: String) {
            // type is sent again with the search text so the query stays tied to this page's
            // category. For the leading tab it is the empty code.
            loadData._refreshData("queryObj" to name, "type" to code)
        }

        override fun __onFragmentFirstVisible() {
            smartRefreshLayout.autoRefresh()
        }


    }

    private fun initData(data: List<NameValueEntity>) {
        // The search button is wired only here, so it does nothing until the category request has
        // completed.
        tv_search.setOnClickListener(this)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                val fragment = ItemFragment()
                // FragmentPagerAdapter calls getItem only when the fragment manager does not
                // already hold that page's fragment, so code is set once for each fragment
                // created.
                fragment.code = data[position].value
                return fragment
            }

            override fun getCount(): Int {
                return data.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return data[position].name
            }
        }
        // The tabs take their titles from getPageTitle, which returns the category names.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                // Passing 1 under Constant.EXTRA_TYPE opens SearchGoodsActivity in material search mode.
                startActivity<SearchGoodsActivity>(Constant.EXTRA_TYPE to 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 22 && resultCode == RESULT_OK) {
            // If the data intent or the index extra is missing, the pager falls back to index 0,
            // the all-categories tab.
            viewPager.currentItem = data?.getIntExtra(Constant.EXTRA_INDEX, 0) ?: 0
        }
    }


}
