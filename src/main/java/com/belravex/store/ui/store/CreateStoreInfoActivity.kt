/*
 * Shows a store's photo lists in three image grids, lets the user add or remove photos, and
 * submits the lists. On creation the screen loads the store record, and its status decides whether
 * the grids only display images or allow editing. In the editable case, tapping a grid's add tile
 * records that grid in currentIndex and opens photo selection. The chosen files are uploaded, and
 * the first returned URL is inserted at the head of the grid that asked. Submit checks that each
 * grid has at least one real image, sends all three lists with the record id, and closes with
 * RESULT_OK.
 */
package com.belravex.store.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.CreateStoreInfoEntity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.PhotoViewActivity
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._RecyclerView

import org.jetbrains.anko.startActivity
import org.json.JSONArray

@Deprecated(message = "没有此页面")
class CreateStoreInfoActivity : BaseActivity() {
    private lateinit var createStoreData: LoadData<CreateStoreInfoEntity>
    private lateinit var submitData: LoadData<Void>
    private lateinit var uploadData: LoadData<MutableList<UploadEntity>>

    /**
     * Set only in initData, so it holds the record loaded from Api.CreateStoreInfo, and submit
     * reads its id from here.
     */
    private lateinit var data: CreateStoreInfoEntity
    /**
     * All three are lateinit and assigned in initData, so they exist only after the first load
     * completes.
     */
    internal lateinit var adapter1: _BaseRecyclerAdapter<String>
    internal lateinit var adapter2: _BaseRecyclerAdapter<String>
    internal lateinit var adapter3: _BaseRecyclerAdapter<String>

    /**
     * The grid (1 to 3) whose add tile was tapped last, set before selectPhoto opens.
     */
    internal var currentIndex: Int = 0
    /**
     * A copy of currentIndex taken when photos come back, so the finished upload lands in the grid
     * that started it.
     */
    internal var uploadIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_create_info)

        initView()
        initRequest()
    }

    private fun initRequest() {
        createStoreData = LoadData<CreateStoreInfoEntity>(Api.CreateStoreInfo, this)
        // The loading helper is bound to the scroll container, and on success the record is handed
        // to initData, which builds the grids.
        createStoreData._setOnLoadingListener(object : LoadingHelper<CreateStoreInfoEntity>(findViewById<NestedScrollView>(R.id.layout_context), createStoreData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CreateStoreInfoEntity>) {
                initData(result.data!!)
            }
        })
        createStoreData._refreshData()

        submitData = LoadData<Void>(Api.AddCreateStoreInfo, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        // An upload returns a list of entities, but only the first one's url is used per
        // completion.
        uploadData = LoadData<MutableList<UploadEntity>>(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<MutableList<UploadEntity>>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<MutableList<UploadEntity>>) {
                // uploadIndex tells which of the three image grids the upload belongs to
                when (uploadIndex) {
                    // A value outside 1 to 3, such as the initial 0, matches no branch, so the
                    // result is dropped.
                    1 -> {
                        // Inserting at 0 puts the new image first and pushes the null add tile
                        // toward the end of the list.
                        adapter1._addItemToUpdate(0, result.data!!.firstOrNull()?.url)
                    }
                    2 -> {
                        adapter2._addItemToUpdate(0, result.data!!.firstOrNull()?.url)
                    }
                    3 -> {
                        adapter3._addItemToUpdate(0, result.data!!.firstOrNull()?.url)
                    }
                }
            }
        })
    }

    internal fun initData(data: CreateStoreInfoEntity) {
        this.data = data

        // A null status becomes "" and falls to the editable branch.
        when (data.status ?: "") {
            "10", "15" -> {
                // For statuses "10" and "15" the hints and the submit button are hidden, and plain
                // image adapters are built straight from the record's lists, with no add tile and
                // no delete.
                findViewById<TextView>(R.id.tv_desc1).visibility = View.GONE
                findViewById<TextView>(R.id.tv_desc2).visibility = View.GONE
                findViewById<TextView>(R.id.tv_desc3).visibility = View.GONE
                findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
                adapter1 = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_img, data.chestSiteImageList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                        val image = holder.getView<ImageView>(R.id.iv_image)
                        Glide.with(image).load(item.refererUrl()).into(image)
                    }
                }
                adapter2 = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_img, data.chestImageList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                        val image = holder.getView<ImageView>(R.id.iv_image)
                        Glide.with(image).load(item.refererUrl()).into(image)
                    }
                }
                adapter3 = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_img, data.authImageList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                        val image = holder.getView<ImageView>(R.id.iv_image)
                        Glide.with(image).load(item.refererUrl()).into(image)
                    }
                }
            }
            else -> {
                adapter1 = createAdapter(1)
                adapter2 = createAdapter(2)
                adapter3 = createAdapter(3)
            }
        }
        // Both branches assign all three adapters first, so these calls always get an initialised
        // adapter.
        findViewById<_RecyclerView>(R.id.recyclerView1).setAdapter(adapter1)
        findViewById<_RecyclerView>(R.id.recyclerView2).setAdapter(adapter2)
        findViewById<_RecyclerView>(R.id.recyclerView3).setAdapter(adapter3)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_submit -> {
                // filterNotNull drops the add tile, so a grid holding only the placeholder counts
                // as empty.
                val siteImages = adapter1.getListData().filterNotNull()
                if (siteImages.isEmpty()) {
                    showToast("请上传 店内成列柜位置照")
                    return
                }
                val chestImages = adapter2.getListData().filterNotNull()
                if (chestImages.isEmpty()) {
                    showToast("请上传 成列柜照片")
                    return
                }
                val authImages = adapter3.getListData().filterNotNull()
                if (authImages.isEmpty()) {
                    showToast("请上传 门店授权牌照片")
                    return
                }
                // Each list is copied into a JSONArray so it goes out as an array parameter rather
                // than a string.
                val siteImageList = JSONArray()
                siteImages.forEach { siteImageList.put(it) }
                val chestImageList = JSONArray()
                chestImages.forEach { chestImageList.put(it) }
                val authImageList = JSONArray()
                authImages.forEach { authImageList.put(it) }
                // Checks run in grid order and stop at the first empty grid, so at most one toast
                // is shown per tap.
                submitData._refreshData("chestSiteImageList" to siteImageList, "chestImageList" to chestImageList, "authImageList" to authImageList, "id" to data.id)

            }
        }
    }

    /**
     * Each editable grid starts as [null], which shows a single add tile. index ties the tile's
     * clicks back to this grid.
     */
    private fun createAdapter(index: Int): _BaseRecyclerAdapter<String> {
        // a null item is the "add photo" placeholder
        return object : _BaseRecyclerAdapter<String>(mutableListOf<String?>(null)) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                // The view type comes from __getItemViewType: 0 for the null add tile and 1 for a
                // URL.
                when (__getItemViewType(position)) {
                    0 -> {
                        holder.getView<View>(R.id.iv_image).setOnClickListener {
                            currentIndex = index
                            selectPhoto(1)
                        }
                    }
                    1 -> {
                        val image = holder.getView<ImageView>(R.id.iv_image)
                        Glide.with(image).load(item.refererUrl()).into(image)
                        // Tapping an image opens the full-size viewer with just that one URL.
                        holder.getView<View>(R.id.iv_image).setOnClickListener {
                            startActivity<PhotoViewActivity>("data" to arrayListOf(item!!))
                        }
                        // Removal is by item value, so the close button takes out the entry equal
                        // to this URL.
                        holder.getView<View>(R.id.iv_close).setOnClickListener { _removeItemToUpdate(item) }
                    }
                }
            }

            /**
             * The visible count is capped at 9. For example, 8 images plus the add tile make 9 and
             * all show, but 9 images plus the tile still show 9, so the trailing add tile is cut
             * off.
             */
            override fun getItemCount(): Int {
                return Math.min(super.getItemCount(), 9)
            }

            override fun __getItemViewType(position: Int): Int {
                return if (getItem(position) == null) 0 else 1
            }

            /**
             * The two layouts match the two view types, so the add tile and image cells can hold
             * different views.
             */
            override fun getLayoutResource(viewType: Int): Int {
                return when (viewType) {
                    0 -> R.layout.item_grid_upload_upload
                    else -> R.layout.item_grid_upload_image
                }
            }
        }
    }

    /**
     * Called with the paths of the chosen photos, and all of them are passed to the upload request
     * in one call.
     */
    override fun onSelectPhotoForResult(filePath: List<String>) {
        // Copying here fixes the target grid before the request starts, even if currentIndex
        // changes while it runs.
        uploadIndex = currentIndex
        uploadData._refreshData(filePath)
    }
}
