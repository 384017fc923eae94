/*
 * Shows training content as tabs: it fetches category entries from the key-value endpoint, puts a
 * fixed entry in front of them and builds a tab pager once they arrive. Page 0 shows grouped
 * categories, each with a nested article list. Every other page shows an article list filtered by
 * its tab's value. Each fragment reads views through view!!, so its requests must run from
 * onViewCreated. ItemFragment must build its adapter before its request, because the list listener
 * takes that adapter.
 */
package com.belravex.store.ui.goods

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.utils.ArgumentAttr
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.goods.TrainListEntity
import com.belravex.store.entity.user.DataEntity
import com.belravex.store.entity.user.MessageListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleRefreshRequestListener
import com.belravex.store.ui.common.WebArticleByIdActivity
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_train_list.*
import kotlinx.android.synthetic.main.fragment_train.view.*

import org.jetbrains.anko.startActivity

class TrainListActivity : BaseActivity()
{

    /**
     * Assigned in initRequest, which runs from onCreate, so it is set before any other use.
     */
    private lateinit var tabData: LoadData<List<DataEntity>>

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_list)
        // The pager and the search listener are only set up after the tab request completes, not
        // here.
        initRequest()
    }


    private fun initRequest()
    {
        // The listener is tied to layout_context and tabData, so loading for the tab request is
        // handled around that layout.
        tabData = LoadData<List<DataEntity>>(Api.KeyToValue, this)
        tabData._setOnLoadingListener(object : LoadingHelper<List<DataEntity>>(layout_context,tabData)
        {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<DataEntity>>)
            {
                // Index 0 holds a fixed entry with an empty value, and the server results follow
                // it. For example, three server categories give four tabs, and tabs 1 to 3 map to
                // result.data[0] to result.data[2].
                val list = ArrayList<DataEntity>()
                list.add(0, DataEntity("精选", null, ""))
                list.addAll(1, result.data)
                initData(list)
            }
        })
        // Asks for the entries whose parent code is contentType.
        tabData._refreshData(
                "parentCode" to "contentType"
        )
    }

    internal fun initData(list: List<DataEntity>)
    {
        // Attached only once the tabs have loaded, so the search box has no listener from this
        // method before then.
        tv_search.setOnClickListener(this)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager)
        {
            override fun getItem(position: Int): Fragment
            {
                // Position 0 is the fixed entry, whose value is empty, so it gets the grouped home
                // page instead of a filtered list.
                return if (position == 0)
                {
                    ItemHomeFragment()
                }
                else
                {
                    (ItemFragment().apply {
                        // The tab's value becomes the categoryCode that ItemFragment sends with
                        // its request.
                        this.code = list[position].value
                    })
                }
            }

            override fun getCount(): Int
            {
                // Includes the fixed first entry, so the count is one more than the server result
                // size.
                return list.size
            }

            override fun getPageTitle(position: Int): CharSequence?
            {
                return list[position].name
            }
        }

        // The tab labels come from getPageTitle, that is, the entry names.
        tabLayout.setupWithViewPager(viewPager)
    }


    override fun onClick(v: View)
    {
        // tv_search is the only view routed to this handler in this class.
        if (v.id== R.id.tv_search)
        {
            startActivity<TrainSearchActivity>()
        }
    }


    //首页
    class ItemHomeFragment : BaseFragment()
    {

        /**
         * Set in initRequest; each completed load replaces adapter, built in initView.
         */
        private lateinit var loadData: LoadData<List<TrainListEntity>>
        private lateinit var adapter: _BaseRecyclerAdapter<TrainListEntity>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
        {
            return inflater.inflate(R.layout.fragment_train, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?)
        {
            super.onViewCreated(view, savedInstanceState)
            initRequest()
        }

        private fun initRequest()
        {
            loadData = LoadData<List<TrainListEntity>>(Api.TrainList, this)
            // view!! is non-null here because initRequest is only called from onViewCreated.
            loadData._setOnLoadingListener(object : SimpleRefreshRequestListener<List<TrainListEntity>>(view!!.smartRefreshLayout, loadData)
            {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<List<TrainListEntity>>)
                {
                    // Each completion builds a new adapter from the whole result rather than
                    // adding to the old one.
                    initView(result.data)
                }


            })
            // This request has no extra parameters.
            loadData._setRequestParams()
            // No request is issued directly here; the first load is started through autoRefresh on
            // the refresh layout that was given to the listener.
            view!!.smartRefreshLayout.autoRefresh()

        }

        internal fun initView(data: List<TrainListEntity>)
        {
            // One row per category, and the empty layout shows when the result list is empty.
            adapter = object : _BaseRecyclerAdapter<TrainListEntity>(R.layout.item_list_train_category, data)
            {
                override fun getEmptyLayoutResource(): Int
                {
                    return R.layout.layout_empty
                }

                override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: TrainListEntity)
                {
                    viewHolder.getView<TextView>(R.id.tv_title).text = item.name
                    viewHolder.getView<View>(R.id.iv_more).apply {
                        setOnClickListener {
                            // The category's name and value open that category's full list.
                            requireActivity().startActivity<TrainMoreActivity>(Intent.EXTRA_TITLE to item.name,Constant.EXTRA_STRING_ID to item.value)
                        }
                    }
                    viewHolder.getView<RecyclerView>(R.id.recyclerView).apply {
                        // A new nested adapter is created on every bind, from that category's item
                        // list.
                        this.adapter = object : _BaseRecyclerAdapter<TrainListEntity.Item>(R.layout.item_list_train, item.list)
                        {
                            override fun bindViewHolder(holder: _ViewHolder, position: Int, article: TrainListEntity.Item)
                            {
                                holder.getView<TextView>(R.id.tv_title).text = article.name
                                holder.getView<ImageView>(R.id.iv_image).apply {
                                    // The URL passes through refererUrl, and the same default
                                    // drawable is used for the placeholder, for load errors and
                                    // for a null URL.
                                    Glide.with(this)
                                        .load(refererUrl(article.coverImageUrl))
                                        .apply(RequestOptions()
                                            .error(R.drawable.ic_train_default)
                                            .placeholder(R.drawable.ic_train_default)
                                            .fallback(R.drawable.ic_train_default))
                                        .into(this)

                                }
                                // Only the title opens the article in this grouped view, whereas
                                // ItemFragment makes the whole row clickable.
                                holder.getView<TextView>(R.id.tv_title).apply {
                                    setOnClickListener {
                                        // The title and the id both come from the tapped item.
                                        requireActivity().startActivity<WebArticleByIdActivity>(Intent.EXTRA_TITLE to article.name,"data" to article.id)
                                    }
                                }
                            }

                        }
                    }
                }

            }
            view!!.recyclerView.adapter = adapter

        }
    }

    //列表
    class ItemFragment : BaseFragment()
    {
        /**
         * Stored through ArgumentAttr with a null default. If the tab value was never set,
         * categoryCode is sent as null.
         */
        var code: String? by ArgumentAttr(null)

        private lateinit var loadData: LoadData<MessageListEntity>
        private lateinit var adapter: _BaseRecyclerAdapter<MessageListEntity.Item>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
        {
            return inflater.inflate(R.layout.fragment_train, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?)
        {
            super.onViewCreated(view, savedInstanceState)
            // The order matters: initRequest passes adapter to the list listener, so calling it
            // before initView would read an uninitialized lateinit property and throw.
            initView()
            initRequest()
        }

        fun initRequest()
        {
            loadData = LoadData<MessageListEntity>(Api.MessageList, this)
            // The adapter is handed to the listener, so results reach the list through the
            // listener rather than through code in this class.
            loadData._setOnLoadingListener(SimpleListRequestListener(view!!.smartRefreshLayout, loadData, adapter))
            // type is always "2" and only the category code changes between tabs.
            loadData._setRequestParams(
                    "type" to "2",
                    "categoryCode" to code
            )
            // As on the home page, the load is started through autoRefresh instead of a direct
            // call.
            view!!.smartRefreshLayout.autoRefresh()

        }

        private fun initView()
        {
            // Created without data; rows arrive later through the list listener that holds this
            // adapter.
            adapter = object : _BaseRecyclerAdapter<MessageListEntity.Item>(R.layout.item_list_train)
            {
                override fun getEmptyLayoutResource(): Int
                {
                    return R.layout.layout_empty
                }

                override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: MessageListEntity.Item)
                {
                    viewHolder.getView<TextView>(R.id.tv_title).text = item.name

                    viewHolder.getView<ImageView>(R.id.iv_image).apply {
                        Glide.with(this)
                                .load(refererUrl(item.coverImageUrl))
                                .apply(RequestOptions()
                                        .error(R.drawable.ic_train_default)
                                        .placeholder(R.drawable.ic_train_default)
                                        .fallback(R.drawable.ic_train_default))
                                .into(this)

                    }

                    // The whole row opens the article, passing its name as the title and its id
                    // under "data".
                    viewHolder.rootView.setOnClickListener {
                        requireActivity().startActivity<WebArticleByIdActivity>(Intent.EXTRA_TITLE to item.name,"data" to item.id)
                    }
                }

            }
            view!!.recyclerView.adapter = adapter

        }
    }

}
