/*
 * A single row of the history-details support sheet, made of a title and an optional bottom
 * divider. The one-argument constructor, used when rows are built in code, chains to the
 * four-argument one, which inflates the row layout into this view and finds both child views. The
 * setters then change only that text and the divider's visibility.
 */
package via.rider.components.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;

public class HistoryDetailsSupportElement extends LinearLayout {

	private static final ViaLogger LOGGER = ViaLogger.getLogger(HistoryDetailsSupportElement.class);

	private CustomTextView titleText;
	private View bottomDivider;

	public HistoryDetailsSupportElement(Context context) {
		this(context, null);
	}

	public HistoryDetailsSupportElement(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HistoryDetailsSupportElement(Context context, @Nullable AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public HistoryDetailsSupportElement(Context context,
	                                    AttributeSet attrs,
	                                    int defStyleAttr,
	                                    int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		// inflate layout resource
		inflate(context, R.layout.history_details_bottom_sheet_element, this);
		// get views
		titleText = findViewById(R.id.tvBottomSheetElement);
		bottomDivider = findViewById(R.id.bottomSheetElementDivider);
	}

	public void setBottomDividerVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden divider takes up no space at the bottom of the
		// row.
		bottomDivider.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setTitle(@NonNull String title) {
		titleText.setText(title);
	}
}
