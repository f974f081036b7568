package via.rider.components.concessions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import hinwech.neumunster.R
import via.rider.components.CustomButton
import via.rider.frontend.entity.rider.concessions.ConcessionsSettings

/**
 * The button row under a concession's input fields. Outside edit mode only "edit" shows (and only
 * when the concession is editable); in edit mode "apply" and "discard" replace it.
 */
class ConcessionDynamicFieldButton(
    context: Context,
    private val settings: ConcessionsSettings
) : LinearLayout(context) {

    val sendButton: CustomButton
    val discardButton: CustomButton
    val editButton: CustomButton

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.view_concession_dynamic_field_button, this, true)
        sendButton = findViewById(R.id.btnConcessionSend)
        discardButton = findViewById(R.id.btnConcessionDiscard)
        editButton = findViewById(R.id.btnConcessionEdit)
        editButton.visibility = if (settings.isEditable) View.VISIBLE else View.GONE
    }

    fun showEditMode() {
        editButton.visibility = View.GONE
        sendButton.visibility = View.VISIBLE
        discardButton.visibility = View.VISIBLE
    }

    fun setSendButtonEnabled(enabled: Boolean) {
        sendButton.isEnabled = enabled
        sendButton.alpha = if (enabled) 1f else DISABLED_ALPHA
    }

    private companion object {
        const val DISABLED_ALPHA = 0.5f
    }
}
