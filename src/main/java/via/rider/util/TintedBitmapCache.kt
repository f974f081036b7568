package via.rider.util

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import androidx.annotation.DrawableRes

/**
 * LruCache of tinted bitmaps, keyed by drawable, tint color and color to keep.
 */
class TintedBitmapCache(private val context: Context) {
    companion object {
        /**
         * One eighth of the maximum heap in kilobytes; a 256 MB heap gives 32768.
         */
        private val maxCacheKb = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        private val cacheSize = maxCacheKb / 8
    }

    private val cache = object : LruCache<Int, Bitmap?>(cacheSize) {
        override fun sizeOf(key: Int, value: Bitmap?): Int = ((value?.byteCount ?: 0) / 1024).coerceAtLeast(1)
    }

    private fun cacheKey(
        @DrawableRes drawable: Int,
        color: Int?,
    ): Int {
        return 31 * (31 * 17 + drawable) + (color ?: 0)
    }

    fun getTintedBitmap(
        @DrawableRes drawable: Int,
        tintColor: Int? = null,
        colorToKeep: Int? = null,
    ): Bitmap? {
        // A null tint or colorToKeep shares the key of 0, so such calls get whichever bitmap
        // was cached first.
        val key = 31 * cacheKey(drawable, tintColor ?: 0) + (colorToKeep ?: 0)
        // A null bitmap is never cached, so creation is retried on the next call.
        if (cache.get(key) == null) {
            with(MapIconUtil.createTintedBitmap(context, drawable, tintColor, colorToKeep)) {
                if (this != null) cache.put(key, this)
            }
        }
        return cache.get(key)
    }
}
