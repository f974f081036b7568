package via.rider.components.components

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import hinwech.neumunster.R

/**
 * The POI sheet's loading indicator: the app's looping loading animation while the POI details load.
 */
class PoiLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LottieAnimationView(context, attrs) {

    init {
        setAnimation(R.raw.lottie_loading_progress)
        repeatCount = LottieDrawable.INFINITE
    }

    fun startLoadingAnimation() = playAnimation()

    fun stopLoadingAnimation() = cancelAnimation()
}
