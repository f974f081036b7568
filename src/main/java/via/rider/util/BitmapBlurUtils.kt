/*
 * Blurs a bitmap in software. Its ARGB pixels are copied into an int array, box-averaged along
 * each row into a second array, then box-averaged down each column back into the first array, and
 * a new mutable bitmap is built from the result.
 */
package via.rider.util

import android.content.Context
import android.graphics.Bitmap

object BitmapBlurUtils {
    /** A mutable copy of [bitmap] blurred with a two-pass box blur of [radius] pixels. */
    @JvmStatic
    fun blurBitmap(context: Context?, bitmap: Bitmap, radius: Int): Bitmap {
        // Two full-size int buffers are used, so memory grows with width times height.
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val tmp = IntArray(w * h)
        // The horizontal pass writes into tmp and the vertical pass reads tmp, so the two calls
        // must run in this order.
        boxBlur(pixels, tmp, w, h, radius, horizontal = true)
        boxBlur(tmp, pixels, w, h, radius, horizontal = false)
        // The copy with mutable true is what makes the returned bitmap mutable.
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true)
    }

    private fun boxBlur(src: IntArray, dst: IntArray, w: Int, h: Int, radius: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val length = if (horizontal) w else h
        for (line in 0 until lines) {
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                // The window is clipped at the edges, so fewer pixels are averaged there: with
                // radius 2, i = 0 averages k = 0..2 (n = 3), not five pixels. Radius 0 averages
                // each pixel with itself, so the pixel is unchanged.
                for (k in maxOf(0, i - radius)..minOf(length - 1, i + radius)) {
                    val p = src[if (horizontal) line * w + k else k * w + line]
                    // Alpha uses ushr so the top byte is read without sign extension.
                    a += p ushr 24; r += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF; n++
                }
                // Integer division truncates, so each channel's average is rounded down.
                dst[if (horizontal) line * w + i else i * w + line] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
    }
}
