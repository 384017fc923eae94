/*
 * Shows the user's collected goods in a pull-to-refresh list and lets them delete the ones they
 * pick. The selected state of the title-bar right view is the edit-mode flag, and bindViewHolder
 * reads it to choose what each row shows. In edit mode each row shows a check mark, and its tap
 * flips the item's isCheck. Outside edit mode, tapping a row opens the goods detail. The tv_check
 * view is a select-all toggle kept in step with the items' isCheck flags, and tv_cancel sends the
 * checked ids to be deleted and then reloads the list.
 */
package com.belravex.store.ui.more

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.user.CollectListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.goods.GoodsDetailForPlatformActivity
import com.belravex.store.utils.refererUrl
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_collect.*
import org.jetbrains.anko.startActivity
import org.json.JSONArray

class CollectActivity : BaseActivity() {

    /**
     * Loads the collected list; its listener is given smartRefreshLayout and adapter together.
     */
    private lateinit var loadData: LoadData<CollectListEntity>
    /**
     * Posts ids to remove; the Void body means only the result message is used.
     */
    private lateinit var deleteData: LoadData<Void>
    private lateinit var adapter: _BaseRecyclerAdapter<CollectListEntity.Collect>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect)

        // initView must run first, because initRequest hands the lateinit adapter to
        // SimpleListRequestListener and reading it unset would throw.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.CollectList, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._setRequestParams()
        // The first load is started through the refresh layout rather than by calling loadData
        // directly.
        smartRefreshLayout.autoRefresh()

        deleteData = LoadData(Api.CollectDelete, this)
        deleteData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {

            override fun __onComplete(
                    request: HttpRequest,
                    result: IHttpResult<Void>
            ) {
                // Only the server message is shown here; the list reload after a delete is the
                // callback given at the refreshDataForExtra call in onClick.
                showToast(result.message)
            }
        })

    }

    private fun initView() {
        tv_titleBar_right.setOnClickListener(this)
        tv_check.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)

        adapter = object : _BaseRecyclerAdapter<CollectListEntity.Collect>(R.layout.item_list_collect) {

            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty

            override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    item: CollectListEntity.Collect
            ) {
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(imageView).load(refererUrl(item.goodsSalePictureUrl)).into(imageView)
                holder.getView<TextView>(R.id.tv_name).text = item.goodsNameSale
                // A missing or zero shop price marks the item as being restocked
                if ((item.shopPrice.toDoubleOrNull() ?: 0.0) == 0.0) {
                    holder.getView<TextView>(R.id.tv_price).text = "补货中"
                } else {
                    // The test reads shopPrice but the shown amount is storePrice; for example,
                    // shopPrice "12.5" with storePrice "10" shows "¥10".
                    holder.getView<TextView>(R.id.tv_price).text = "¥${item.storePrice}"
                }

                // A null, empty or whitespace-only tag hides both tag views.
                if (item.goodsTag.isNullOrBlank()) {

                    holder.getView<TextView>(R.id.tv_tag1).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_tag2).visibility = View.GONE
                } else {
                    (item.goodsTag?.split(",") ?: arrayListOf()).let {

                        when (it.size) {

                            0   -> {

                                holder.getView<TextView>(R.id.tv_tag1).visibility =
                                        View.GONE
                                holder.getView<TextView>(R.id.tv_tag2).visibility =
                                        View.GONE
                            }
                            1   -> {
                                holder.getView<TextView>(R.id.tv_tag1).visibility =
                                        View.VISIBLE
                                holder.getView<TextView>(R.id.tv_tag1).text       =
                                        it[0]
                                holder.getView<TextView>(R.id.tv_tag2).visibility =
                                        View.GONE
                            }
                            else -> {

                                holder.getView<TextView>(R.id.tv_tag1).visibility =
                                        View.VISIBLE
                                holder.getView<TextView>(R.id.tv_tag1).text       =
                                        it[0]
                                holder.getView<TextView>(R.id.tv_tag2).visibility =
                                        View.VISIBLE
                                holder.getView<TextView>(R.id.tv_tag2).text       =
                                        it[1]
                            }
                        }
                    }
                }

                // Edit mode is read at bind time, so toggling it only takes effect on rows after
                // the notifyDataSetChanged in onClick.
                if (tv_titleBar_right.isSelected) {
                    holder.getView<ImageView>(R.id.iv_check).visibility   =
                            View.VISIBLE
                    holder.getView<ImageView>(R.id.iv_check).isSelected   =
                            item.isCheck
                    // The listener flips the captured item's flag and updates only this row's
                    // check view, without notifying the adapter.
                    holder.getView<ImageView>(R.id.iv_check).setOnClickListener {
                        item.isCheck = !item.isCheck



                        // Keep the select-all toggle in step with the items
                        if (item.isCheck) {

                            // Checking an item turns select-all on only once no unchecked item
                            // remains in listData.
                            if (listData.none { !it.isCheck }) {
                                tv_check.isSelected = true
                            }
                        } else {
                            // Unchecking any single item always clears select-all.
                            tv_check.isSelected = false
                        }

                        holder.getView<ImageView>(R.id.iv_check).isSelected =
                                item.isCheck
                    }

                    // Row clicks are cleared in edit mode so tapping a row cannot open the detail
                    // page.
                    holder.rootView.setOnClickListener(null)
                } else {

                    holder.getView<ImageView>(R.id.iv_check).visibility =
                            View.GONE

                    holder.rootView.setOnClickListener {
                        // The goods code is passed as the string id extra to the detail page.
                        startActivity<GoodsDetailForPlatformActivity>(Constant.EXTRA_STRING_ID to item.goodsCodeSale)
                    }
                }
            }
        }

        recyclerView.adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                // isSelected flips, and that state also acts as the edit-mode flag read by
                // bindViewHolder.
                tv_titleBar_right.isSelected = !tv_titleBar_right.isSelected

                if (tv_titleBar_right.isSelected) {
                    tv_titleBar_right.text = "完成"
                    layout_tools.visibility = View.VISIBLE
                } else {
                    tv_titleBar_right.text = "编辑"
                    layout_tools.visibility = View.GONE
                }
                // Leaving edit mode hides the check marks but keeps each isCheck and tv_check as
                // they were, so earlier choices reappear on return.
                adapter.notifyDataSetChanged()
            }
            R.id.tv_check          -> {

                // Select-all flips first, then every item in listData is set to match it, and all
                // rows are rebound.
                tv_check.isSelected = !tv_check.isSelected



                if (tv_check.isSelected) {

                    adapter.listData.forEach {
                        it.isCheck = true
                    }
                    adapter.notifyDataSetChanged()
                } else {

                    adapter.listData.forEach {
                        it.isCheck = false
                    }
                    adapter.notifyDataSetChanged()
                }
            }
            R.id.tv_cancel         -> {
                // Only checked items in the currently loaded listData are sent; an empty selection
                // stops with a prompt.
                val list = adapter.listData.filter { it.isCheck }

                if (list.isEmpty()) {
                    showToast("请选择商品")
                    return
                }

                // The ids go into a JSONArray sent under the key "idList".
                val idList = JSONArray()
                list.forEach {
                    idList.put(it.id)
                }
                // The callback reloads the list through loadData so removed entries disappear.
                deleteData.refreshDataForExtra("idList" to idList) {
                    loadData._refreshData()
                }
            }
        }
    }
}
