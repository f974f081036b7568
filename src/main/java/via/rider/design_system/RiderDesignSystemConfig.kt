package via.rider.design_system

import com.pelvevan.design_system.ViaColors

/** The rider app's colour sets, handed to the design system at start-up. */
class RiderDesignSystemConfig @JvmOverloads constructor(
    val lightColors: ViaColors = getLightTokens(),
    val darkColors: ViaColors = getDarkTokens()
)
