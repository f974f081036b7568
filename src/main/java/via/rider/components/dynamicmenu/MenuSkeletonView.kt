/*
 * Draws a side menu placeholder in code: initView first runs the base setup, then adds one
 * vertical column of six light grey bars with rounded corners. startLoading shows the view and
 * starts its shimmer. stopLoading stops the shimmer and hides the view.
 */
package via.rider.components.dynamicmenu

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import via.rider.components.skeleton.SkeletonView

/** The side menu while its items load: grey rows with a shimmer (startLoading, stopLoading). */
class MenuSkeletonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SkeletonView(context, attrs, defStyleAttr) {
    override val lottieFileName: String get() = "title_subtitle_flash_animation.json"

    override fun getLayoutId() = 0

    override fun initView() {
        super.initView()
        val density = resources.displayMetrics.density
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Each bar is 160 by 16 dp, indented 24 dp, with 16 dp above and below it. That is 48 dp
        // per bar, so the column is 288 dp tall; at density 2.0 each bar is 320 by 32 px.
        repeat(ROWS) {
            rows.addView(View(context).apply {
                background = GradientDrawable().apply {
                    setColor(Color.LTGRAY)
                    cornerRadius = 4 * density
                }
            }, LinearLayout.LayoutParams((160 * density).toInt(), (16 * density).toInt()).apply {
                setMargins((24 * density).toInt(), (16 * density).toInt(), 0, (16 * density).toInt())
            })
        }
        addView(rows)
    }

    fun startLoading() {
        visibility = VISIBLE
        startShimmer()
    }

    fun stopLoading() {
        // The shimmer is stopped before the view is hidden.
        stopShimmer()
        visibility = GONE
    }

    private companion object {
        const val ROWS = 6
    }
}
