package via.rider.features.proposal.mapper

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import via.rider.features.proposal.model.LineColor

object LineColorMapper {

    /**
     * The badge is filled with the line colour; its text is black on light colours, white otherwise.
     */
    @JvmStatic
    fun map(color: Color): LineColor =
        LineColor(color = color, fillColor = color, textColor = if (color.luminance() > 0.5f) Color.Black else Color.White)

    @JvmStatic
    fun map(hex: String?): LineColor? = parse(hex)

    /**
     * Accepts "RRGGBB" or "#RRGGBB" (and the alpha forms); null or unparsable text gives null.
     */
    @JvmStatic
    fun parse(hex: String?): LineColor? {
        val text = hex?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return runCatching { android.graphics.Color.parseColor(if (text.startsWith("#")) text else "#$text") }
            .getOrNull()
            ?.let { map(Color(it)) }
    }
}
