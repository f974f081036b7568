package via.rider.util

import android.view.animation.Interpolator
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow

/** Eases the pass auto-renew switch into place with a small overshoot and settle. */
class ViaPassInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float =
        (1 - 2.0.pow(-6.0 * input) * cos(input * PI * 1.5)).toFloat()
}
