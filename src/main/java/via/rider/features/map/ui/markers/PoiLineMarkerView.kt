package via.rider.features.map.ui.markers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.pelvevan.design_system.DesignSystemTheme
import com.pelvevan.design_system.ViaColors
import com.pelvevan.design_system.helpers.ColorBlender
import via.rider.databinding.PoiLineMarkerBinding
import via.rider.features.poi.entity.ViewType

@SuppressLint("ViewConstructor")
class PoiLineMarkerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  viewType: ViewType,
  @DrawableRes val poiIconRes: Int,
  val lineColor: Int? = null,
  val preferredIconColor: Color? = null,
) : FrameLayout(context, attrs, defStyleAttr) {

  var viewType: ViewType = viewType

  private val designTokens: ViaColors = DesignSystemTheme.create().colors(context)
  private lateinit var binding: PoiLineMarkerBinding

  init {
    bindViews()
  }

  private fun bindViews() {
    binding = PoiLineMarkerBinding.inflate(
      LayoutInflater.from(context),
      this,
      true
    )
    binding.iconView.setImageResource(poiIconRes)
    // Without lineColor both views keep their drawable colors; with it the line takes that color
    // and the icon gets a tint derived from it.
    lineColor?.let {
      // SRC_IN keeps the drawable's alpha mask and replaces its color entirely.
      binding.lineView.setColorFilter(it, PorterDuff.Mode.SRC_IN)
      // This local shadows the property and wraps the same color as a Compose Color for blending.
      val lineColor = Color(it)
      val foregroundArgb = resolveIconColor(lineColor).toArgb()
      binding.iconView.setColorFilter(foregroundArgb, PorterDuff.Mode.SRC_IN)
    }
  }

  /**
   * Resolves the icon color by blending the background color with the preferred icon color, or
   * with the Design System colors if no preferred icon color is set.
   *
   * @param backgroundColor the background color where the icon is placed on
   * @return resolved icon color
   */
  private fun resolveIconColor(backgroundColor: Color): Color {
    // A preferred icon color takes precedence over the design tokens, and either way the result
    // depends on the line color.
    return preferredIconColor?.let {
      ColorBlender.blend(backgroundColor, it)
    } ?: run {
      ColorBlender.blendWithTokens(backgroundColor, designTokens)
    }
  }
}
