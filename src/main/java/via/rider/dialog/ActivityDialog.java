package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.logging.ViaLogger;

/**
 * A dialog bound to the activity that opened it. It opens only when it has something to show:
 * content (hasContent) built from valid data (isContentValid).
 */
public abstract class ActivityDialog extends BaseDialog {
    private static final ViaLogger logger = ViaLogger.getLogger(ActivityDialog.class);

    public ActivityDialog(@NonNull Activity activity, @StyleRes int themeResId) {
        super(activity, themeResId);
    }

    public boolean hasContent() {
        return true;
    }

    public boolean isContentValid() {
        return true;
    }

    public boolean canShow() {
        return hasContent() && isContentValid();
    }

    @Override
    public void show() {
        if (canShow()) {
            super.show();
        } else {
            logger.warning(getClass().getSimpleName() + " has nothing to show, not shown");
        }
    }
}
