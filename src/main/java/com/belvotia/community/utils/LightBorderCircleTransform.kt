package com.belvotia.community.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Crops an avatar to a circle and rings it with a thin light border.
 */
class LightBorderCircleTransform : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        val size = Math.min(circle.width, circle.height)
        val border = Math.max(1f, size / 40f)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = border
        paint.color = Color.parseColor("#EEEEEE")
        Canvas(circle).drawCircle(circle.width / 2f, circle.height / 2f, (size - border) / 2f, paint)
        return circle
    }

    override fun equals(other: Any?): Boolean = other is LightBorderCircleTransform

    override fun hashCode(): Int = ID.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Charsets.UTF_8))
    }

    companion object {
        private const val ID = "com.belvotia.community.utils.LightBorderCircleTransform"
    }
}
