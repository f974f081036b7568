/*
 * A bottom sheet for the verification-code screen that offers resend, call-me, contact-support and
 * cancel actions together with a countdown text. The constructors inflate the layout and bind the
 * views once; after that, callers show or hide the container and the support group, feed the timer
 * text, and switch the resend state. A single click listener is shared by all four buttons, so the
 * caller tells them apart by the clicked view.
 */
package via.rider.components.support;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hinwech.neumunster.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;

public class EnterVerificationBottomSupportSheet extends RelativeLayout {

	// views
	private View container;
	private CustomTextView timerText;
	private CustomButton resendButton;
	private CustomButton callMeButton;
	private CustomButton contactSupportButton;
	private ViewGroup contactSupportGroup;
	private CustomButton cancelButton;

	public EnterVerificationBottomSupportSheet(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EnterVerificationBottomSupportSheet(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public EnterVerificationBottomSupportSheet(Context context,
	                                           AttributeSet attrs,
	                                           int defStyleAttr,
	                                           int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		// inflate layout resource
		inflate(context, R.layout.bottom_support_sheet, this);
		// bind views
		bindViews();
	}

	private void bindViews() {
		container = findViewById(R.id.rlBottomSupportSheetContainer);
		timerText = findViewById(R.id.resendingCodeTimer);
		resendButton = findViewById(R.id.resendCode);
		callMeButton = findViewById(R.id.callMe);
		contactSupportButton = findViewById(R.id.contactSupport);
		contactSupportGroup = findViewById(R.id.contactSupportGroup);
		cancelButton = findViewById(R.id.cancelButton);
	}

	/**
	 * Recolours every non-null compound drawable of the button with SRC_IN, which keeps each
	 * drawable's shape but replaces its colour; empty drawable slots are skipped.
	 */
	private void tintCompoundDrawables(CustomButton button, int color) {
		for (Drawable drawable : button.getCompoundDrawables()) {
			if(drawable != null) {
				drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
			}
		}
	}

	public boolean isContainerVisible() {
		return container.getVisibility() == VISIBLE;
	}

	public void hideContainer() {
		container.setVisibility(GONE);
	}

	public void hideContactSupportGroup() {
		contactSupportGroup.setVisibility(GONE);
	}

	public void showContainer() {
		container.setVisibility(VISIBLE);
	}

	public void showContactSupportGroup() {
		contactSupportGroup.setVisibility(VISIBLE);
	}

	/**
	 * Disabling shows the timer and turns both buttons to grey70; enabling hides the timer and
	 * restores grey100. The call-me text colour is set once for both cases, while the resend text
	 * colour and the icon tints of both buttons are set inside each branch.
	 */
	public void setEnabledResend(boolean enable) {
		CustomTextView timer = this.timerText;
		CustomButton resend = this.resendButton;
		CustomButton callMe = this.callMeButton;
		resend.setEnabled(enable);
		callMe.setEnabled(enable);
		callMe.setTextColor(ContextCompat.getColor(getContext(), enable ? R.color.color_grey100 : R.color.color_grey70));
		if (enable) {
			int normalColor = ContextCompat.getColor(getContext(), R.color.color_grey100);
			resend.setTextColor(normalColor);
			tintCompoundDrawables(resend, normalColor);
			tintCompoundDrawables(callMe, normalColor);
			timer.setVisibility(GONE);
		} else {
			timer.setVisibility(VISIBLE);
			int disableColor = ContextCompat.getColor(getContext(), R.color.color_grey70);
			resend.setTextColor(disableColor);
			tintCompoundDrawables(resend, disableColor);
			tintCompoundDrawables(callMe, disableColor);
		}
	}

	/**
	 * This overrides the View listener, so the sheet itself never receives it; the listener is
	 * passed on to the four buttons instead. Passing null clears it on all four.
	 */
	@Override
	public void setOnClickListener(@Nullable OnClickListener listener) {
		resendButton.setOnClickListener(listener);
		callMeButton.setOnClickListener(listener);
		contactSupportButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
	}

	/**
	 * This only sets the text; whether the timer is shown is decided by setEnabledResend.
	 */
	public void setTimerText(CharSequence timerTxt) {
		timerText.setText(timerTxt);
	}
}
