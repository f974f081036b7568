package via.rider.components.skeleton

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import via.rider.infra.logging.ViaLogger

/**
 * A placeholder shown while content loads: the subclass's skeleton rows with a Lottie shimmer
 * drawn over them (startShimmer, stopShimmer).
 */
abstract class SkeletonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val shimmer = LottieDrawable()

    /** The Lottie asset of the shimmer. */
    abstract val lottieFileName: String

    /** The layout of the skeleton rows, or 0 when the subclass builds them in code. */
    @LayoutRes
    abstract fun getLayoutId(): Int

    init {
        @Suppress("LeakingThis")
        initView()
    }

    open fun initView() {
        shimmer.repeatCount = ValueAnimator.INFINITE
        foreground = shimmer
        LottieCompositionFactory.fromAsset(context, lottieFileName)
            .addListener { composition -> shimmer.composition = composition }
            .addFailureListener { logger.warning("shimmer $lottieFileName not loaded: $it") }
    }

    fun startShimmer() {
        shimmer.playAnimation()
    }

    fun stopShimmer() {
        shimmer.cancelAnimation()
    }

    companion object {
        private val logger = ViaLogger.getLogger(SkeletonView::class.java)
    }
}
