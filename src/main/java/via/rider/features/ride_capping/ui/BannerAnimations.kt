package via.rider.features.ride_capping.ui

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/** The springs that slide the upcoming rides banner and the buttons under it in and out. */
object BannerAnimations {
    private const val STIFFNESS = SpringForce.STIFFNESS_LOW

    fun configuredPropertySpring(
        view: View,
        property: DynamicAnimation.ViewProperty,
        finalPosition: Float,
        stiffness: Float,
    ): SpringAnimation = SpringAnimation(view, property, finalPosition).apply {
        spring.stiffness = stiffness
        spring.dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
    }

    fun propertySpring(view: View, finalPosition: Float, property: DynamicAnimation.ViewProperty): SpringAnimation =
        configuredPropertySpring(view, property, finalPosition, STIFFNESS)

    fun translateSpring(view: View, finalPosition: Float): SpringAnimation =
        propertySpring(view, finalPosition, DynamicAnimation.TRANSLATION_Y)

    /** Back to where the view was laid out. */
    fun resetSpring(view: View): SpringAnimation = translateSpring(view, 0f)

    fun hiddenAlpha(): Float = 0f
}
