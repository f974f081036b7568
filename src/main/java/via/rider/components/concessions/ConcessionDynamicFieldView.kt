package via.rider.components.concessions

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import hinwech.neumunster.R
import via.rider.components.CustomEditText
import via.rider.components.CustomTextView
import via.rider.frontend.entity.rider.concessions.ConcessionDynamicField
import via.rider.frontend.entity.rider.concessions.ConcessionsSettings

/**
 * One input field of a concession: its name above an input that stays read-only until the row is
 * put in edit mode ([enableInput]). The value starts from the field's server value.
 */
class ConcessionDynamicFieldView(
    context: Context,
    private val field: ConcessionDynamicField,
    private val settings: ConcessionsSettings
) : LinearLayout(context) {

    private val nameView: CustomTextView
    private val input: CustomEditText
    private val divider: View

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_concession_dynamic_field, this, true)
        nameView = findViewById(R.id.tvDynamicFieldName)
        input = findViewById(R.id.etDynamicField)
        divider = findViewById(R.id.dynamicFieldDivider)

        val name = field.name.orEmpty()
        nameView.text = if (field.isOptional) {
            context.getString(R.string.concession_dynamic_field_optional, name)
        } else {
            name
        }
        input.hint = field.hint
        input.contentDescription = "${settings.name.orEmpty()} $name".trim()
        if (field.type == TYPE_NUMBER) {
            input.inputType = InputType.TYPE_CLASS_NUMBER
        }
        field.maxLength?.takeIf { it > 0 }?.let { input.filters = arrayOf(InputFilter.LengthFilter(it)) }
        setValue(field.value)
        input.isEnabled = false
    }

    /** The text currently typed in the field. */
    val fieldInput: String
        get() = input.text?.toString().orEmpty()

    fun isOptional(): Boolean = field.isOptional

    fun setValue(value: String?) {
        input.setText(value.orEmpty())
    }

    fun enableInput() {
        input.isEnabled = true
    }

    /** The last field has no divider under it; the button row follows. */
    fun markAsLast() {
        divider.visibility = View.GONE
    }

    override fun setOnFocusChangeListener(listener: OnFocusChangeListener?) {
        super.setOnFocusChangeListener(listener)
        // Focus lands on the input, not on this container.
        input.onFocusChangeListener = listener
    }

    private companion object {
        const val TYPE_NUMBER = "number"
    }
}
