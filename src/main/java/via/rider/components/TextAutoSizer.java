/*
 * Shrinks a TextView's text so it fits the view's width within its line limit, and optionally
 * within a pixel height. Enabling registers a text watcher and a layout listener that both run
 * autoSize. autoSize binary-searches a size between zero and the maximum with findFittingSize,
 * clamps it to the minimum, lowers it further for the height limit and applies it in pixels. Size
 * listeners are told when the result differs from the previous size. Disabling removes both hooks
 * and restores the stored original size; all sizes are kept in pixels.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import via.rider.AttributeIds;
import via.rider.util.FontUtils;

/**
 * Auto sizes the text of a {@link TextView}, also when it wraps on multiple lines.
 */
public class TextAutoSizer {
	private TextView textView;
	private TextPaint paint;
	/**
	 * Upper bound of the search; it starts as the view's text size at attach time.
	 */
	private float maxTextSize;
	private float minTextSize;
	private float originalTextSize;
	/**
	 * The search stops once the low-to-high interval is narrower than this many pixels.
	 */
	private float precision;
	private int maxLines;
	/**
	 * Zero means no height limit; it is set only through setMaxHeight or the layout attribute.
	 */
	private int maxHeight = 0;
	private ArrayList<OnSizeChangeListener> listeners;
	private String fontFamily;

	private boolean enabled;
	/**
	 * True only while fitTextSize runs, so setOriginalTextSize ignores sizes that the sizer writes
	 * itself.
	 */
	private boolean inAutoSize;

	private TextWatcher textWatcher = new AutoSizeTextWatcher();
	private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();

	public interface OnSizeChangeListener {
		void onSizeChanged(float newSize, float oldSize);
	}

	private void autoSize() {
		// The size before fitting is captured so listeners get both values, and hear nothing when
		// fitting changed nothing, including when fitTextSize returned early.
		float oldTextSize = textView.getTextSize();
		inAutoSize = true;
		fitTextSize(this.textView, this.paint, this.minTextSize, this.maxTextSize, this.maxLines, precision);
		inAutoSize = false;
		float newTextSize = textView.getTextSize();
		if (newTextSize != oldTextSize)
			notifySizeChanged(newTextSize, oldTextSize);
	}

	private void fitTextSize(TextView textView, TextPaint paint, float minTextSize, float maxTextSize, int maxLines,
			float precision) {
		// nothing to fit without a finite line limit
		if (maxLines <= 0 || maxLines == Integer.MAX_VALUE)
			return;

		// abort if the text view has not been sized yet
		int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
		if (targetWidth <= 0)
			return;

		CharSequence text = textView.getText();
		TransformationMethod method = textView.getTransformationMethod();

		// The transformed text is what gets measured, so single-line or other transformations are
		// sized as they are displayed.
		if (method != null)
			text = method.getTransformation(text, textView);

		Context context = textView.getContext();
		Resources r = Resources.getSystem();
		DisplayMetrics displayMetrics;

		if (context != null)
			r = context.getResources();

		displayMetrics = r.getDisplayMetrics();

		// Copies the view's paint on each run so style changes on the view are picked up; a set
		// fontFamily then overrides the typeface.
		paint.set(textView.getPaint());
		paint.setTextSize(maxTextSize);
		if (!TextUtils.isEmpty(fontFamily)) {
			paint.setTypeface(FontUtils.getTypeface(context, fontFamily));
		}
		// lineCount is taken at the maximum size, and it also decides below whether the height
		// limit applies.
		int lineCount = countLines(text, paint, maxTextSize, targetWidth, displayMetrics);
		float textSize;

		// A search is needed when a single line is wider than the target at maximum size, or when
		// the text wraps onto more than maxLines lines; otherwise the maximum size is kept.
		if ((maxLines == 1 && (paint.measureText(text, 0, text.length()) > targetWidth)) || (lineCount > maxLines)) {
			textSize = findFittingSize(text, paint, targetWidth, maxLines, 0.0f, maxTextSize, precision,
					displayMetrics);
		} else {
			textSize = maxTextSize;
		}

		// The minimum wins over fitting: text that would need a smaller size still gets
		// minTextSize.
		if (textSize < minTextSize) {
			textSize = minTextSize;
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float textHeight = Math.abs(metrics.top) + Math.abs(metrics.bottom);
		// Applies only when the text wrapped onto more than one line at maximum size. Each step
		// lowers the size by density pixels (1dp) until maxLines times the font's top-to-bottom
		// height drops below maxHeight, then one step more. For example, with density 2, maxLines
		// 2 and maxHeight 100, steps of 2px continue until the font height is under 50px.
		if (maxHeight != 0 && lineCount > 1) {
			if ((textSize * maxLines) >= maxHeight) {
				while ((textHeight * maxLines) >= maxHeight) {
					textSize -= context.getResources().getDisplayMetrics().density;
					paint.setTextSize(textSize);
					metrics = paint.getFontMetrics();
					textHeight = Math.abs(metrics.top) + Math.abs(metrics.bottom);
				}
				textSize -= context.getResources().getDisplayMetrics().density;
			}
		}

		// Applied in pixels so the fitted value is not scaled again as sp.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	public static TextAutoSizer attach(TextView textView) {
		// Without attributes, the constructor defaults are used and the sizer is enabled.
		return attachWithAttributes(textView, null, 0);
	}

	public static TextAutoSizer attachWithAttributes(TextView textView, AttributeSet attrs, int defStyleAttr) {
		boolean enabled = true;
		TextAutoSizer sizer = new TextAutoSizer(textView);

		// Load attributes
		if (attrs != null) {
			Context context = textView.getContext();
			int minTextSize = (int) sizer.getMinTextSize();
			float precision = sizer.getPrecision();

			TypedArray typedArray = context.obtainStyledAttributes(attrs, AttributeIds.autoSizeText, defStyleAttr, 0);
			// Indices are positions in AttributeIds.autoSizeText; enabled defaults to true, and
			// the minimum size and precision default to the sizer's current values.
			enabled = typedArray.getBoolean(4, true);
			minTextSize = typedArray.getDimensionPixelSize(2, minTextSize);
			precision = typedArray.getFloat(3, precision);
			int maxHeight = typedArray.getDimensionPixelSize(1, 0);
			String fontFamily = typedArray.getString(0);
			typedArray.recycle();

			// setMinTextSize and setPrecision may already run autoSize here, before setEnabled has
			// attached listeners; setMaxHeight and setFontFamily never trigger sizing.
			sizer.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize).setPrecision(precision);
			sizer.setMaxHeight(maxHeight);
			sizer.setFontFamily(fontFamily);
		}

		// enabled starts false, so passing true registers the watcher and layout listener and runs
		// a first autoSize; false leaves the view untouched.
		sizer.setEnabled(enabled);
		return sizer;
	}

	private float findFittingSize(CharSequence text, TextPaint paint, float targetWidth, int maxLines, float low,
			float high, float precision, DisplayMetrics metrics) {
		// Each call tries the midpoint. Too many lines moves high down to mid, too few moves low
		// up to mid, and at exactly maxLines the widest line decides. For example, low 0 and high
		// 48 tries 24, then 12 or 36, and so on.
		float mid = (low + high) / 2;
		// A COMPLEX_UNIT_PX conversion leaves mid unchanged, so the paint gets mid pixels.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, metrics));

		Layout layout = null;
		int lineCount = 1;

		// Single-line text skips the layout; only its measured width is checked in the equal
		// branch below.
		if (maxLines != 1) {
			layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
			lineCount = layout.getLineCount();
		}

		if (lineCount > maxLines) {
			// Once the interval is narrower than precision, low is returned, because it is either
			// 0 or a size already found to fit.
			if ((high - low) < precision) {
				return low;
			} else {
				return findFittingSize(text, paint, targetWidth, maxLines, low, mid, precision, metrics);
			}
		} else if (lineCount < maxLines) {
			return findFittingSize(text, paint, targetWidth, maxLines, mid, high, precision, metrics);
		} else {
			float maxLineWidth = 0;
			if (maxLines == 1) {
				maxLineWidth = paint.measureText(text, 0, text.length());
			} else {
				for (int i = 0; i < lineCount; i++) {
					if (layout.getLineWidth(i) > maxLineWidth) {
						maxLineWidth = layout.getLineWidth(i);
					}
				}
			}

			if ((high - low) < precision) {
				return low;
			} else if (maxLineWidth > targetWidth) {
				return findFittingSize(text, paint, targetWidth, maxLines, low, mid, precision, metrics);
			} else if (maxLineWidth < targetWidth) {
				return findFittingSize(text, paint, targetWidth, maxLines, mid, high, precision, metrics);
			} else {
				// An exact width match returns mid itself.
				return mid;
			}
		}
	}

	private int countLines(CharSequence text, TextPaint paint, float textSize, float targetWidth,
			DisplayMetrics displayMetrics) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, displayMetrics));

		// Lays the text out at targetWidth with spacing multiplier 1 and no extra spacing; only
		// the resulting line count is used.
		int lineCount = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true)
				.getLineCount();
		return lineCount;
	}

	private TextAutoSizer(TextView textView) {
		float scaledDensity = textView.getContext().getResources().getDisplayMetrics().scaledDensity;
		this.textView = textView;
		paint = new TextPaint();
		setOriginalTextSizePx(textView.getTextSize());
		maxLines = resolveMaxLines(textView);
		// Default minimum is 8sp in pixels; for example, at scaledDensity 2.0 it is 16px.
		minTextSize = 8 * scaledDensity;
		maxTextSize = this.originalTextSize;
		precision = 0.5f;
	}

	private int resolveMaxLines(TextView textView) {
		TransformationMethod tm = textView.getTransformationMethod();
		// A single-line transformation counts as one line, whatever getMaxLines reports.
		if (tm instanceof SingleLineTransformationMethod) {
			return 1;
		}
		return textView.getMaxLines();
	}

	private void notifySizeChanged(float newSize, float oldSize) {
		// Listeners run in the order they were added.
		if (listeners != null) {
			for (OnSizeChangeListener l : listeners)
				l.onSizeChanged(newSize, oldSize);
		}
	}

	private void setMaxTextSizePx(float sizePx) {
		// Refits only when the value actually changes.
		if (sizePx != maxTextSize) {
			maxTextSize = sizePx;
			autoSize();
		}
	}

	private void setMinTextSizePx(float sizePx) {
		if (sizePx != minTextSize) {
			minTextSize = sizePx;
			autoSize();
		}
	}
	// for auto sizing you can only set text size in px as TextView.getTextSize() returns text size in px.

	private void setOriginalTextSizePx(float sizePx) {
		if (originalTextSize != sizePx)
			originalTextSize = sizePx;
	}

	static void requestAutoSize(TextAutoSizer sizer) {
		// Package-level entry point used by the text watcher and the layout listener.
		sizer.autoSize();
	}

	public TextAutoSizer addListener(OnSizeChangeListener l) {
		if (listeners == null)
			listeners = new ArrayList<OnSizeChangeListener>();
		listeners.add(l);
		return this;
	}

	public float getMaxTextSize() {
		return maxTextSize;
	}

	public float getMinTextSize() {
		return minTextSize;
	}

	public float getPrecision() {
		return precision;
	}

	public TextAutoSizer setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				// Listeners are added only on a change from false to true, so repeated enable
				// calls do not register them twice.
				textView.addTextChangedListener(textWatcher);
				textView.addOnLayoutChangeListener(layoutListener);
				autoSize();
			} else {
				textView.removeTextChangedListener(textWatcher);
				textView.removeOnLayoutChangeListener(layoutListener);
				// Restores the stored original size in pixels.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
			}
		}
		return this;
	}

	public TextAutoSizer setMaxHeight(int maxHeight) {
		// No refit happens here; the new limit applies on the next text or layout change.
		this.maxHeight = maxHeight;
		return this;
	}

	public TextAutoSizer setMaxLines(int maxLines) {
		if (this.maxLines != maxLines) {
			this.maxLines = maxLines;
			autoSize();
		}
		return this;
	}

	public TextAutoSizer setMaxTextSizeSp(float sizeSp) {
		return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
	}

	public TextAutoSizer setMaxTextSize(int unit, float sizePx) {
		Context context = textView.getContext();
		Resources r = Resources.getSystem();

		if (context != null)
			r = context.getResources();
		// Converts from the given unit with the view's display metrics, or the system's if there
		// is no context; for example, 20sp at scaledDensity 2 becomes 40px.
		setMaxTextSizePx(TypedValue.applyDimension(unit, sizePx, r.getDisplayMetrics()));
		return this;
	}

	public TextAutoSizer setMinTextSize(int unit, float sizePx) {
		Context context = textView.getContext();
		Resources r = Resources.getSystem();

		if (context != null)
			r = context.getResources();
		setMinTextSizePx(TypedValue.applyDimension(unit, sizePx, r.getDisplayMetrics()));
		return this;
	}

	public TextAutoSizer setPrecision(float precision) {
		if (this.precision != precision) {
			this.precision = precision;
			autoSize();
		}
		return this;
	}

	public void setOriginalTextSize(int unit, float textSize) {
		// Ignored during autoSize, so the sizer's own size changes do not replace the size that is
		// restored on disable.
		if (inAutoSize)
			return;
		Context context = textView.getContext();
		Resources r = Resources.getSystem();

		if (context != null)
			r = context.getResources();
		setOriginalTextSizePx(TypedValue.applyDimension(unit, textSize, r.getDisplayMetrics()));
	}
	
	public TextAutoSizer setFontFamily(String font) {
		// Used from the next fit onward; no refit happens here.
		this.fontFamily=font;
		return this;
	}
	

	private class AutoSizeTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every text change triggers a refit.
			requestAutoSize(TextAutoSizer.this);
		}
	}

	private class LayoutChangeListener implements View.OnLayoutChangeListener {

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
				int oldRight, int oldBottom) {
			// Layout changes trigger a refit because the available width depends on the view's
			// bounds; fitTextSize returns early while that width is zero.
			requestAutoSize(TextAutoSizer.this);
		}

	}
}
