/*
 * Builds and sends WeChat OpenSDK requests from an Activity: mini-program card shares for a store,
 * an article, an activity, goods, a coupon and an order, plus image shares, a direct mini-program
 * launch, opening WeChat and saving a bitmap to the gallery. Every method that calls sendReq first
 * creates an IWXAPI for WX_APP_ID and returns with a toast when WeChat is not installed. The share
 * methods then fill a WXMediaMessage inside a SendMessageToWX.Req stamped by buildTransaction.
 * Card shares that need a thumbnail inflate a layout through addPreview, fill it, and draw it to a
 * bitmap in a posted callback before sending. Image shares go through createWXImageObject and
 * bmpToByteArray, which can recycle the bitmap it encodes.
 */
package com.belravex.store.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.entity.active.ActiveInfoEntity
import com.belravex.store.entity.home.ArticleEntity
import com.belravex.store._app
import com.belravex.store.manager.UserInfoManager
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zhusx.core.manager._FileManager
import com.zhusx.core.utils._Bitmaps
import com.zhusx.core.utils._Files
import com.zhusx.core.utils._Uris
import com.zhusx.core.utils._Views
import de.hdodenhof.circleimageview.CircleImageView
import java.io.ByteArrayOutputStream
import java.io.File

object WxUtils {

    /**
     * Every WeChat call here reads both ids: WX_APP_ID registers the IWXAPI and MINI_PROGRAM_ID
     * names the target mini program as its userName.
     */
    private const val WX_APP_ID = "YOUR_WECHAT_APP_ID"
    private const val MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID"

    /**
     * Shares the store's mini-program home page as a chat card and sends it at once, using
     * resBitmap unchanged as the thumbnail, so no preview layout is drawn. If
     * UserInfoManager.store is null, Kotlin's string templates write the text null into both query
     * values, and the title is null.
     */
    fun shareToStore(activity: Activity, resBitmap: Bitmap) {
        val iwxapi = WXAPIFactory.createWXAPI(activity, WX_APP_ID)
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = Constant.miniProgramType  // 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = MINI_PROGRAM_ID     // 小程序原始id
        miniProgramObj.path = "pages/index/main?shopMemberId=${UserInfoManager.store?.shopMemberId}&smallShopId=${UserInfoManager.store?.id}"
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = UserInfoManager.store?.name
        msg.setThumbImage(resBitmap)

        val req = SendMessageToWX.Req()
        // The transaction is the type prefix plus the current millis, for example webpage1234 at
        // millis 1234, so each send gets its own string.
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 目前只支持会话
        iwxapi.sendReq(req)
    }

    /**
     * Shares an article's detail page, adding its id before the store query values, and builds the
     * thumbnail by rendering layout_share_wx_image off screen. The request is complete before the
     * preview is filled, but sendReq runs only inside the delayed capture, so the card goes out
     * about 100 ms after the call.
     */
    fun shareToTrain(activity: Activity, data: ArticleEntity) {
        val iwxapi = WXAPIFactory.createWXAPI(activity, WX_APP_ID)
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = Constant.miniProgramType  // 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = MINI_PROGRAM_ID     // 小程序原始id
        miniProgramObj.path = "pages/mine/knowledge/detail/main?id=${data.id}&shopMemberId=${UserInfoManager.store?.shopMemberId}&smallShopId=${UserInfoManager.store?.id}"
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = data.name

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 目前只支持会话
        // 离屏渲染预览布局，截图作为分享缩略图
        val shareView = addPreview(activity, R.layout.layout_share_wx_image)
        // A null or blank cover skips Glide and shows the default drawable. Otherwise error,
        // placeholder and fallback all use that same drawable, so the capture shows it while the
        // image is still loading or if the load fails.
        if (data.coverImageUrl.isNullOrBlank()) {
            shareView.findViewById<ImageView>(R.id.iv_preImage).setImageResource(R.drawable.ic_train_default)
        } else {
            val imageView = shareView.findViewById<ImageView>(R.id.iv_preImage)
            val request: RequestBuilder<Drawable> = Glide.with(imageView).load(refererUrl(data.coverImageUrl))
            request.apply(RequestOptions().error(R.drawable.ic_train_default).placeholder(R.drawable.ic_train_default).fallback(R.drawable.ic_train_default))
            request.into(imageView)
        }
        shareView.findViewById<TextView>(R.id.tv_preName).text = data.categoryName
        // The delay gives the hidden view a layout pass and gives Glide time to load. The capture
        // takes whatever the views show when it fires, and it needs a measured size, since
        // Bitmap.createBitmap rejects a zero width or height.
        shareView.postDelayed({
            val bitmap = Bitmap.createBitmap(shareView.measuredWidth, shareView.measuredHeight, Bitmap.Config.ARGB_4444)
            val canvas = Canvas(bitmap)
            shareView.draw(canvas)
            msg.setThumbImage(bitmap.defaultCompress())
            iwxapi.sendReq(req)
        }, 100)
    }

    /**
     * Shares an activity's temporary goods page, passing goodsCodeSale and the caller's
     * activityKey. The preview shows the share card image, the store name and the store avatar. It
     * waits 500 ms before the capture, longer than the other previews, and sets the drawn bitmap
     * as the thumbnail without defaultCompress.
     */
    fun shareToActive(activity: Activity, data: ActiveInfoEntity, activityKey: String) {
        val iwxapi: IWXAPI = WXAPIFactory.createWXAPI(activity, WX_APP_ID)
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = Constant.miniProgramType  // 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = MINI_PROGRAM_ID     // 小程序原始id
        miniProgramObj.path = "pages/goods/tempGoodsDetail/tempGoodsDetailMain?shopMemberId=${UserInfoManager.store?.shopMemberId}&smallShopId=${UserInfoManager.store?.id}&goodsCodeSale=${data.goodsCodeSale}&activityKey=${activityKey}"
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = data.activityName.toString()

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 目前只支持会话
        // 离屏渲染预览布局，截图作为分享缩略图
        val shareView = addPreview(activity, R.layout.layout_share_wx_active)
        shareView.findViewById<ImageView>(R.id.iv_preImage).let { Glide.with(it).load(refererUrl(data.wxShareCardImg)).into(it) }
        shareView.findViewById<TextView>(R.id.tv_preName).text = UserInfoManager.store?.name
        shareView.findViewById<CircleImageView>(R.id.iv_preHeader).let { Glide.with(it).load(refererUrl(UserInfoManager.store?.headUrl)).into(it) }
        shareView.postDelayed({
            val bitmap = Bitmap.createBitmap(shareView.measuredWidth, shareView.measuredHeight, Bitmap.Config.ARGB_4444)
            val canvas = Canvas(bitmap)
            shareView.draw(canvas)
            msg.setThumbImage(bitmap)
            iwxapi.sendReq(req)
        }, 500)
    }

    /**
     * Shares a goods detail page keyed by goodsCode, titled with the goods name. The preview shows
     * the goods image, store name, avatar and price. A null price prints as ¥null because the
     * template writes null as text. Capture and send follow after 100 ms, as in shareToTrain.
     */
    fun shareToGoods(activity: Activity, goodsCode: String, goodsImage: String?, goodsName: String, price: String?) {
        val iwxapi: IWXAPI = WXAPIFactory.createWXAPI(activity, WX_APP_ID)
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = Constant.miniProgramType  // 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = MINI_PROGRAM_ID     // 小程序原始id
        miniProgramObj.path = "pages/goods/goodsDetail/goodsDetailMain?shopMemberId=${UserInfoManager.store?.shopMemberId}&smallShopId=${UserInfoManager.store?.id}&goodsCodeSale=${goodsCode}"
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = "为您推荐${goodsName}"

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 目前只支持会话
        // 离屏渲染预览布局，截图作为分享缩略图
        val shareView = addPreview(activity, R.layout.layout_share_wx_goods)
        shareView.findViewById<ImageView>(R.id.iv_preImage).let { Glide.with(it).load(refererUrl(goodsImage)).into(it) }
        shareView.findViewById<TextView>(R.id.tv_preName).text = UserInfoManager.store?.name
        shareView.findViewById<CircleImageView>(R.id.iv_preHeader).let { Glide.with(it).load(refererUrl(UserInfoManager.store?.headUrl)).into(it) }
        shareView.findViewById<TextView>(R.id.tv_prePrice).text = "¥${price}"
        shareView.postDelayed({
            val bitmap = Bitmap.createBitmap(shareView.measuredWidth, shareView.measuredHeight, Bitmap.Config.ARGB_4444)
            val canvas = Canvas(bitmap)
            shareView.draw(canvas)
            msg.setThumbImage(bitmap.defaultCompress())
            iwxapi.sendReq(req)
        }, 100)
    }


    /**
     * Shares a coupon page that carries bonusId, with a fixed title. The preview shows the store
     * avatar and name, plus price and desc exactly as given, so a null value leaves that TextView
     * empty.
     */
    fun shareToCoupon(activity: Activity, bonusId: String?, price: String?, desc: String?) {
        val iwxapi: IWXAPI = WXAPIFactory.createWXAPI(activity, WX_APP_ID)
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = Constant.miniProgramType  // 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = MINI_PROGRAM_ID     // 小程序原始id
        miniProgramObj.path = "pages/mine/shareCoupon/shareCouponMain?shopMemberId=${UserInfoManager.store?.shopMemberId}&smallShopId=${UserInfoManager.store?.id}&bonusId=${bonusId}"
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = "好友分享给你一个优惠券，点击马上领取"

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 目前只支持会话
        // 离屏渲染预览布局，截图作为分享缩略图
        val shareView = addPreview(activity, R.layout.layout_share_wx_coupon)
        shareView.findViewById<CircleImageView>(R.id.iv_preHeader).let { Glide.with(it).load(refererUrl(UserInfoManager.store?.headUrl)).into(it) }
        shareView.findViewById<TextView>(R.id.tv_preName).text = UserInfoManager.store?.name
        shareView.findViewById<TextView>(R.id.tv_prePrice).text = price
        shareView.findViewById<TextView>(R.id.tv_preDesc).text = desc
        // post without a delay runs the capture on the next turn of the main thread queue, with no
        // fixed wait for the avatar request.
        shareView.post {
            val bitmap = Bitmap.createBitmap(shareView.measuredWidth, shareView.measuredHeight, Bitmap.Config.ARGB_4444)
            val canvas = Canvas(bitmap)
            shareView.draw(canvas)
            msg.setThumbImage(bitmap.defaultCompress())
            iwxapi.sendReq(req)
        }
    }

    /**
     * Shares a pending order's payment page keyed by orderSn and reuses the goods preview layout,
     * with payPrice as the price. Its capture uses ARGB_8888 instead of ARGB_4444, which takes
     * twice the bytes per pixel, and passes that bitmap to setThumbImage without defaultCompress.
     */
    fun shareToOrder(activity: Activity, orderSn: String, goodsImage: String?, payPrice: String) {
        val iwxapi: IWXAPI = WXAPIFactory.createWXAPI(activity, WX_APP_ID)
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = Constant.miniProgramType  // 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = MINI_PROGRAM_ID     // 小程序原始id
        miniProgramObj.path = "pages/deal/shareOrder/shareOrderMain?orderSn=${orderSn}&shopMemberId=${UserInfoManager.store?.shopMemberId}&smallShopId=${UserInfoManager.store?.id}"
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = "您有一个待付款订单，请尽快确认支付"

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 目前只支持会话
        // 离屏渲染预览布局，截图作为分享缩略图
        val shareView = addPreview(activity, R.layout.layout_share_wx_goods)
        shareView.findViewById<ImageView>(R.id.iv_preImage).let { Glide.with(it).load(refererUrl(goodsImage)).into(it) }
        shareView.findViewById<TextView>(R.id.tv_preName).text = UserInfoManager.store?.name
        shareView.findViewById<CircleImageView>(R.id.iv_preHeader).let { Glide.with(it).load(refererUrl(UserInfoManager.store?.headUrl)).into(it) }
        shareView.findViewById<TextView>(R.id.tv_prePrice).text = "¥${payPrice}"
        shareView.postDelayed({
            val bitmap = Bitmap.createBitmap(shareView.measuredWidth, shareView.measuredHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            shareView.draw(canvas)
            msg.setThumbImage(bitmap)
            iwxapi.sendReq(req)
        }, 100)
    }

    /**
     * Opens the store's mini-program home page directly through WXLaunchMiniProgram, so no
     * message, thumbnail or transaction is built. The query values match shareToStore.
     */
    fun gotoMyStore(activity: Activity) {
        val iwxapi = WXAPIFactory.createWXAPI(activity, WX_APP_ID)
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        val req = WXLaunchMiniProgram.Req()
        req.userName = MINI_PROGRAM_ID        // 小程序原始id
        req.path = "pages/index/main?shopMemberId=${UserInfoManager.store?.shopMemberId}&smallShopId=${UserInfoManager.store?.id}"
        req.miniprogramType = Constant.miniProgramType // 可选打开 开发版，体验版和正式版
        iwxapi.sendReq(req)
    }

    /**
     * Starts WeChat's launcher activity by explicit component in a new task, without checking
     * installation through IWXAPI. If the component cannot be resolved, startActivity throws
     * ActivityNotFoundException, which is caught and only logged.
     */
    fun openWx(activity: Activity) {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }


    /**
     * Passes the bitmap to _Bitmaps.saveBitmapToGallery and shows the saved toast as soon as that
     * call returns.
     */
    fun saveFile(activity: Activity, bitmap: Bitmap) {
        _Bitmaps.saveBitmapToGallery(activity, bitmap)
        Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
    }

    /**
     * 图片分享到微信
     *
     * @param scene     分享场景
     * @param imageFile 图片文件
     */
    fun shareImage(activity: Activity, scene: Int, imageFile: File, title: String = "") {
        // Shares the image by uri rather than by bytes, so the file must still exist when WeChat
        // reads it. scene goes straight into req.scene, so the caller picks the target.
        val iwxapi: IWXAPI = WXAPIFactory.createWXAPI(activity, WX_APP_ID)
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        // 创建图片对象, 并设置本地图片路径
        val imageObject = WXImageObject()
        val uri = _Uris.fromFile(_app, imageFile)
        // FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 on, the com.tencent.mm package gets read permission on the uri so that
            // WeChat can open the file.
            _app.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        imageObject.imagePath = uri.toString()

        // 创建多媒体（图片）消息对象
        val msg = WXMediaMessage()
        msg.title = title
        msg.mediaObject = imageObject
        // 设置缩略图
        val bitmap = BitmapFactory.decodeFile(imageFile.path)
        // decodeFile returns null for a missing or undecodable file, and the message is then sent
        // with no thumbData.
        if (bitmap != null) {
            // The thumbnail is forced to 150 by 150 whatever the aspect ratio, so a 300×150 image
            // is squeezed to half its width.
            val thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
            // 回收位图; a 150×150 source is itself the thumbnail, so it is kept for it
            if (thumbBmp != bitmap) bitmap.recycle()
            // Passing true makes bmpToByteArray recycle the thumbnail once it is encoded.
            msg.thumbData = bmpToByteArray(thumbBmp, true)
        }
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = scene
        iwxapi.sendReq(req)
    }

    /**
     * _Views.getBitmap hands the view's bitmap to the Bitmap overload. That overload recycles it
     * when WeChat is installed, so the bitmap must not be reused afterwards.
     */
    fun shareImage(activity: Activity, scene: Int, view: View, title: String = "") {
        _Views.getBitmap(view) { bitmap -> shareImage(activity, scene, bitmap, title) }
    }

    /**
     * Shares a bitmap as an image message. Once WeChat is found installed, bmp is recycled, either
     * directly or, when it is already 150×150, as the thumbnail, so callers must not draw or reuse
     * it after this call.
     */
    fun shareImage(activity: Activity, scene: Int, bmp: Bitmap, title: String = "") {
        val iwxapi: IWXAPI = WXAPIFactory.createWXAPI(activity, WX_APP_ID)
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        // This call must come before the recycle below, since createWXImageObject encodes bmp and
        // may save it to a file.
        val imageObject = createWXImageObject(bmp)
        val msg = WXMediaMessage()
        msg.mediaObject = imageObject
        msg.title = title
        val thBitmap = Bitmap.createScaledBitmap(bmp, 150, 150, true)
        // 回收位图; a 150×150 source is itself the thumbnail, so it is kept for it
        if (thBitmap != bmp) bmp.recycle()
        msg.thumbData = bmpToByteArray(thBitmap, true)

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = scene
        iwxapi.sendReq(req)
    }

    /**
     * 图片对象
     *
     * @param bmp Bitmap
     * @return WXImageObject
     */
    private fun createWXImageObject(bmp: Bitmap): WXImageObject {
        // The cache name comes from the bitmap's hashCode, so the same bitmap object maps to the
        // same file, and a later large share of it overwrites that file.
        val file = _FileManager.getCacheFile("${bmp.hashCode()}.png")
        return bmpToByteArray(bmp, false).let {
            // 数据过大时改为通过文件路径分享
            if (it.size > 512 * 1000) {
                WXImageObject().apply {
                    // In this branch _Files.saveToFile encodes the bitmap again; the byte array
                    // served only as the size test.
                    _Files.saveToFile(bmp, file.path)
                    // FileProvider
                    val fileUri = _Uris.fromFile(_app, file)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        _app.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    imagePath = fileUri.toString()
                }
            } else {
                WXImageObject(it)
            }
        }
    }

    /**
     * Encodes bmp as PNG, where quality 100 has no effect because PNG is lossless. The recycle
     * must come after compress, since a recycled bitmap cannot be encoded.
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        try {
            // Closing a ByteArrayOutputStream has no effect, so the catch only logs.
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }


    /**
     * 生成事务id
     *
     * @param type String
     * @return String
     */
    private fun buildTransaction(type: String): String {
        // An empty type yields only the millis digits, for example 1234, and any other type is
        // prefixed, for example img1234. Two calls with the same type in the same millisecond give
        // the same string.
        return if (TextUtils.isEmpty(type)) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }


    private fun addPreview(activity: Activity, layoutId: Int): View {
        // The cast requires the window's decor view to be a FrameLayout; any other type throws
        // ClassCastException here.
        val rootView = (activity.window.decorView as FrameLayout)
        // Inflating with rootView as the parent but with attachToRoot false gives the root
        // FrameLayout layout params without adding it yet.
        val containerView = LayoutInflater.from(activity).inflate(layoutId, rootView, false)
        // A root without an id takes the layout resource id as its id. A root with its own id
        // first removes any view already in the decor under that id, so repeated shares of that
        // layout replace the old preview.
        if (containerView.id == View.NO_ID) {
            containerView.id = layoutId
        } else {
            rootView.findViewById<View>(containerView.id)?.also { rootView.removeView(it) }
        }
        // Index 0 places the preview beneath the activity content. INVISIBLE, unlike GONE, keeps
        // it in measure and layout, so it gets the size the capture reads.
        rootView.addView(containerView, 0)
        // 置于底层且不可见，仅用于截图
        containerView.visibility = View.INVISIBLE
        return containerView
    }


}
