/*
 * Catches the back key in onKeyPreIme, before the input method gets it, so the field handles back
 * itself.
 */
package via.rider.components.tipping

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText
import via.rider.infra.utils.KeyboardUtils

/** The custom tip amount field: back while typing closes the keyboard and leaves the field. */
class CustomTipEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key release is acted on, and only while the field has focus.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && hasFocus()) {
            KeyboardUtils.hideKeyboard(context, this)
            clearFocus()
            // Returning true consumes the release, so it does not go on to the input method.
            return true
        }
        // Other keys, and back while the field is unfocused, get the default handling.
        return super.onKeyPreIme(keyCode, event)
    }
}
