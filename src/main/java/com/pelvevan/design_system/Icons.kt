/*
 * Maps the back, close, trailing and tooltip-arrow icons to drawable ids; close and trailing come
 * from this module's R, the rest from the app's.
 */
package com.pelvevan.design_system

import com.pelvevan.design_system.atom.DrawableIcon
import hinwech.neumunster.R as AppR

enum class Icons(override val resId: Int) : DrawableIcon {
    PLEX_BACK_ICON(AppR.drawable.ic_back_arrow)
}

object Icons2 {
    val close = R.drawable.ic_close
    val trailingIcon = R.drawable.ic_trailing
    val tooltipArrowTop = AppR.drawable.ic_plex_arrow_up_24
    val tooltipArrowBottom = AppR.drawable.ic_plex_arrow_down_24
}
