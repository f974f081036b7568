/*
 * A help button for the trip screen whose text, visibility and icon state come from a TripSupport
 * configuration, plus a badge that callers set separately. setButtonConfig is the main entry
 * point; a null config uses the fallback text, hides the button and puts the icon in the offline
 * state.
 */
package via.rider.components.support;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import via.rider.components.CustomTextView;
import via.rider.frontend.entity.support.TripSupport;

public class TripSupportButton extends RelativeLayout {

	// views
	private CustomTextView getHelpButtonText;
	private CustomTextView notificationDot;
	private ImageView icon;
	// Support config
	private TripSupport supportConfig;

	private boolean enabled = true;

	public TripSupportButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TripSupportButton(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public TripSupportButton(Context context,
	                         AttributeSet attrs,
	                         int defStyleAttr,
	                         int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		// inflate layout resource
		inflate(getContext(), R.layout.trip_support_button_layout, this);
		icon = findViewById(R.id.ivTripSupportIcon);
		getHelpButtonText = findViewById(R.id.tvTripSupportGetHelpButton);
		notificationDot = findViewById(R.id.tvTripSupportNotificationDot);
	}

	/*
    *sets the button badge count value
    */
	public void setBadgeCount(int count){
		// The count is shown exactly as given; zero or negative values are not hidden here, so
		// callers control that through setBadgeVisibility.
		notificationDot.setText(String.valueOf(count));
	}

	/*
	*sets badge visibility
	*/
	public void setBadgeVisibility(int visibility){
		notificationDot.setVisibility(visibility);
	}

	public void setButtonConfig(@Nullable TripSupport config) {
		supportConfig = config;
		// Falls back to the resource string when the config is null or its help text is null or
		// empty.
		setButtonText(config != null && !TextUtils.isEmpty(config.getGetHelpText()) ? config.getGetHelpText() :
				getResources().getString(R.string.trip_support_get_help_fallback_text));
		// The whole button is shown only when the config asks for the help center.
		setVisibility(config != null && config.isShowHelpCenter() ? VISIBLE : GONE);
		setIconStatus(config != null && config.isShowChatSupportIcon());
	}

	public void setButtonText(@NonNull String buttonText) {
		getHelpButtonText.setText(buttonText);
	}

	public void setIcon(@DrawableRes int resId){
		icon.setImageResource(resId);
	}

	public void setIconStatus(boolean showStatus) {
		if (showStatus) {
			// Turns the online state on and the offline state off (a negative id marks a state as
			// absent). Merge is true, so the icon's state-list drawable picks its online or
			// offline image.
			icon.setImageState(new int[]{R.attr.state_online, -R.attr.state_offline},true);
		} else {
			icon.setImageState(new int[]{-R.attr.state_online, R.attr.state_offline},true);
		}
	}
}
