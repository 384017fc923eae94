/*
 * Shows the detail of one display activity, fetched by id, and lets the user attach up to three
 * photos, upload them and submit their URLs for review. onCreate reads the id, initView builds the
 * photo grid, and initRequest wires three requests and starts the detail load. Each detail result
 * goes to initData, which switches on status and participateStatus to set visibility, hint
 * styling, isEdit and the grid contents. Picked file paths arrive in onSelectPhotoForResult and go
 * to the upload request, whose URLs are added to the grid. The confirm button sends every
 * non-blank grid entry, and a successful submit reloads the detail so the screen follows the new
 * participation state.
 */
package com.belravex.store.ui.active

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.active.DisplayDetailEntity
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
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._RecyclerView
import org.jetbrains.anko.startActivity

/**
 * Listens for clicks on the demo and confirm buttons itself. The photo grid's clicks are wired
 * inside the adapter.
 */
class DisplayActiveDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the Constant.EXTRA_STRING_ID extra and used for both the detail reload and the submission.
     */
    internal lateinit var id: String

    /**
     * Detail request. It is started once in initRequest and again after each successful submit, so
     * initData can run several times on the same views.
     */
    internal lateinit var loadData: LoadData<DisplayDetailEntity>
    /**
     * Takes the local file paths from onSelectPhotoForResult. It returns upload records whose url
     * values become grid items.
     */
    private lateinit var uploadData: LoadData<MutableList<UploadEntity>>//上传图片
    /**
     * Submit request with no result body. Only its message and completion are used.
     */
    private lateinit var submitData: LoadData<Void> //提交
    /**
     * Items are photo URLs, with null standing for the upload slot. Only the first three items are
     * ever shown, because of getItemCount.
     */
    internal lateinit var adapter: _BaseRecyclerAdapter<String?>//图片列表

    /**
     * Last loaded detail. It stays null until the first load completes, so a demo tap before then
     * takes the "no demo images" path.
     */
    private var data: DisplayDetailEntity? = null

    /**
     * Read by the adapter each time a photo is bound, so initData sets it before replacing the
     * grid items. Close buttons are then shown or hidden accordingly.
     */
    internal var isEdit = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_active_detail)

        // Throws if the starting intent carries no Constant.EXTRA_STRING_ID extra, because the screen cannot
        // load without it.
        id = intent?.getStringExtra(Constant.EXTRA_STRING_ID)!!

        // initView runs first so the adapter exists before any request result, upload or detail,
        // tries to update it.
        initView()
        initRequest()
    }

    private fun initRequest() {

        //上传图片
        uploadData = LoadData(Api.UploadFile, this)
        // Shows progress while the chosen photos upload.
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<MutableList<UploadEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<MutableList<UploadEntity>>) {
                val uploads = result.data

                // Stops when the result list is empty or its first record is null, so the grid is
                // left unchanged.
                if (null == uploads.firstOrNull())
                    return
                val list = ArrayList<String>(uploads.size)
                uploads.mapTo(list) { it.url }

                // Index 0 places the new URLs ahead of the existing items, keeping the null upload
                // slot last. For example, grid [a, null] plus upload [b, c] gives [b, c, a, null],
                // of which getItemCount shows b, c and a.
                adapter._addItemToUpdate(0, list)
            }
        })

        //提交
        submitData = LoadData(Api.DisplayApply, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Reloads the detail so initData redraws with the participation state the server
                // now reports, for example switching to the read-only "submitted" layout.
                loadData._refreshData("id" to id)
                // Marks the screen's result as OK so the caller can tell that a submission
                // happened.
                setResult(Activity.RESULT_OK)
            }
        })

        //详情
        loadData = LoadData(Api.DisplayDetail, this)
        // The detail result goes to initData. The loading helper is bound to the content layout
        // and to loadData itself.
        loadData._setOnLoadingListener(object : LoadingHelper<DisplayDetailEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<DisplayDetailEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData(
                "id" to id
        )
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_demo).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        adapter = object : _BaseRecyclerAdapter<String?>() {

            // View type 0, the null upload slot, uses the upload layout. Every URL uses the image
            // layout.
            override fun getLayoutResource(viewType: Int): Int {
                return if (viewType == 0)
                            R.layout.item_grid_upload_upload
                        else
                            R.layout.item_grid_upload_image
            }

            override fun getItemCount(): Int {
                // Caps the visible cells at three. With [a, b, c, null], the upload slot falls
                // past the cap and is hidden, so no fourth photo can be picked.
                return Math.min(super.getItemCount(), 3)
            }

            override fun __getItemViewType(position: Int): Int {
                // Any null item is the upload slot. Empty or blank strings are non-null and are
                // bound as images.
                return if (getItem(position) == null)
                    0
                else
                    1
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                when (__getItemViewType(position)) {
                    0 -> {
                        // Counts the non-blank entries in the whole list, not just the visible
                        // ones, and asks for only the remaining room. For example, two photos give
                        // selectPhoto(1).
                        holder.getView<View>(R.id.iv_image).setOnClickListener {
                            //选择照片
                            var count = 0
                            for (s in listData) {
                                if (!s.isNullOrBlank())
                                    count++
                            }
                            selectPhoto(3 - count)
                        }
                    }
                    1 -> {
                        //图片
                        val iv_image = holder.getView<ImageView>(R.id.iv_image)
                        // The URL goes through refererUrl before loading.
                        Glide.with(iv_image)
                                .load(item.refererUrl())
                                .into(iv_image)

                        holder.getView<View>(R.id.iv_image).setOnClickListener {
                            val list = ArrayList<String>()
                            // Wraps the single tapped URL in a list, since the viewer takes its
                            // images under the "data" key as a list.
                            list.add(item!!)
                            startActivity<PhotoViewActivity>("data" to list)
                        }

                        // Close buttons appear only while isEdit is true, so read-only states show
                        // photos that cannot be removed.
                        if (isEdit) {
                            holder.getView<View>(R.id.iv_close).visibility = View.VISIBLE
                        } else {
                            holder.getView<View>(R.id.iv_close).visibility = View.GONE
                        }
                        // Removes the tapped URL from the list. The upload slot reappears when
                        // fewer than three photos remain in front of it.
                        holder.getView<View>(R.id.iv_close).setOnClickListener {
                            //删除图片
                            _removeItemToUpdate(item)
                        }
                    }
                }


            }
        }

        findViewById<_RecyclerView>(R.id.recyclerview).setAdapter(adapter)
    }

    /**
     * Caches the detail for the demo button, then sets the header image, the status-specific
     * layout and the text fields. Each branch sets the views it controls, because the same views
     * are reused across reloads.
     */
    internal fun initData(data: DisplayDetailEntity) {
        this.data = data

        //活动图片
        val iv_image = findViewById<ImageView>(R.id.iv_image)
        Glide.with(iv_image)
                .load(data.shareImage.refererUrl())
                .into(iv_image)

        // A refusal reason from an earlier load is hidden; only the refused branches show one.
        findViewById<TextView>(R.id.tv_errorMessage).visibility = View.GONE

        // A missing status counts as "", which shares the not-started branch. Status values
        // outside the listed ones change no visibility and only update the texts below.
        when (data.status ?: "") {
            //活动未开始
            "not_start","" -> {
                findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_empty).text = "活动尚未开始"
                findViewById<TextView>(R.id.tv_empty).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_display_unstart, 0, 0)
                findViewById<TextView>(R.id.tv_demo).visibility = View.GONE
                findViewById<_RecyclerView>(R.id.recyclerview).visibility = View.GONE
                findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_display_status_11) // 状态
                findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
                findViewById<TextView>(R.id.tv_addHint).visibility = View.GONE
            }
            //进行中
            "ongoing" -> {
                findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                findViewById<TextView>(R.id.tv_demo).visibility = View.VISIBLE
                findViewById<_RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_display_status_22) // 状态

                // A missing participation status counts as "", the same as "not_in".
                when (data.participateStatus ?: "") {
                    //未参与
                    "not_in","" -> {
                        findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                        isEdit = true
                        // Starts the grid with only the upload slot. A first photo pick therefore
                        // gets selectPhoto(3).
                        adapter._setItemToUpdate(mutableListOf<String?>(null))
                        findViewById<TextView>(R.id.tv_addHint).visibility = View.VISIBLE
                    }
                    //审核中
                    "submitted" -> {
                        findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_hint).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_display_upload_status_2, 0, 0, 0)
                        findViewById<TextView>(R.id.tv_hint).setTextColor(Color.parseColor("#1F529A"))
                        findViewById<TextView>(R.id.tv_hint).setBackgroundColor(Color.parseColor("#DAE9FF"))
                        findViewById<TextView>(R.id.tv_hint).text = "您的申请审核中，请耐心等待..."
                        findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE


                        // displayImages holds comma-separated URLs, the same format the submit
                        // sends. For example, "a,b" gives [a, b].
                        val list = data.displayImages?.split(",")?.toMutableList()
                        // When displayImages is null, the grid and isEdit keep whatever an earlier
                        // load or the user left in them.
                        if (null != list && list.isNotEmpty()) {
                            isEdit = false
                            adapter._setItemToUpdate(list)
                        }
                        findViewById<TextView>(R.id.tv_addHint).visibility = View.GONE
                    }
                    //已通过
                    "passed" -> {
                        findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_hint).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_display_upload_status_3, 0, 0, 0)
                        findViewById<TextView>(R.id.tv_hint).setTextColor(Color.parseColor("#009852"))
                        findViewById<TextView>(R.id.tv_hint).setBackgroundColor(Color.parseColor("#CBFFD0"))
                        findViewById<TextView>(R.id.tv_hint).text = "恭喜，您的申请已通过。"
                        findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE


                        val list = data.displayImages?.split(",")?.toMutableList()
                        if (null != list && list.isNotEmpty()) {
                            isEdit=false
                            adapter._setItemToUpdate(list)
                        }
                        findViewById<TextView>(R.id.tv_addHint).visibility = View.GONE
                    }
                    //不通过
                    "refused" -> {
                        findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_hint).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_display_upload_status_1, 0, 0, 0)
                        findViewById<TextView>(R.id.tv_hint).setTextColor(Color.parseColor("#FF8143"))
                        findViewById<TextView>(R.id.tv_hint).setBackgroundColor(Color.parseColor("#FFFDCB"))
                        findViewById<TextView>(R.id.tv_hint).text = "抱歉，您的申请被拒绝，请点击下方重新提交。"
                        findViewById<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_confirm).text = "重新提交"

                        //不通过原因
                        if (data.refuseReason?.isNotBlank() == true) {
                            findViewById<TextView>(R.id.tv_errorMessage).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_errorMessage).text =
                                    _Span.newSpan("拒绝原因:")
                                            .setTextColor(resources.getColor(R.color.font_gray))
                                            .append(data.refuseReason)
                                            .setTextColor(resources.getColor(R.color.font_black))
                                            .build()
                        }

                        val list = data.displayImages?.split(",")?.toMutableList()
                        // Clears the grid down to the upload slot, then puts the earlier photos in
                        // front. For example, "a,b" gives [a, b, null], which is editable so the
                        // user can swap photos and resubmit.
                        adapter._setItemToUpdate(mutableListOf<String?>(null))
                        if (null != list && list.isNotEmpty()) {
                            isEdit=true
                            adapter._addItemToUpdate(0, list)
                        }
                        findViewById<TextView>(R.id.tv_addHint).visibility = View.GONE
                    }
                }
            }
            //进行完成
            "finished" -> {
                // Once the activity has finished, the demo button is hidden in every participation
                // state.
                findViewById<TextView>(R.id.tv_demo).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_display_status_33) // 状态


                when (data.participateStatus ?: "") {
                    //未参与
                    "not_in","" -> {
                        // A finished activity the user never joined shows only the ended message.
                        // There are no photos, hint or submit button.
                        findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_empty).text = "抱歉，活动已结束"
                        findViewById<TextView>(R.id.tv_empty).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_display_empty, 0, 0)
                        findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
                        findViewById<_RecyclerView>(R.id.recyclerview).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
                    }
                    //审核中
                    "submitted" -> {
                        findViewById<TextView>(R.id.tv_empty).visibility = View.GONE

                        findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_hint).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_display_upload_status_2, 0, 0, 0)
                        findViewById<TextView>(R.id.tv_hint).setTextColor(Color.parseColor("#1F529A"))
                        findViewById<TextView>(R.id.tv_hint).setBackgroundColor(Color.parseColor("#DAE9FF"))
                        findViewById<TextView>(R.id.tv_hint).text = "您的申请审核中，请耐心等待..."
                        findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE


                        // Same read-only grid as the ongoing "submitted" case. When displayImages
                        // is null, earlier items are kept.
                        val list = data.displayImages?.split(",")?.toMutableList()
                        if (null != list && list.isNotEmpty()) {
                            isEdit = false
                            adapter._setItemToUpdate(list)
                        }
                        findViewById<TextView>(R.id.tv_addHint).visibility = View.GONE
                    }
                    //已通过
                    "passed" -> {
                        findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_hint).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_display_upload_status_3, 0, 0, 0)
                        findViewById<TextView>(R.id.tv_hint).setTextColor(Color.parseColor("#009852"))
                        findViewById<TextView>(R.id.tv_hint).setBackgroundColor(Color.parseColor("#CBFFD0"))
                        findViewById<TextView>(R.id.tv_hint).text = "恭喜，您的申请已通过。"
                        findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE


                        val list = data.displayImages?.split(",")?.toMutableList()
                        if (null != list && list.isNotEmpty()) {
                            isEdit = false
                            adapter._setItemToUpdate(list)
                        }
                        findViewById<TextView>(R.id.tv_addHint).visibility = View.GONE
                    }
                    //不通过
                    "refused" -> {
                        findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_hint).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_display_upload_status_1, 0, 0, 0)
                        findViewById<TextView>(R.id.tv_hint).setTextColor(Color.parseColor("#FF8143"))
                        findViewById<TextView>(R.id.tv_hint).setBackgroundColor(Color.parseColor("#FFFDCB"))
                        // Unlike the ongoing refusal, this message asks for no resubmission, and
                        // the confirm button stays hidden.
                        findViewById<TextView>(R.id.tv_hint).text = "抱歉，您的申请被拒绝。"
                        findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE


                        //不通过原因
                        if (data.refuseReason?.isNotBlank() == true) {
                            findViewById<TextView>(R.id.tv_errorMessage).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_errorMessage).text =
                                    _Span.newSpan("拒绝原因:")
                                            .setTextColor(resources.getColor(R.color.font_gray))
                                            .append(data.refuseReason)
                                            .setTextColor(resources.getColor(R.color.font_black))
                                            .build()
                        }

                        val list = data.displayImages?.split(",")?.toMutableList()
                        // The earlier photos only, without the upload slot, and editing stays off,
                        // so no close buttons appear: nothing can be submitted after the end.
                        adapter._setItemToUpdate(mutableListOf<String?>())
                        if (null != list && list.isNotEmpty()) {
                            isEdit = false
                            adapter._addItemToUpdate(0, list)
                        }
                        findViewById<TextView>(R.id.tv_addHint).visibility = View.GONE
                    }
                }
            }
        }

        //活动标题
        findViewById<TextView>(R.id.tv_title).text = data.activityName

        //活动开始时间
        findViewById<TextView>(R.id.tv_startDate).text = data.startTime

        //活动结束时间
        findViewById<TextView>(R.id.tv_endDate).text = data.endTime

        //状态
        findViewById<TextView>(R.id.tv_status).text = data.participateStatusName

        //活动详情
        findViewById<TextView>(R.id.tv_detail).text = data.description
    }

    /**
     * Handles the two buttons registered in initView.
     */
    override fun onClick(v: View) {
        when (v.id) {
            //示例图
            R.id.tv_demo -> {
                // Demo images use the same comma-separated format as the submitted photos. A
                // detail that is not loaded yet, or a null field, ends in the toast.
                var list = data?.demoImages?.split(",")?.toMutableList()
                if (null == list || list.isEmpty()) {
                    showToast("暂无示例图")
                    return
                }
                startActivity<PhotoViewActivity>("data" to list)
            }
            //提交
            R.id.tv_confirm -> {
                // Collects photo URLs from the full adapter list, including any items beyond the
                // three shown.
                val list = mutableListOf<String>()
                for (s in adapter.listData) {
                    // Skips the null upload slot and blank entries, so only photo URLs are sent.
                    if (!s.isNullOrBlank()) {
                        list.add(s)
                    }
                }
                // An empty grid, or one holding only the upload slot, is not submitted.
                if (list.isEmpty()) {
                    showToast("请上传陈列图")
                    return
                }
                // Sends the activity id and the URLs joined with commas. For example, [a, b]
                // becomes "a,b", which initData later splits back into the grid.
                submitData._refreshData("id" to id, "displayImages" to (list.joinToString(",")))
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        // Uploads every picked path in one request. The upload listener then inserts the returned
        // URLs into the grid.
        uploadData._refreshData(filePath)
    }
}
