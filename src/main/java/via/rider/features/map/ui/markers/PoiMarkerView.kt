/*
 * A map POI marker view whose layout is inflated and tinted once in its constructor. The
 * background layer gets backgroundPrimary, the foreground layer gets labelQuaternary, and the icon
 * gets labelPrimary unless the marker is a hub. SRC_ATOP keeps each layer's shape and alpha while
 * replacing its color. Nothing is re-tinted afterwards, so assigning viewType later does not
 * change the rendering.
 */
package via.rider.features.map.ui.markers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.toArgb
import com.pelvevan.design_system.DesignSystemTheme
import via.rider.databinding.PoiMarkerBinding
import via.rider.features.poi.entity.ViewType

/**
 * Represents a POI marker displayed on the map.
 * It has an icon and two layers on top of it, one for background and
 * another for foreground.
 */
@SuppressLint("ViewConstructor")
class PoiMarkerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  viewType: ViewType,
  @DrawableRes val poiIconRes: Int,
  private val isHub: Boolean,
) : FrameLayout(context, attrs, defStyleAttr) {

  var viewType: ViewType = viewType

  /**
   * One design system instance is created per view, and colors are resolved from it against this
   * view's context at each tint step.
   */
  private val designSystem = DesignSystemTheme.create()

  private lateinit var binding: PoiMarkerBinding

  /**
   * Inflation must come first because every later step reads binding, which is lateinit and throws
   * if read before it is assigned.
   */
  init {
    inflateLayout()
    tintBackground()
    tintForeground()
    bindIcon(isHub)
  }

  private fun tintBackground() {
    val color = designSystem.colors(context).backgroundPrimary
    val colorInt: Int = color.toArgb()
    binding.backgroundView.setColorFilter(
      PorterDuffColorFilter(
        colorInt,
        PorterDuff.Mode.SRC_ATOP
      )
    )
  }

  private fun tintForeground() {
    val color = designSystem.colors(context).labelQuaternary
    val colorInt: Int = color.toArgb()
    binding.foregroundView.setColorFilter(
      PorterDuffColorFilter(
        colorInt,
        PorterDuff.Mode.SRC_ATOP
      )
    )
  }

  /**
   * The parameter shadows the property of the same name and always receives that property's value
   * from init.
   */
  private fun bindIcon(isHub: Boolean) {
    binding.iconView.setImageResource(poiIconRes)
    // Apply color to icon only if it's not a Hub.
    if (!isHub) {
      val color = designSystem.colors(context).labelPrimary
      val colorInt: Int = color.toArgb()
      binding.iconView.setColorFilter(
        PorterDuffColorFilter(
          colorInt,
          PorterDuff.Mode.SRC_ATOP
        )
      )
    }
  }

  private fun inflateLayout() {
    binding = PoiMarkerBinding.inflate(
      LayoutInflater.from(context),
      this,
      true
    )
  }
}
