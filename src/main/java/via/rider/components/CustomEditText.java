/*
 * A text field that switches between two fonts depending on whether it is empty. When a screen
 * reader is on, it reads large text changes aloud after a pause, and it can scroll a ScrollView
 * when the soft keyboard covers the field. The text watcher drives both the font switch and
 * handleTextChange, which keeps the previous text and at most one pending announcement on a
 * Handler. observeKeyboard stores a layout listener that attach and detach register and remove,
 * and the autofill type can be overridden.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatEditText;

import hinwech.neumunster.R;

import via.rider.AttributeIds;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.util.FontUtils;

public class CustomEditText extends AppCompatEditText {

    private static final ViaLogger logger = ViaLogger.getLogger(CustomEditText.class);

    private String fontName = null;
    /**
     * Used while the field is empty; it becomes fontName when no secondary font is given.
     */
    private String secondaryFontName = null;
    private String lastText;
    private Integer autoFillType;

    /**
     * Bound to the looper of the constructing thread, so delayed announcements run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable pendingAnnouncement;
    /**
     * Set by observeKeyboard; registered with the window only while this field is attached to it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    private TextWatcherAdapter textWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            handleTextChange(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field uses the secondary font and any text uses the primary one.
            if (s.length() == 0) {
                applyTypeface(secondaryFontName);
            } else {
                applyTypeface(fontName);
            }
        }
    };

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AttributeIds.attrSetLowerS0);
            fontName = (String) a.getText(0);
            secondaryFontName = (String) a.getText(1);
            a.recycle();
        }

        if (TextUtils.isEmpty(fontName)) fontName = context.getString(R.string.typeface_thin);
        // Applies the font the watcher would pick for an empty field.
        if (TextUtils.isEmpty(secondaryFontName)) {
            secondaryFontName = fontName;
            applyTypeface(fontName);
        } else {
            applyTypeface(secondaryFontName);
        }

        addTextChangedListener(textWatcher);
    }

    private void scrollWhenKeyboardShown(View decorView, ScrollView scrollView) {
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int viewHeight = decorView.getHeight();
        // The height hidden by the keyboard or other insets: decor height minus the height of the
        // visible frame.
        int heightDifference = viewHeight - (r.bottom - r.top);
        int editTextHeight = getHeight();

        final int[] location = new int[2];
        getLocationInWindow(location);
        int yTop = location[1];

        // The keyboard counts as shown when over a third of the window is hidden; e.g. decor 1920
        // and visible 1000 give 920 > 640. The field counts as clear when its bottom, yTop plus
        // height, is above 1920 - 920 = 1000.
        boolean isKeyboardShown = heightDifference > (viewHeight / 3);
        boolean isEditTextAboveKeyboard = viewHeight - heightDifference > (yTop + editTextHeight);
        if (isKeyboardShown && !isEditTextAboveKeyboard) {
            // Scrolls by the field's own height after 20 ms, and any later layout pass that still
            // finds the field covered scrolls again.
            new Handler().postDelayed(() -> scrollView.smoothScrollBy(0, editTextHeight), 20);
        }
    }

    private void announce(String text) {
        announceForAccessibility(text);
    }

    public void applyTypeface(String fontName) {
        if (fontName != null && !isInEditMode()) {
            FontUtils.applyTypeface(getContext(), fontName, this);
        }
    }

    public void handleTextChange(Editable s) {
        String text = s.toString();

        if (AccessibilityUtils.isVoiceOverEnabled()) {
            // Announces when the length changed by 3 or more since the last text, or when the
            // first text reaches 3 characters. For example, "ab" followed by a pasted "abcdef" (4
            // more) qualifies, but typing one letter does not.
            if (!TextUtils.isEmpty(lastText) && Math.abs(lastText.length() - s.length()) >= 3 ||
                    TextUtils.isEmpty(lastText) && s.length() >= 3) {
                // Drops the earlier pending announcement, so only the latest text is read, 2 s
                // after the last qualifying change.
                if (pendingAnnouncement != null) handler.removeCallbacks(pendingAnnouncement);

                pendingAnnouncement = () -> announce(text);
                handler.postDelayed(pendingAnnouncement, 2000);
            }
        }

        // Updated on every change, even with no screen reader on, so each comparison uses the text
        // just before it.
        lastText = text;
    }

    public void observeKeyboard(Window window, ScrollView scrollView) {
        final View decorView = window.getDecorView().getRootView();
        // This runs on every layout pass of the window while the field is attached to it. Each call
        // replaces the previous listener.
        if (isAttachedToWindow()) getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        keyboardListener = () -> scrollWhenKeyboardShown(decorView, scrollView);
        if (isAttachedToWindow()) getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the stored listener on each attach, paired with removal on detach, so it fires
        // only while attached.
        if (keyboardListener != null) getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (keyboardListener != null) getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public int getAutofillType() {
        // A null override keeps the platform's autofill type.
        return autoFillType == null ? super.getAutofillType() : autoFillType;
    }

    public void setAutoFillType(Integer autoFillType) {
        this.autoFillType = autoFillType;
    }
}
