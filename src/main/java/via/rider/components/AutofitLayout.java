/*
 * A FrameLayout that attaches a TextAutoSizer to each child as it is added. Each helper is
 * configured from XML attributes that are read once in the constructor. The helpers are kept in a
 * WeakHashMap keyed by child view, so setHeightToFitValue can push a new height to all of them. An
 * entry drops out once its view is no longer strongly reachable elsewhere.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.WeakHashMap;

import via.rider.AttributeIds;

public class AutofitLayout extends FrameLayout {

  private boolean autofitEnabled;
  private float maxTextSize;
  private float minTextSize;
  private int heightToFit = 0;

  private String labelText;

  private WeakHashMap<View, TextAutoSizer> autofitHelpers = new WeakHashMap<>();

  public AutofitLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs, 0);
  }

  private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
    boolean autoFit = true;
    // A value of -1 marks a size attribute as absent; addView applies sizes only when they are
    // above zero.
    int maxText = -1;
    float minText = -1;
    int heightFit = 0;
    String fontFamily = null;

    if (attrs != null) {
      TypedArray a =
          context.obtainStyledAttributes(
              attrs, AttributeIds.autofitLayout, defStyleAttr, 0);
      autoFit = a.getBoolean(4, true);
      maxText =
          a.getDimensionPixelSize(2, -1);
      minText = a.getFloat(3, -1f);
      heightFit =
          a.getDimensionPixelSize(1, 0);
      fontFamily = a.getString(0);
      // recycle returns the TypedArray to the framework, so it must come after every read.
      a.recycle();
    }

    autofitEnabled = autoFit;
    maxTextSize = maxText;
    minTextSize = minText;
    heightToFit = heightFit;
    labelText = fontFamily;
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);

    // Every child must be a TextView; any other view fails this cast with a ClassCastException
    // after it has already been added.
    TextView tv = (TextView) child;
    TextAutoSizer ah = TextAutoSizer.attach(tv);
    ah.setEnabled(autofitEnabled);
    ah.setMaxHeight(heightToFit);
    ah.setFontFamily(labelText);
    if (minTextSize > 0) {
      ah.setPrecision(minTextSize);
    }
    if (maxTextSize > 0) {
      ah.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    autofitHelpers.put(tv, ah);
  }

  /**
   * Updates every attached helper and stores the height, so children added later get it too.
   */
  public void setHeightToFitValue(int height){
    heightToFit = height;
    for (TextAutoSizer ah : autofitHelpers.values()) {
      ah.setMaxHeight(height);
    }
    invalidate();
  }
}
