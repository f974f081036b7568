/*
 * An image view that keeps a checked flag and reports it as the state_checked drawable state, so a
 * state-list drawable can show checked and unchecked images. setChecked refreshes the drawable
 * state and notifies the single listener only when the value actually changes. toggle simply flips
 * the flag. The starting value comes from an XML attribute read during construction.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import via.rider.AttributeIds;

public class CheckableImageView extends AppCompatImageView implements Checkable {

  private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

  public interface OnCheckListener {
    void onCheckChanged(boolean isChecked);
  }

  private OnCheckListener checkListener;

  private boolean checked;

  public CheckableImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Runs before any listener can be set, so a checked value from XML never reaches a listener.
    init(context, attrs);
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    invalidate();
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    // One extra slot is reserved so mergeDrawableStates has room to add state_checked.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) {
      View.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }
    return drawableState;
  }

  @Override
  public void setChecked(boolean checked) {
    if (this.checked != checked) {
      this.checked = checked;
      // This makes the view call onCreateDrawableState again, which picks up the new flag.
      refreshDrawableState();
      if (checkListener != null) {
        checkListener.onCheckChanged(checked);
      }
    }
  }

  public void setOnCheckListener(OnCheckListener listener) {
    checkListener = listener;
  }

  @Override
  public void toggle() {
    setChecked(!checked);
  }

  private void init(Context context, AttributeSet attrs) {

    TypedArray a = context.obtainStyledAttributes(attrs,
            AttributeIds.checkableImageView);
    // Only attributes present in the XML are returned, so an absent attribute leaves checked
    // false.
    for (int i = 0; i < a.getIndexCount(); ++i) {
      int attr = a.getIndex(i);
      switch (attr) {
        // index of the checked attribute
        case 0:
          setChecked(a.getBoolean(attr, false));
          break;
      }
    }
    a.recycle();
  }
}
