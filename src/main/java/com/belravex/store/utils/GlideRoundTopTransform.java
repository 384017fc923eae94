/*
 * A Glide bitmap transformation that center-crops the image to the target size and then rounds
 * only its top two corners. It draws the cropped image once as a rounded rectangle, then again as
 * a plain rectangle over everything below the corner radius. The value passed to the constructor
 * is used directly as that radius.
 */
package com.belravex.store.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class GlideRoundTopTransform extends BitmapTransformation {

    private float radius = 0f;

    public GlideRoundTopTransform(int dp) {
        this.radius =  dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        // A null center-crop result passes through as null.
        if (source == null) return null;
        // BitmapPool.get returns a cleared ARGB_8888 bitmap of the source size, so the corner
        // areas left undrawn stay transparent.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint_radius = new Paint();
        paint_radius.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint_radius.setAntiAlias(true);
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint_radius);
        // Paint over the rounded bottom corners so only the top corners stay rounded
        RectF rect2 = new RectF(0, radius, source.getWidth(), source.getHeight());
        // For a 200 by 100 bitmap with radius 16, this rectangle covers rows 16 to 100, squaring
        // the bottom corners while the top 16 rows keep their curves.
        canvas.drawRect(rect2, paint_radius);
        return result;
    }

}
