/*
 * Re-exports the InputCodeView attribute array as a Java static field.
 */
package via.rider

import hinwech.neumunster.R

object Styleables {
    @JvmField val INPUT_CODE_VIEW: IntArray = R.styleable.InputCodeView
}
