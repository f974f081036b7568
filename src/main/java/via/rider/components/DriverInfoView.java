/*
 * A constraint layout that inflates either a vertical or a horizontal driver card, chosen by an
 * attribute, and exposes the photo, call button and name views of whichever layout was inflated.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import hinwech.neumunster.R;

import via.rider.AttributeIds;

public class DriverInfoView extends ConstraintLayout {
    @IdRes
    private int driverPhotoId;
    @IdRes
    private int callDriverId;
    @IdRes
    private int driverNameId;

    public DriverInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    private void initFromAttributes(AttributeSet attrs) {
        int mode = 1;//default to vertical
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, AttributeIds.driverInfoViewAttrs);
            // Mode comes from index 0 of driverInfoViewAttrs; 1, which is also the default when
            // the attribute is absent, means vertical, and every other value selects horizontal.
            mode = arr.getInt(0, 1);
            arr.recycle();
        }

        int layoutId;
        if (mode == 1) {//vertical
            driverPhotoId = R.id.ivDriverPhoto;
            callDriverId = R.id.ivCallDriver;
            driverNameId = R.id.tvDriverName;
            layoutId = R.layout.view_driver_info_vertical;
        } else {//horizontal
            driverPhotoId = R.id.ivDriverPhotoHorizontal;
            callDriverId = R.id.ivCallDriverHorizontal;
            driverNameId = R.id.tvDriverNameHorizontal;
            layoutId = R.layout.view_driver_info_horizontal;
        }

        // The ids are stored before inflation so the getters below find the children of the
        // inflated layout, which is attached directly to this view.
        inflate(getContext(), layoutId, this);
    }

    public CallDriverView getCallDriverView() {
        return findViewById(callDriverId);
    }

    public CircleImageView getDriverImageView() {
        return findViewById(driverPhotoId);
    }

    public TextView getDriverNameTextView() {
        return findViewById(driverNameId);
    }
}
