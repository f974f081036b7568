/*
 * Hosts the design system's compose PlexInputField inside a classic Android view, so view code can
 * configure it through plain properties and listener interfaces. Setters for values that must
 * update a live field (text, trailing icon and its description, visual transformation, read-only
 * flag) push into state flows that Content collects, so a change recomposes the field. The other
 * properties are read when Content composes. User edits travel back through the field's onChange
 * into currentText and the ChangeListener. Focus gained by the host view is passed through a
 * Compose state flag to a FocusRequester on the field.
 */
package via.rider.design_system.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillType as ComposeAutofillType
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import com.pelvevan.design_system.DesignSystemComponents
import com.pelvevan.design_system.atom.PlexInputField
import hinwech.neumunster.R
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The constructor overloads allow a call with only a context or with attrs; attrs and defStyleAttr
 * go only to the superclass and set no properties here.
 */
class PlexInputFieldView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AbstractComposeView(context, attrs, defStyleAttr) {

    @Composable
    override fun Content() {
        // The composition is disposed when the view leaves the window, so remembered values such
        // as the focus requester and the field state are created again when it composes after
        // reattaching.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        val focusRequester = remember { FocusRequester() }
        val currentView = LocalView.current

        // Passes focus gained by the view on to the compose input field
        LaunchedEffect(focusedState.value) {
            if (focusedState.value) {
                // Clearing the flag first means the next focus gain changes the key from false to
                // true and runs the effect again; the clearing itself reruns the effect, which
                // then does nothing.
                focusedState.value = false
                // Posting defers the request to a later main-thread message, after the composition
                // that binds the requester to the field through its modifier.
                currentView.post { focusRequester.requestFocus() }
            }
        }

        DesignSystemComponents.DesignSystemTheme {
            // Each collected flow recomposes this block when its setter changes the value.
            val trailingIconValue = trailingIconState.collectAsState()
            val trailingIconDescriptionValue = trailingIconDescriptionState.collectAsState()
            val visualTransformationValue = visualTransformationState.collectAsState()
            val readOnlyValue = readOnlyState.collectAsState()
            val textValue = textState.collectAsState()
            val textVersionValue = textVersionState.collectAsState()
            // Keyed on the text flow's value and the set count, so the field state is rebuilt only
            // when the text setter runs. Typing never emits, so recomposition does not reset what
            // the user typed. The cursor goes to the end: for "abc" the selection is 3..3.
            val textFieldValue = remember(textValue.value, textVersionValue.value) {
                val newText = textValue.value.orEmpty()
                val newValue = TextFieldValue(text = newText, selection = TextRange(newText.length))
                mutableStateOf(newValue)
            }
            // The callback lambdas read the listener properties only when they fire, so listeners
            // assigned after composition still get events. Keyboard type, IME action and autofill
            // type are mapped from plain properties at composition time; NONE maps to null, which
            // listOfNotNull turns into an empty list, while EMAIL gives a one-element list holding
            // EmailAddress. onTextDetected is null when no autofillConverter is set.
            PlexInputField(
                modifier = Modifier.focusRequester(focusRequester),
                text = textFieldValue,
                onChange = { newText ->
                    // Only the stored text changes; the field state already holds the typed text
                    currentText = newText
                    onChange?.onTextChanged(newText)
                },
                onKeyEvent = { keyEvent ->
                    onKeyEvent?.onKeyEvent(keyEvent)
                },
                label = this@PlexInputFieldView.label,
                placeholder = this@PlexInputFieldView.placeholder,
                helperText = this@PlexInputFieldView.helperText,
                tint = this@PlexInputFieldView.iconTint,
                leadingIcon = leadingIcon,
                helperErrorText = this@PlexInputFieldView.errorMessage,
                clearIconOnClick = { clearIconOnClick?.onClick() },
                trailingIcon = trailingIconValue.value,
                trailingIconDescription = trailingIconDescriptionValue.value,
                trailingIconOnClick = { trailingIconOnClick?.onClick() },
                onFieldClick = { fieldOnClick?.onClick() },
                showTrailingIcon = showClearIcon,
                visualTransformation = visualTransformationValue.value,
                keyboardType = KeyboardTypePlexInputField.toKeyboardType(keyboardTypePlexInputField),
                imeAction = ImeActionPlexInputField.toImeAction(imeActionPlexInputField),
                readOnlyField = readOnlyValue.value,
                clearButtonDescription = stringResource(R.string.talkback_clear),
                autofillTypes = AutofillTypePlexInputField.toAutofillType(autofillType = autofillType).let(::listOfNotNull),
                onTextDetected = autofillConverter?.let { convert ->
                    { receivedText: String ->
                        val convertedText = convert(receivedText)
                        // Assigning through the text setter bumps the set count, so the field is
                        // rebuilt showing the converted text with the cursor at its end, even when
                        // it matches the previously set value.
                        text = convertedText
                        onChange?.onTextChanged(convertedText)
                    }
                },
            )
        }
    }

    private var readOnly: Boolean = false
    /**
     * Each flow backs a public setter and is collected in Content; a null icon or transformation
     * is passed straight to the field.
     */
    private val trailingIconState = MutableStateFlow<Int?>(null)
    private val trailingIconDescriptionState = MutableStateFlow<String?>(null)
    private val visualTransformationState = MutableStateFlow<VisualTransformation?>(null)
    private val readOnlyState = MutableStateFlow<Boolean>(false)
    private val textState = MutableStateFlow<String?>(null)
    private val textVersionState = MutableStateFlow(0)
    /**
     * Plain Compose state rather than a flow, because it keys the LaunchedEffect and is also
     * written back from inside it.
     */
    private val focusedState = mutableStateOf<Boolean>(false)

    var label: String? = null
    var placeholder: String? = null
    private var helperText: String? = null
    private var errorMessage: String? = null
    private var iconTint: Color? = null
    private var leadingIcon: Int? = null
    /**
     * The getter reads the flow, so it reports the last value set.
     */
    var trailingIcon: Int? = null
        get() = trailingIconState.value
        set(value) {
            trailingIconState.value = value
            field = value
        }
    private var clearIconOnClick: ClickListener? = null
    var trailingIconOnClick: ClickListener? = null
    var fieldOnClick: FieldClickListener? = null
    /**
     * Receives the full new text, both for typed edits and for converted autofill text.
     */
    var onChange: ChangeListener? = null
    var trailingIconContentDescription: String? = null
        set(value) {
            field = value
            trailingIconDescriptionState.value = value
        }
    var onKeyEvent: KeyEventListener? = null
    var visualTransformation: VisualTransformation? = null
        set(value) {
            visualTransformationState.value = value
            field = value
        }

    fun interface ClickListener {
        fun onClick()
    }

    fun interface FieldClickListener {
        fun onClick()
    }

    fun interface ChangeListener {
        fun onTextChanged(text: String)
    }

    fun interface KeyEventListener {
        fun onKeyEvent(keyEvent: Int)
    }

    /**
     * Pushing the flag through readOnlyState lets a live field switch between editable and
     * read-only without recreating the view.
     */
    fun setReadOnlyField(readOnlyField: Boolean) {
        readOnlyState.value = readOnlyField
        readOnly = readOnlyField
    }

    /**
     * Starts as an empty string while textState starts as null, so the getter returns an empty
     * string before any set, and the field also shows empty text because null passes through
     * orEmpty.
     */
    private var currentText: String? = ""

    /**
     * The getter returns the latest text from either source: a set through this property or a user
     * edit reported by onChange.
     */
    var text: String?
        get() = currentText
        set(value) {
            // A StateFlow emits nothing when the new value equals the current one, so the set
            // count also changes to rebuild the field when the same value is set again.
            textState.value = value
            textVersionState.value += 1
            currentText = value
        }

    var showClearIcon: Boolean = true

    /**
     * Read only when Content composes, through toKeyboardType.
     */
    var keyboardTypePlexInputField: KeyboardTypePlexInputField = KeyboardTypePlexInputField.TEXT

    enum class KeyboardTypePlexInputField {
        PASSWORD,
        EMAIL,
        TEXT,
        NUMBER,
        DECIMAL,
        ;

        companion object {
            /**
             * Because this when is used as an expression over every constant, adding a constant
             * fails compilation until it is mapped.
             */
            fun toKeyboardType(keyboardTypePlexInputField: KeyboardTypePlexInputField) =
                when (keyboardTypePlexInputField) {
                    PASSWORD -> KeyboardType.Password
                    EMAIL -> KeyboardType.Email
                    TEXT -> KeyboardType.Text
                    NUMBER -> KeyboardType.Number
                    DECIMAL -> KeyboardType.Decimal
                }
        }
    }

    var imeActionPlexInputField: ImeActionPlexInputField = ImeActionPlexInputField.DEFAULT

    enum class ImeActionPlexInputField {
        DEFAULT,
        NEXT,
        ;

        companion object {
            fun toImeAction(imeActionPlexInputField: ImeActionPlexInputField) =
                when (imeActionPlexInputField) {
                    DEFAULT -> ImeAction.Default
                    NEXT -> ImeAction.Next
                }
        }
    }

    /**
     * With NONE, the default, the field gets an empty autofill list.
     */
    var autofillType: AutofillTypePlexInputField = AutofillTypePlexInputField.NONE

    /**
     * When set, detected autofill text passes through this function before it is stored and
     * reported; when null, the field gets no text-detection callback.
     */
    var autofillConverter: ((String) -> String)? = null

    enum class AutofillTypePlexInputField {
        NONE,
        EMAIL,
        FIRST_NAME,
        LAST_NAME,
        FULL_NAME,
        PHONE_NUMBER_WITHOUT_CODE,
        PHONE_NUMBER_WITH_CODE,
        ZIP_CODE,
        ;

        companion object {
            /**
             * NONE is the only constant mapped to null, and the call site turns that null into an
             * empty list.
             */
            fun toAutofillType(autofillType: AutofillTypePlexInputField) =
                when (autofillType) {
                    NONE -> null
                    EMAIL -> ComposeAutofillType.EmailAddress
                    FIRST_NAME -> ComposeAutofillType.PersonFirstName
                    LAST_NAME -> ComposeAutofillType.PersonLastName
                    FULL_NAME -> ComposeAutofillType.PersonFullName
                    PHONE_NUMBER_WITHOUT_CODE -> ComposeAutofillType.PhoneNumberNational
                    PHONE_NUMBER_WITH_CODE -> ComposeAutofillType.PhoneNumber
                    ZIP_CODE -> ComposeAutofillType.PostalCode
                }
        }
    }

    /**
     * Fires for the host view. Gaining focus sets the flag to true and triggers the forwarding
     * effect in Content; losing focus writes false, which the effect ignores.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        focusedState.value = gainFocus
    }
}
