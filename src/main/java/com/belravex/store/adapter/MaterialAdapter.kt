/*
 * Binds material entries into a RecyclerView row with a title, HTML content that collapses to
 * three lines, a nested image grid, visit counts and download/share flags. The row type comes from
 * the item's type: "mt03" rows use the second layout and open a reused MaterialShareDialog. All
 * other rows first download the images, then show a bottom dialog that shares to WeChat or opens
 * it. Both constructors run initRequest, so the two LoadData requests exist before any bind or
 * click uses them to report a download or share for the item id.
 */
package com.belravex.store.adapter

import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.goods.MaterialListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.ui.common.PhotoViewActivity
import com.belravex.store.utils.DownloadUtils
import com.belravex.store.utils.WxUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.belravex.store.utils.refererUrl
import com.belravex.store.widget.dialog.MaterialShareDialog
import com.belravex.store.R
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Systems
import com.zhusx.core.utils._Views
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class MaterialAdapter : _BaseRecyclerAdapter<MaterialListEntity.Item> {
    /**
     * activity is assigned before initRequest because both LoadData requests are built with it.
     */
    constructor(activity: BaseActivity) : super() {
        this.activity = activity
        initRequest()
    }

    constructor(activity: BaseActivity, list: List<MaterialListEntity.Item>) : super(list) {
        this.activity = activity
        initRequest()
    }

    /**
     * Created on the first share tap in a type-2 row and reused afterwards; setData hands it the
     * tapped item each time.
     */
    private var shareDialog: MaterialShareDialog? = null
    var activity: BaseActivity
    /**
     * Declared lateinit and only filled by initRequest, which each constructor calls.
     */
    private lateinit var shareData: LoadData<Void>
    private lateinit var downloadData: LoadData<Void>
    private fun initRequest(){
        shareData = LoadData(Api.MaterialShare, activity)
        downloadData = LoadData(Api.MaterialDownload, activity)
    }
    override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: MaterialListEntity.Item) {
        (viewHolder[R.id.tv_title] as TextView).setText(item.title)
        val tv_content = viewHolder[R.id.tv_content] as TextView
        tv_content.setText(Html.fromHtml( item.content ))
        val tv_expand = viewHolder[R.id.tv_expand] as TextView
        // A recycled view may still have maxLines set to 3 from an earlier item, so the limit is
        // lifted before the line count is measured.
        tv_content.maxLines = Int.MAX_VALUE
        var width:Int = tv_content.measuredWidth
        // measuredWidth stays 0 until the view has been laid out, so a 280dp width is used to
        // estimate the line count.
        if(width == 0) width = activity.dip(280)
        val lineCount = _Views.getTextViewLine(tv_content, width)
        // For example, content that measures 5 lines shows "全部" and is cut to 3 lines; each tap
        // then switches between the full text with "折叠" and 3 lines with "全部".
        if(lineCount>3){
            tv_expand.visibility = View.VISIBLE
            tv_content.maxLines = 3;
            tv_expand.text = "全部"
            tv_expand.setOnClickListener {
                if(tv_content.maxLines == 3) {
                    tv_content.maxLines = Int.MAX_VALUE
                    tv_expand.text = "折叠"
                }
                else {
                    tv_content.maxLines = 3
                    tv_expand.text = "全部"
                }
            }
        }else tv_expand.visibility = View.GONE

        val gridRecyclerView = viewHolder[R.id.recyclerView] as RecyclerView
        // A new grid adapter is built on every bind from this item's imageVOList.
        val adapterImgs = object : _BaseRecyclerAdapter<MaterialListEntity.ImageVO>(R.layout.item_grid_img, item.imageVOList) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, image: MaterialListEntity.ImageVO) {
                val iv_image = viewHolder[R.id.iv_image] as ImageView
                Glide.with(iv_image).load(refererUrl(image.url)).into(iv_image)
                viewHolder.rootView.setOnClickListener {
                    // position is the image's index inside the grid, so PhotoViewActivity gets the
                    // whole URL list and starts at the tapped image.
                    val index = position
                    activity.startActivity<PhotoViewActivity>("data" to item.imageVOList.map{ item -> item.url}, Constant.EXTRA_INDEX to index)
                }
            }
        }
        gridRecyclerView.adapter = adapterImgs

        (viewHolder[R.id.tv_content] as TextView).setOnLongClickListener {
            // The long-press menu has a single copy entry, which copies the plain text rendered
            // from the HTML.
            activity.alert {
                this.items(arrayListOf("复制"), { dialog, index ->
                    _Systems.copy(activity, tv_content.text.toString());
                })
            }.show();
            // Returning true consumes the long press, so no normal click follows it.
            true
        }

        val tv_num = viewHolder[R.id.tv_num] as TextView
        // When memberShopMaterialInfo is null, each safe call gives null, and string concatenation
        // prints it as "null".
        tv_num.text = "访问人数:" + item.memberShopMaterialInfo?.clickUserNum  + "   " +
                "访问次数:" + item.memberShopMaterialInfo?.clickNum  + "   " +
                "新客数:" + item.memberShopMaterialInfo?.getUserNum
        val tv_status = viewHolder[R.id.tv_status] as TextView
        // Each flag adds its label only when it is true; when both are false the text is empty.
        tv_status.text = (if(item.memberShopMaterialInfo?.isDownload == true) "已下载   " else "" ) +
                (if(item.memberShopMaterialInfo?.isShare == true) "已分享" else "")
        if(getItemViewType(position) == 1){
            viewHolder[R.id.layout_share].setOnClickListener {
                // The download is reported before any file is fetched, whether or not the fetch
                // succeeds.
                downloadData._refreshData( "id" to item.id)
                var imgList = item.imageVOList
                // Only the first image is downloaded here, because the share below sends a single
                // file.
                imgList = imgList.take(1)
                val imgUrls =  imgList.map { item -> item.url };
                DownloadUtils.downloadMaterialToDir(activity, item, imgUrls){ list ->
                    if(list.size == 0) {
                        Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();
                        return@downloadMaterialToDir;
                    }
                    // The message shows the parent directory of the first saved file.
                    Toast.makeText(activity, "已下载到:"+list[0].parentFile.path, Toast.LENGTH_SHORT).show();
                    val dialog = BaseDialog(activity)
                    dialog.setContentView(R.layout.dialog_share_material_1)
                    dialog._setGravity(Gravity.BOTTOM)
                    dialog._setBackgroundColor(0xffffffff.toInt())
                    val iv_close = dialog.findViewById<ImageView>(R.id.iv_close)
                    iv_close.setOnClickListener{ dialog.dismiss() }
                    val tv_submit = dialog.findViewById<TextView>(R.id.tv_submit)
                    tv_submit.setOnClickListener {
                        shareData._refreshData( "id" to item.id)
                        // The first downloaded file goes to the WeChat timeline scene with the
                        // item title, and the content text is also copied to the clipboard.
                        WxUtils.shareImage(activity, SendMessageToWX.Req.WXSceneTimeline, list[0], item.title)
                        _Systems.copy(activity, tv_content.text.toString());
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
            viewHolder[R.id.layout_shareMore].setOnClickListener {
                // This follows the single-image flow but downloads every image, and its submit
                // button opens WeChat instead of sending a file.
                downloadData._refreshData( "id" to item.id)
                val imgUrls =  item.imageVOList.map { item -> item.url };
                DownloadUtils.downloadMaterialToDir(activity, item, imgUrls){ list ->
                    if(list.size == 0) {
                        Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();
                        return@downloadMaterialToDir;
                    }
                    Toast.makeText(activity, "已下载到:"+list[0].parentFile.path, Toast.LENGTH_SHORT).show();
                    val dialog = BaseDialog(activity)
                    dialog.setContentView(R.layout.dialog_share_material_2)
                    dialog._setGravity(Gravity.BOTTOM)
                    dialog._setBackgroundColor(0xffffffff.toInt())
                    val iv_close = dialog.findViewById<ImageView>(R.id.iv_close)
                    iv_close.setOnClickListener{ dialog.dismiss() }
                    val tv_submit = dialog.findViewById<TextView>(R.id.tv_submit)
                    tv_submit.setOnClickListener {
                        shareData._refreshData( "id" to item.id)
                        WxUtils.openWx(activity)
                        _Systems.copy(activity, tv_content.text.toString());
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
        }else{
            viewHolder[R.id.layout_share].setOnClickListener {
                // firstOrNull covers an empty image list, so a missing first image and a null url
                // both lead to the toast.
                val shareImg = item.imageVOList.firstOrNull()
                if(shareImg?.url == null) {
                    Toast.makeText(activity, "分享图片地址为空", Toast.LENGTH_SHORT).show();
                }else {
                    if(shareDialog == null) shareDialog = MaterialShareDialog(activity)
                    shareDialog?.setData(item, true)
                }
            }
        }
    }

    override fun __getItemViewType(position: Int): Int {
        var type = getItem(position).type
        // For example, type "mt03" gives 2, which maps to item_list_material2; any other value
        // gives 1 and item_list_material.
        return if(type=="mt03") 2 else 1;
    }

    override fun getLayoutResource(viewType: Int): Int {
       return when(viewType) {
            1 -> R.layout.item_list_material
            2 -> R.layout.item_list_material2
            else -> super.getLayoutResource(viewType)
        }
    }
}
