/*
 * Shows a fixed-length verification code as a row of per-character slots, while all typing goes
 * into one hidden edit text. Every text change on that hidden field runs afterTextChanged, which
 * redraws each slot from the text (its character, underline and cursor) and passes the text and
 * its completeness to the CodeEnteredListener. A length change rebuilds the slots, the field's
 * length filter and the input type together through createElements, so the slot count tracks
 * codeLength. Autofill is pointed only at the hidden field, which carries the SMS one-time-code
 * hint, and the slots are kept out of autofill.
 */
package via.rider.components.verification;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import hinwech.neumunster.R;

import via.rider.Styleables;
import via.rider.components.CustomEditText;
import via.rider.components.TextWatcherAdapter;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;

public class InputCodeView extends ConstraintLayout implements TextWatcherAdapter, View.OnFocusChangeListener {

    private static final ViaLogger logger = ViaLogger.getLogger(InputCodeView.class);

    /**
     * Number of slots and maximum text length. Defaults to 6 and can be replaced by the layout
     * attribute or by updateCodeLength.
     */
    private int codeLength = 6;
    /**
     * Chooses the numeric or text input type for both the hidden field and each slot. It changes
     * only through updateCodeLength.
     */
    private boolean numericInput = true;
    private CodeEnteredListener codeEnteredListener;

    private LinearLayout digitsContainer;
    private CustomEditText invisibleEditText;

    /**
     * System service fetched on first use and cached by getAutofillManager. It stays null when the
     * service is unavailable.
     */
    @Nullable
    private AutofillManager autofillManager = null;

    public InputCodeView(Context context,@Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputCodeView(Context context,@Nullable AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * The layout is inflated before the lookups so the container and the hidden field exist. The
     * container is excluded from autofill and the hidden field is included. The listeners are
     * attached only after createElements, so its setText does not reach afterTextChanged; the
     * final setText("") then runs afterTextChanged once to draw the empty state, with the cursor
     * in the first slot.
     */
    public InputCodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.input_code_view, this);
        digitsContainer = findViewById(R.id.llInputCodeViewDigitsContainer);
        invisibleEditText  = findViewById(R.id.etInvisibleInputCodeView);
        invisibleEditText.setAutofillHints("smsOTPCode");
        setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        invisibleEditText.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_YES);
        invisibleEditText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.INPUT_CODE_VIEW);
            // Reads the first entry of the styleable array as the length and keeps 6 when the
            // attribute is absent.
            codeLength = typedArray.getInt(0, codeLength);
            logger.debug("InputCodeView: code length = " + codeLength);

            typedArray.recycle();
        }

        createElements(context);

        invisibleEditText.addTextChangedListener(this);
        invisibleEditText.setOnFocusChangeListener(this);
        invisibleEditText.setText("");
    }

    /**
     * Creates all the code custom digit elements
     */
    private void createElements(@NonNull Context context) {
        logger.debug("InputCodeView: init()");
        // Old slots are removed first so a rebuild for a new length leaves no extra children.
        // afterTextChanged casts children by index, so the container must hold only slots.
        digitsContainer.removeAllViews();

        for (int i = 0; i < codeLength; i++) {
            digitsContainer.addView(createCodeElement(context,  i));
        }

        // The hidden field is reconfigured after the slots so its length filter matches the new
        // slot count.
        initInvisibleEditText(codeLength);
        // Drops text entered for the previous length. Once the listeners are attached, this also
        // redraws the new slots through afterTextChanged.
        invisibleEditText.setText("");

        // Inside the constructor the view has no parent yet, so isShown is false and no focus is
        // taken. On a later rebuild while on screen, focusing is posted to run on a later pass of
        // the UI thread.
        boolean shouldSetFocus = isVisibleOnScreen(this);
        if (shouldSetFocus) {
            post(this::focusInvisibleEditText);
        }
    }

    /**
     * The length filter drops input beyond codeLength; with a length of 4, a fifth typed digit
     * never reaches the text. The field also gets the same input type that createCodeElement gives
     * the slots.
     */
    private void initInvisibleEditText(int codeLength) {
        logger.debug("InputCodeView: initInvisibleEditText = " + codeLength);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(codeLength);
        invisibleEditText.setFilters(filterArray);

        invisibleEditText.setInputType(this.numericInput ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Runs on every rebuild. When on screen it requests focus and forces the keyboard, then
        // asks autofill to offer a code.
        if (isVisibleOnScreen(this)) {
            showCodeKeyboard();
        }
        // Runs whether or not the view is on screen, and does nothing when autofill is disabled or
        // unavailable.
        requestAutofillForCode();
    }

    /**
     * Every slot gets weight 1, so the slots share the container's space equally. The spoken label
     * is formatted with position + 1 and codeLength, so slot 0 of 6 gets 1 and 6. The tag lets the
     * slot be found by its index.
     */
    private VerificationCodeElement createCodeElement(@NonNull Context context, int position) {
        logger.debug("InputCodeView: init element #" + position);
        VerificationCodeElement element = new VerificationCodeElement(context, position);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        element.setLayoutParams(layoutParams);
        element.setIsNumeric(this.numericInput);
        element.setPosition(position);
        element.setTag("inputCodeElement"+position);
        element.setContentDescription(context.getString(R.string.verificationCodeCharacterNumberTalkBack, position + 1, codeLength));
        // Keeps slots out of autofill so the code is offered only for the hidden field.
        element.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        return element;
    }

    /**
     * Returns the cached service only while autofill is enabled. Callers get null both when the
     * service is missing and when autofill is disabled.
     */
    @Nullable
    private AutofillManager getAutofillManager() {
        if (autofillManager == null) {
            autofillManager = getContext().getSystemService(AutofillManager.class);
        }

        if (autofillManager != null && autofillManager.isEnabled()) {
            return autofillManager;
        } else {
            return null;
        }
    }

    /**
     * Counts a view as on screen when it and its ancestors are shown and its global visible
     * rectangle overlaps the full display rectangle. intersect returns false when there is no
     * overlap.
     */
    private static boolean isVisibleOnScreen(View v) {
        if (v == null || !v.isShown()) {
            return false;
        }

        Rect viewRect = new Rect();
        v.getGlobalVisibleRect(viewRect);

        Rect screenRect = new Rect(0, 0, Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);

        return viewRect.intersect(screenRect);
    }

    private void focusInvisibleEditText() {
        invisibleEditText.requestFocus();
    }

    private void requestAutofillForCode() {
        AutofillManager manager = getAutofillManager();
        if (manager != null) {
            manager.requestAutofill(invisibleEditText);
        }
    }

    /**
     * Redraws every slot from the hidden text. For codeLength 6 and the text "12", slots 0 and 1
     * show 1 and 2 with underlines. Slot 2 is empty, with an underline and the blinking cursor.
     * Slots 3 to 5 are cleared and their underlines slide away, and the listener receives ("12",
     * false). With six characters no position equals the length, so no cursor shows, and every
     * slot leaves the accessibility tree.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        logger.debug("InputCodeView: afterTextChanged = " + editable.toString() + "; mCodeLength = " + codeLength);

        if (editable.length() >= 0) {
            boolean isCodeComplete = editable.length() == codeLength;

            for (int position=0; position<codeLength; position++) {
                VerificationCodeElement customCodeElement = (VerificationCodeElement) digitsContainer.getChildAt(position);
                // An index with no child is skipped instead of failing on null.
                if (customCodeElement == null) {
                    continue;
                }

                if (position < editable.length()) {
                    // Copies the single character at this index as a String.
                    customCodeElement.setCharacter(editable.subSequence(position, position + 1).toString());
                    customCodeElement.showUnderline();
                } else if (position == editable.length()) {
                    customCodeElement.setCharacter("");
                    customCodeElement.showUnderline();
                } else {
                    customCodeElement.clearState(true);
                    customCodeElement.hideUnderline();
                }

                customCodeElement.setCursorVisible(position == editable.length());
                customCodeElement.setImportantForAccessibility(isCodeComplete ? IMPORTANT_FOR_ACCESSIBILITY_NO : IMPORTANT_FOR_ACCESSIBILITY_YES);
            }

            if (codeEnteredListener != null) {
                // Fires on every change, including clears from resetCode and text from setCode,
                // not only when the code is complete.
                codeEnteredListener.onCodeChanged(editable.toString(), isCodeComplete);
            }
        }
    }
    
    /**
     * Same as resetCode(false): clears the code and refocuses the hidden field.
     */
    public void clearCode2() {
        resetCode(false);
    }
    
    /**
     * When codeValidated is true, the slots drop focus and the hidden field is not refocused. When
     * it is false, the field takes focus again for a new attempt. Clearing the text also runs
     * afterTextChanged, which redraws the slots and reports an empty code to the listener.
     */
    public void resetCode(boolean codeValidated) {
        logger.debug("InputCodeView: clearCode()");

        final int numberOfElements = digitsContainer.getChildCount();
        if (numberOfElements > 0) {
            for (int position = 0; position < numberOfElements; position++) {
                VerificationCodeElement customCodeElement = (VerificationCodeElement) digitsContainer.getChildAt(position);
                // Empties the slot and sets its underline GONE directly, without the slide
                // animation.
                customCodeElement.clearState(true);
                if (codeValidated) {
                    customCodeElement.clearFocus();
                }
            }
        }

        invisibleEditText.setText("");

        if (!codeValidated) {
            requestCodeFocus();
        }
    }

    /**
     * Returns the hidden field's text, which may be shorter than codeLength.
     */
    public String getCode() {
        return invisibleEditText.getText().toString();
    }

    public void requestCodeFocus() {
        invisibleEditText.requestFocus();
    }

    public void setCodeEnteredListener(@Nullable CodeEnteredListener codeEnteredListener) {
        this.codeEnteredListener = codeEnteredListener;
    }

    /**
     * Always passes numeric input; see updateCodeLength for when that takes effect.
     */
    public void setCodeLength(int codeLength) {
        updateCodeLength(codeLength, true);
    }

    /**
     * Update custom views length when code custom views already exist.
     *
     * @param codeLength to be updated
     */
    public void updateCodeLength(int codeLength, boolean isNumeric) {
        logger.debug("InputCodeView: setCodeLength(" + codeLength + ", " + isNumeric + "); current mCodeLength = " + this.codeLength);

        // Returns early when the length is unchanged, so a new isNumeric value is applied only
        // together with a different length.
        if (codeLength == this.codeLength) {
            return;
        }

        this.codeLength = codeLength;
        this.numericInput = isNumeric;
        // Rebuilds the slots, the filter and the input type, and clears any code already entered.
        createElements(getContext());
    }

    /**
     * Focus is taken before the keyboard is forced so the keyboard serves the hidden field.
     */
    public void showCodeKeyboard() {
        invisibleEditText.requestFocus();
        KeyboardUtils.forceShowKeyboard(invisibleEditText, getContext());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Moving the caret to the end on focus makes typing append to the code and delete remove
        // its last character.
        if (v.getId() == R.id.etInvisibleInputCodeView && hasFocus) {
            logger.debug("InputCodeView: onFocusChange = " + hasFocus);
            invisibleEditText.setSelection(invisibleEditText.length());
        }
    }

    /**
     * The text passes through the length filter and then afterTextChanged, so the slots and the
     * listener update as if it had been typed.
     */
    public void setCode(String code) {
        logger.debug("InputCodeView: setCode called with " + code);
        invisibleEditText.setText(code);
    }

    /**
     * Receives the whole current code after each change, and whether its length equals codeLength.
     */
    public interface CodeEnteredListener{
        void onCodeChanged(String inputCode, boolean isComplete);
    }
}
