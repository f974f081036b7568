package com.pelvevan.design_system.helpers

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import com.pelvevan.design_system.ViaColors

/** Picks foreground colours that stay readable (WCAG AA, 4.5:1) on a given background. */
object ColorBlender {
    private const val MIN_CONTRAST = 4.5f

    private fun contrast(a: Color, b: Color): Float {
        val la = a.luminance() + 0.05f
        val lb = b.luminance() + 0.05f
        return if (la > lb) la / lb else lb / la
    }

    /**
     * Returns the text colour as seen on the background; when that lacks contrast it is moved
     * towards black or white, whichever contrasts more with the background, until it is readable.
     */
    fun blend(bgColor: Color, textColor: Color): Color {
        val background = bgColor.compositeOver(Color.White)
        val text = textColor.compositeOver(background)
        if (contrast(text, background) >= MIN_CONTRAST) return text
        val target = if (contrast(Color.Black, background) >= contrast(Color.White, background)) Color.Black else Color.White
        for (step in 1..10) {
            val candidate = lerp(text, target, step / 10f)
            if (contrast(candidate, background) >= MIN_CONTRAST) return candidate
        }
        return target
    }

    /** Blends whichever of the token set's primary or button label colour suits the background. */
    fun blendWithTokens(bgColor: Color, tokens: ViaColors): Color {
        val primary = Color(tokens.getLabelPrimary())
        val inverse = Color(tokens.getLabelButton())
        val background = bgColor.compositeOver(Color.White)
        val label = if (contrast(primary, background) >= contrast(inverse, background)) primary else inverse
        return blend(bgColor, label)
    }
}
