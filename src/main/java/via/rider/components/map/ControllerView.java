package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

/**
 * A view driven by a view controller (see BaseViewController): it inflates its layout into itself
 * on construction, then lets the subclass look up its children, first in initViews and then in
 * bindViews. Subclasses overriding either hook call super first.
 */
public abstract class ControllerView extends FrameLayout {

    public ControllerView(Context context) {
        this(context, null);
    }

    public ControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layoutResourceId = getLayoutResourceId();
        if (layoutResourceId != 0) {
            LayoutInflater.from(context).inflate(layoutResourceId, this, true);
        }
        initViews();
        bindViews();
    }

    /** The layout inflated into this view; 0 for none. */
    @LayoutRes
    protected abstract int getLayoutResourceId();

    /** Hook for looking up child views and setting up what they show, after inflation. */
    protected void initViews() {
    }

    /** Hook for holding child views the controller sets later, run after initViews. */
    protected void bindViews() {
    }
}
