/*
 * Extension helpers for an Android store app. String URLs go through refererUrl, so every Glide
 * request built from a string carries the store host as Referer, and the loaders add rounded,
 * circle or upload-style drawables. The grayTheme variants desaturate a window or view when
 * Constant.isGrayTheme() is true. The rest are formatting, LoadData refresh wrappers, view lookups
 * and a delegate that keeps fragment properties in arguments. Each @JvmName twin takes the
 * receiver as its first parameter so Java can call it as a plain static function.
 */
package com.belravex.store.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.belravex.store.Constant
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import com.belravex.store.R
import com.belravex.store.network.LoadData
import com.zhusx.core.utils._Doubles
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.utils._Span

import java.io.ByteArrayOutputStream
import java.io.File

import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

@SuppressLint("CheckResult")
fun ImageView.loadRoundImage(url: String?) {
    // CenterCrop runs before RoundedCorners so the 8 dp corners are cut from the cropped bitmap;
    // the other branch rounds the image at its own scale. dip(8) turns 8 dp into pixels for the
    // screen density.
    if (scaleType == ImageView.ScaleType.CENTER_CROP) {
        Glide.with(this)
            .load(url?.refererUrl())
            .apply(
                RequestOptions.bitmapTransform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(dip(8))
                    )
                )
                    .error(R.drawable.round_gray_8_bg)
                    .placeholder(R.drawable.round_gray_8_bg)
                    .fallback(
                        R.drawable.round_gray_8_bg
                    )
            )
            .into(this)
    } else {
        Glide.with(this)
            .load(url?.refererUrl())
            .apply(
                RequestOptions.bitmapTransform(RoundedCorners(dip(8)))
                    .error(R.drawable.round_gray_8_bg)
                    .placeholder(R.drawable.round_gray_8_bg)
                    .fallback(
                        R.drawable.round_gray_8_bg
                    )
            )
            .into(this)
    }
}

@SuppressLint("CheckResult")
fun ImageView.loadRoundImage(file: File?) {
    // A null or missing file returns before any request starts, so the view keeps whatever it
    // already shows; unlike the url loader, no placeholder or error drawable is set.
    if (file == null) {
        return
    }

    if (!file.exists()) {
        return
    }

    Glide.with(this)
        .load(file)
        .apply(
            RequestOptions.bitmapTransform(RoundedCorners(dip(8)))
        )
        .into(this)
}

@SuppressLint("CheckResult")
fun ImageView.loadCircleImage(url: String?) {
    // A blank url gives a null model, and with no fallback set Glide shows the error drawable, so
    // the default header appears for missing and failed avatars alike.
    Glide.with(this).load(url.refererUrl()).apply(
        RequestOptions.bitmapTransform(CircleCrop())
            .error(R.drawable.ic_default_header)
            .placeholder(
                R.drawable.ic_default_header
            )
    ).into(this)
}

@SuppressLint("CheckResult")
fun ImageView.loadUrlImageForUpload(url: String?) {
    // The upload icon is used for the placeholder, the fallback and the error state, so an empty
    // slot and a failed load look the same.
    Glide.with(this).load(url.refererUrl())
        .apply(
            RequestOptions()
                .placeholder(R.drawable.ic_upload)
                .fallback(R.drawable.ic_upload)
                .error(R.drawable.ic_upload)
        )
        .into(this)
}

@SuppressLint("CheckResult")
fun ImageView.loadUrlImage(url: String?, res: Int = -1) {
    val builder = Glide.with(this)
        .load(url.refererUrl())

    // The default of -1 means the caller gave no drawable, so no placeholder, error or fallback is
    // applied.
    if (res != -1) {
        builder.apply(
            RequestOptions()
                .error(res)
                .placeholder(res)
                .fallback(res)
        )
    }

    builder.into(this)
}

@SuppressLint("CheckResult")
fun ImageView.loadUrlImage(resId: Int) {
    Glide.with(this)
        .load(resId)
        .into(this)
}

@SuppressLint("CheckResult")
fun ImageView.loadUrlImage(file: File?) {
    if (file == null) {
        return
    }

    if (!file.exists()) {
        return
    }

    Glide.with(this)
        .load(file)
        .into(this)
}

// Glide URL that sends the store host as Referer; null for a blank url
fun String?.refererUrl(): GlideUrl? {
    // The url is trimmed before the check, so "  " gives null and " a.png " is loaded as "a.png".
    val url = this?.trim()
    if (url.isNullOrBlank()) {
        return null
    }

    // The lambda is GlideUrl's header provider; every request built from this URL sends this
    // Referer header.
    return GlideUrl(url) {
        mapOf("Referer" to Constant.BASE_HOST)
    }
}

/**
 * Without the JvmName this function and the extension would both compile to refererUrl(String) in
 * one class and clash; the same holds for the other Of twins.
 */
@JvmName("refererUrlOf")
fun refererUrl(url: String?) = url.refererUrl()

/**
 * SimpleTarget without a size requests the original size, and result runs only on success; a
 * failed load calls nothing.
 */
fun Context.loadBitmap(url: String, result: (Bitmap) -> Unit) {
    Glide.with(this)
        .asBitmap()
        .load(url)
        .into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                result(resource)
            }
        })
}

/**
 * radius is in dp. For example, cornerDrawable(white, 4, red) gives 4 dp corners with a 1 dp red
 * border, and leaving strokeColor at its default draws no border.
 */
fun TextView.cornerDrawable(backgroundColor: Int, radius: Int, strokeColor: Int = backgroundColor) {
    val gradientDrawable = GradientDrawable().apply {
        cornerRadius = context.dip(radius).toFloat()
        setColor(backgroundColor)
        if (backgroundColor != strokeColor)
            setStroke(context.dip(1), strokeColor)
    }

    background = gradientDrawable
}


/**
 * A saturation of 0 makes the colour matrix grayscale, and a hardware layer with this paint
 * applies the filter to the whole view tree.
 */
fun Activity.grayTheme() {
    val decorView = window.decorView
    if (Constant.isGrayTheme()) {
        val paint = Paint()
        val colorMatrix = ColorMatrix()
        colorMatrix.setSaturation(0f)
        val filter = ColorMatrixColorFilter(colorMatrix)
        paint.colorFilter = filter
        decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }
}

/**
 * A dialog with no window is left unchanged.
 */
fun Dialog.grayTheme() {
    val decorView = window?.decorView
    if (decorView != null && Constant.isGrayTheme()) {
        val paint = Paint()
        val colorMatrix = ColorMatrix()
        colorMatrix.setSaturation(0f)
        val filter = ColorMatrixColorFilter(colorMatrix)
        paint.colorFilter = filter
        decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }
}

fun View.grayTheme() = run {
    if (Constant.isGrayTheme()) {
        val paint = Paint()
        val colorMatrix = ColorMatrix()
        colorMatrix.setSaturation(0f)
        val filter = ColorMatrixColorFilter(colorMatrix)
        paint.colorFilter = filter
        setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }
}


fun List<Any>.toJson(): String = Gson().toJson(this)

fun String.formatDecimals(): String {
    return _Doubles.format(toDouble(), 2, true)
}

fun Double.formatDecimals(): String {
    return _Doubles.format(this, 2, true)
}

fun <T> LoadData<T>.refreshDataForExtra(vararg params: Pair<String, Any?>, onSuccess: () -> Unit) {
    this._refreshDataWithExtra({
        onSuccess()
    }, params)
}

@JvmName("refreshDataForExtraOf")
fun <T> refreshDataForExtra(loadData: LoadData<T>, vararg params: Pair<String, Any?>, onSuccess: () -> Unit) =
    loadData.refreshDataForExtra(*params, onSuccess = onSuccess)

fun <T> LoadData<T>.refreshDataForExtra(
    map: MutableMap<String, Any>,
    vararg params: Pair<String, Any?>,
    onSuccess: () -> Unit
) {
    this._refreshDataWithExtra({
        onSuccess()
    }, map, *params)
}

/**
 * The receiver is recycled, so callers must use only the returned bitmap. That bitmap is
 * re-decoded from JPEG at quality 70, which drops any transparency.
 */
fun Bitmap.defaultCompress(): Bitmap {
    val baos = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.JPEG, 70, baos)
    recycle()

    val bytes = baos.toByteArray()

    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}

/**
 * Only null or "" is replaced by fallback. A string of spaces is returned unchanged.
 */
fun String?.emptyToShow(fallback: String?): String? {
    return if (TextUtils.isEmpty(this)) {
        fallback
    } else this
}

@JvmName("emptyToShowOf")
fun emptyToShow(s: String?, fallback: String?) = s.emptyToShow(fallback)

fun showRMB(s: String?) = s.showRMB()

/**
 * Null gives an empty text; otherwise the yuan sign is sized by textSize and the value keeps the
 * surrounding size. showRMB(s) above uses the default of 8.
 */
fun String?.showRMB(textSize: Int = 8): CharSequence {
    return if (this == null) {
        ""
    } else _Span.newSpan("¥").setTextSize(textSize).append(this).build()
}

/**
 * The lookup casts to the declared type, so an id that names another kind of view throws
 * ClassCastException.
 */
fun Activity.findTv(id: Int): TextView = findViewById(id)
fun Activity.findEdt(id: Int): EditText = findViewById(id)
fun Activity.findRv(id: Int): RecyclerView = findViewById(id)
fun Activity.findSrl(id: Int): SmartRefreshLayout = findViewById(id)
fun View.onClick(l: (View) -> Unit) = setOnClickListener(l)
/**
 * Anko puts each pair into the Intent as an extra before it starts c.
 */
fun Context.startActivity(c: Class<out Activity>, vararg params: Pair<String, Any?>) = AnkoInternals.internalStartActivity(this, c, params)

/**
 * A fragment property kept in the fragment's arguments under its own name, so a fragment that the
 * FragmentManager restores without the pager's getItem still has it; default until it is set.
 */
class ArgumentAttr<T>(private val default: T) : ReadWriteProperty<Fragment, T> {
    // Missing arguments, a missing key and a stored null all yield default, so a property whose
    // default is 5 and that was set to null reads back 5.
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        thisRef.arguments?.get(property.name) as T? ?: default

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        // The existing Bundle is reused, so other arguments survive. Assigning arguments after the
        // fragment's state is saved throws, so set these before the fragment is added.
        thisRef.arguments = (thisRef.arguments ?: Bundle()).apply { putAll(bundleOf(property.name to value)) }
    }
}
