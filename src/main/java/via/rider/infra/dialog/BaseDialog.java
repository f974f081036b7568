package via.rider.infra.dialog;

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

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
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
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIDE_MARGIN_DP, metrics);
            window.setLayout(metrics.widthPixels - 2 * margin, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
