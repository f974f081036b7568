/*
 * A support-center row with an icon, a text, a top divider and an expand arrow, which can open a
 * nested list of legal contact items beneath it. Values can come from XML attributes at inflation
 * or from the setters later. expand builds a new adapter for the given items and shows the list,
 * while collapse hides it and restores the colours. Click and accessibility settings are applied
 * to the inner container, not to the row view itself.
 */
package via.rider.components.support;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hinwech.neumunster.R;

import via.rider.AttributeIds;
import via.rider.adapters.support.ContactSupportLegalAdapter;
import via.rider.adapters.support.SupportAdapter;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.support.account.ContactSupportLegalItems;
import via.rider.infra.utils.AccessibilityUtils;

public class SupportCenterListItem extends LinearLayout {

	// views
	private CustomTextView textView;
	private ImageView iconView;
	private View container;
	private View lineContainer;
	private View topDivider;
	private ImageView expandIcon;
	private RecyclerView detailsList;

	public SupportCenterListItem(Context context) {
		this(context, null);
	}

	public SupportCenterListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SupportCenterListItem(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public SupportCenterListItem(Context context,
	                             AttributeSet attrs,
	                             int defStyleAttr,
	                             int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		// inflate layout resource
		inflate(context, R.layout.support_center_list_item, this);
		// get views
		container = findViewById(R.id.llSupportItemContainer);
		lineContainer = findViewById(R.id.supportItemLineContainer);
		topDivider = findViewById(R.id.supportItemTopDivider);
		textView = findViewById(R.id.tvSupportItemText);
		iconView = findViewById(R.id.ivSupportItemIcon);
		expandIcon = findViewById(R.id.ivExpandButton);
		detailsList = findViewById(R.id.rvSupportItemDetails);
		// set default attributes if such exists
		if (attrs != null) {
			TypedArray styles = context.obtainStyledAttributes(attrs, AttributeIds.supportCenterListItem);
			try {
				// attribute indices: 3 = item text, 0 = item icon, 1 = top divider visibility
				String textViewText = styles.getString(3);
				int iconId = styles.getResourceId(0, 0);
				// An empty or missing text attribute, or an icon id of 0, leaves the layout's own
				// value in place. The divider is always set, and it is hidden by default.
				if (!TextUtils.isEmpty(textViewText)) {
					setSupportItemText(textViewText);
				}
				if (iconId != 0) {
					setSupportItemIcon(iconId);
				}
				setTopDividerVisible(styles.getBoolean(1, false));
			} finally {
				// The TypedArray is recycled in finally, so it is released even if a setter
				// throws.
				styles.recycle();
			}
		}
	}

	public ImageView getSupportItemIcon() {
		return iconView;
	}

	@Override
	public void setOnClickListener(@Nullable OnClickListener listener) {
		// The listener is attached to the inner container instead of to this row view.
		container.setOnClickListener(listener);
	}

	public void setExpandIconVisible(boolean visible) {
		expandIcon.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setSupportItemContentDescription(@NonNull String description){
		container.setContentDescription(description);
	}

	public void setSupportItemContentDescriptionAsLink(@NonNull String description){
		// Wraps the description in the talkback_link string so that TalkBack reads it as a link.
		// This targets the text view, while setSupportItemContentDescription targets the
		// container.
		textView.setContentDescription(getContext().getString(R.string.talkback_link, description));
	}

	/*
	* Makes TalkBack announce the support item container as a button.
	 */
	public void setContentDescriptionAsButton() {
		AccessibilityUtils.changeTalkBackViewClassNameToButton(this.container);
	}

	/*
	* Sets the TalkBack click action text of the support item container from a string resource
	* and announces the container as a button.
	 */
	public void setContentDescriptionFromResource(int stringResId) {
		String val = container.getContext().getString(stringResId);
		AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(val, container);
	}

	public void setSupportItemIcon(@DrawableRes int resId) {
		iconView.setImageResource(resId);
	}

	public void setSupportItemLineVisible(boolean visible) {
		lineContainer.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setSupportItemText(@NonNull String text) {
		textView.setText(text);
	}

	public void setTagForAutomation(String tag){
		this.setTag(tag);
	}

	public void setTopDividerVisible(boolean visible) {
		topDivider.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * Reverses expand: the text, icon and arrow go back to grey100, the arrow rotation returns to
	 * 0 and the details list is hidden. Its adapter stays in place until the next expand replaces
	 * it.
	 */
	public void collapse(){
		textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_grey100));
		iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.color_grey100)));
		detailsList.setVisibility(GONE);
		expandIcon.setRotation(0);
		expandIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.color_grey100)));
	}

	public void expand(ContactSupportLegalItems supportLegalItems, SupportAdapter.SupportListener listener){
		textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_grey70));
		iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.color_grey70)));
		// A new layout manager and adapter are built on every expand, so repeated calls replace
		// the previous items instead of adding to them.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		detailsList.setLayoutManager(layoutManager);
		ContactSupportLegalAdapter legalAdapter = new ContactSupportLegalAdapter(getContext(), supportLegalItems, listener);
		detailsList.setAdapter(legalAdapter);
		detailsList.setVisibility(VISIBLE);
		// Rotating by 180 degrees flips the arrow to mark the open state; collapse sets it back to
		// 0.
		expandIcon.setRotation(180);
		expandIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.color_grey70)));
	}

	public void setTopDividerMargins(int left, int top, int right, int bottom) {
		// The cast requires the divider's params to be LinearLayout.LayoutParams. The params are
		// set back on the view so that the new margins trigger a layout.
		LayoutParams params = ((LayoutParams) topDivider.getLayoutParams());
		params.setMargins(left, top, right, bottom);
		topDivider.setLayoutParams(params);
	}
}
