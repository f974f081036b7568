package via.rider.infra.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;

/**
 * A themed dialog that, unless it lays out its own window, is as wide as the screen less a side
 * margin.
 */
public abstract class BaseDialog extends AppCompatDialog {
    private static final float DEFAULT_SIDE_MARGIN_DP = 24f;

    /** The activity that opened the dialog (null when opened from a plain context); checked before dismissing. */
    protected Activity mActivity;
    /** The dialog's width in pixels: the screen width less the side margins. */
    protected int mDialogWidth;

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        mDialogWidth = defaultDialogWidth(context.getResources().getDisplayMetrics());
    }

    private static int defaultDialogWidth(DisplayMetrics metrics) {
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIDE_MARGIN_DP, metrics);
        return metrics.widthPixels - 2 * margin;
    }

    /**
     * Whether onStart gives the window the default width. Full-screen and self-sizing dialogs
     * answer false.
     */
    protected boolean setDefaultDialogMargins() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null && setDefaultDialogMargins()) {
            mDialogWidth = defaultDialogWidth(getContext().getResources().getDisplayMetrics());
            window.setLayout(mDialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
