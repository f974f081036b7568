package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet behavior whose dragging can be switched off: while the sheet is locked to its state
 * or user actions are disabled, only code moves it. Layouts name it as the sheet's layout_behavior.
 */
public class UserLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    private boolean locked;
    private boolean userActionsDisabled;

    public UserLockBottomSheetBehavior() {
    }

    public UserLockBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        setDraggable(!locked && !userActionsDisabled);
    }

    public void setUserActionsDisabled(boolean userActionsDisabled) {
        this.userActionsDisabled = userActionsDisabled;
        setDraggable(!locked && !userActionsDisabled);
    }
}
