package via.rider.util

import java.text.Normalizer

/**
 * Utility for stripping diacritics from text.
 */
object DiacriticStripper {

    private val COMBINING_MARKS_REGEX = "\\p{InCombiningDiacriticalMarks}+".toRegex()

    /**
     * Removes accents/diacritics from this text, e.g. "Cẩm Phả" becomes "Cam Pha".
     */
    fun CharSequence.removeDiacritics(): String {
        // NFD splits each accented letter into a base letter plus combining marks, which the regex
        // then drops.
        return Normalizer.normalize(this, Normalizer.Form.NFD)
            .replace(COMBINING_MARKS_REGEX, "")
    }
}
