/*
 * Base for the app's activities: onCreate gives every screen a light status bar, and
 * initFullScreen can later switch it to edge-to-edge. selectPhoto opens the gallery and compresses
 * each chosen image through Luban. The picker then maps each item to a compressed or original path
 * and passes the list to onSelectPhotoForResult, which subclasses override to receive it.
 */
package com.belravex.store.base

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.belravex.store.utils.GlideEngine
import com.zhusx.core.app._BaseAppCompatActivity
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

abstract class BaseActivity : _BaseAppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The light status bar flag exists from API 23 (M); on older releases the default bar is
        // kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Empty, so subclasses override it only when they handle clicks.
     */
    override fun onClick(v: View) {}
    open fun onReturn(v: View) {
        finish()
    }

    fun showToast(message: String?) {
        if (message == null || message.isEmpty()) return
        val toast = Toast.makeText(this, null, Toast.LENGTH_SHORT)
        toast.setText(message)
        toast.show()
    }

    fun initFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This assignment replaces the flags set in onCreate, so light status bar is listed
            // again to keep dark icons while content lays out under the bars.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.navigationBarColor = Color.TRANSPARENT
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * count caps how many images can be picked; the default allows one.
     */
    fun selectPhoto(count: Int = 1) {
        // Luban's ignoreBy(100) leaves files under 100 KB uncompressed.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setMaxSelectNum(count)
            .setCompressEngine(CompressFileEngine { context, source, call ->
                Luban.with(context).load(source).ignoreBy(100).setCompressListener(
                    object : OnNewCompressListener {
                        override fun onStart() {}
                        // The compressed path is reported against the original source, so the
                        // picker can store it as that item's compressPath.
                        override fun onSuccess(source: String?, compressFile: File) {
                            call?.onCallback(source, compressFile.absolutePath)
                        }

                        // Reporting a null path leaves compressPath unset, which makes onResult
                        // fall back to realPath.
                        override fun onError(source: String, e: Throwable) {
                            call?.onCallback(source, null)
                        }
                    }).launch()
            })
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onCancel() {}
                override fun onResult(result: ArrayList<LocalMedia?>) {
                    // Paths keep the picker's result order, one per selected item; an item whose
                    // compression failed gives its original file.
                    val list: MutableList<String> = ArrayList(result.size)
                    for (item in result) {
                        list.add(item!!.compressPath ?: item.realPath)
                    }
                    onSelectPhotoForResult(list)
                }
            })
    }

    /**
     * No-op by default; called once per picker result with the paths in selection order.
     */
    open fun onSelectPhotoForResult(filePath: List<String>) {}
}
