/*
 * Provides a card form input field that accepts only digits, spaces and slashes. It hands each
 * edit to an AfterTextChangeListener, guarding against the re-entry caused when that listener
 * rewrites the text, and reports focus and backspace events to a CreditEntryDelegate.
 * Soft-keyboard deletions go through a wrapped InputConnection as backspace key events, so a
 * backspace on an empty field can ask the delegate to move focus back. Clicks make the field
 * focusable in touch mode just long enough to take focus and open the keyboard.
 */
package via.rider.components.payment.creditcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import hinwech.neumunster.R;

import via.rider.components.CustomEditText;

public class CreditEntryEditText extends CustomEditText implements TextWatcher, View.OnClickListener {

    /**
     * Only allow certain characters to be typed into credit entry fields.
     */
    private static final InputFilter digitsFilter = (source, start, end, dest, dstart, dend) -> {
        // Every inserted character is checked; a single one outside the whitelist drops the whole
        // insertion, so pasting '12a4' adds nothing, while returning null keeps the input as
        // typed.
        String whiteList = "0123456789/ ";
        for (int i = start; i < end; i++) {
            if (!whiteList.contains(String.valueOf(source.charAt(i)))) {
                return "";
            }
        }
        return null;
    };

    protected CreditEntryDelegate delegate;

    private AfterTextChangeListener afterTextChangeListener;
    private Context context;
    /**
     * The text as it stood after the last handled edit, including its formatting; it is null until
     * then, so the first edit never counts as a deletion.
     */
    private String previousText;
    /**
     * Set while the listener rewrites the text, so the nested afterTextChanged calls that rewrite
     * causes return at once.
     */
    private boolean isUpdating;

    public CreditEntryEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs on each backspace key-down before the deletion is applied, so only a field that was
     * already empty hands focus back through the delegate.
     */
    public void notifyDelegateIfEmpty() {
        if (getText().toString().length() == 0 && delegate != null) {
            delegate.onFieldEmpty(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isUpdating || afterTextChangeListener == null) {
            return;
        }
        isUpdating = true;
        // A deletion means the text got shorter than the last handled text, for example '12/3'
        // becoming '12/'.
        boolean isDeletion = !TextUtils.isEmpty(previousText) && previousText.length() > s.length();
        afterTextChangeListener.onAfterTextChanged(this, s, isDeletion);

        // Avoid ending field with a space
        int position = getSelectionStart();
        if (position > 0 && s.charAt(position - 1) == ' ') {
            setSelection(position - 1);
        }

        isUpdating = false;
        previousText = s.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // ignore
    }

    /**
     * The same instance always matches. Otherwise both descriptions must be non-null and either
     * both empty or equal, so fields without distinct descriptions cannot be told apart.
     */
    public boolean hasSameContentDescription(CreditEntryEditText other) {
        if (super.equals(other)) {
            return true;
        }

        return (getContentDescription() != null)
                && (other != null)
                && (other.getContentDescription() != null)
                && (TextUtils.isEmpty(getContentDescription()) && TextUtils.isEmpty(other.getContentDescription())
                || getContentDescription().equals(other.getContentDescription()));
    }

    public void init(@NonNull Context context) {
        this.context = context;

        setHintTextColor(ContextCompat.getColor(context, R.color.color_grey80));
        // setMaxLength later replaces these filters entirely and puts digitsFilter back itself.
        setFilters(new InputFilter[]{digitsFilter});
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setInputType(InputType.TYPE_CLASS_PHONE);
        setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // The view watches its own text, so afterTextChanged and onTextChanged here run for every
        // change.
        addTextChangedListener(this);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Force focus on the view and show the keyboard
        setFocusableInTouchMode(true);
        requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(CreditEntryEditText.this, InputMethodManager.SHOW_IMPLICIT);
        // Switching touch focusability back off means later touches focus the field only through
        // this click handler.
        setFocusableInTouchMode(false);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Clear out the bits set by TextView
        outAttrs.actionLabel = null;
        outAttrs.inputType = InputType.TYPE_NULL;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NONE;
        // The wrapper sends soft-keyboard deletions to sendKeyEvent below, where backspace on an
        // empty field is detected.
        return new DeleteInterceptingConnection(super.onCreateInputConnection(outAttrs), false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
        // Runs when the only character was deleted and the field became empty; the delegate
        // refocuses this field, which in the form also reapplies the CVV length.
        if (start == 0 && (lengthBefore == 1) && s.length() == 0 && delegate != null) {
            delegate.focusField(this);
        }
    }

    public void setAfterTextChangeListener(AfterTextChangeListener afterTextChangeListener) {
        this.afterTextChangeListener = afterTextChangeListener;
    }

    public void setDelegate(CreditEntryDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        super.setFilters(filters);
    }

    public void setMaxLength(int length) {
        // setFilters replaces every filter, so digitsFilter must be added again alongside the new
        // length limit.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = digitsFilter;
        filters[1] = new InputFilter.LengthFilter(length);
        setFilters(filters);
    }

    public interface AfterTextChangeListener {
        /**
         * Treat this as {@code TextWatcher#afterTextChanged} to avoid infinite loop.
         *
         * @param field      This view.
         * @param editable   Content of this view.
         * @param isDeletion Indicates if change was caused by deletion event.
         */
        void onAfterTextChanged(CreditEntryEditText field, Editable editable, boolean isDeletion);
    }

    @SuppressLint("InlinedApi")
    private class DeleteInterceptingConnection extends InputConnectionWrapper {
        public DeleteInterceptingConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Report the deletion as a backspace key press
            long uptimeMillis = SystemClock.uptimeMillis();
            // Both lengths are ignored: each request becomes one DEL key press, sent as down then
            // up with the same down time, and always reports success.
            sendKeyEvent(new KeyEvent(uptimeMillis, uptimeMillis,
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD,
                    0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
            sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), uptimeMillis,
                    KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD,
                    0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
            return true;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only key-down of DEL checks for an empty field, and it does so before super applies
            // the deletion.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DEL:
                        notifyDelegateIfEmpty();
                        break;
                }
            }
            return super.sendKeyEvent(event);
        }
    }
}
