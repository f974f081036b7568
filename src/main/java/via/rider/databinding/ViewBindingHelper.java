package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Holds the view of an included layout that has no binding class of its own.
 */
public final class ViewBindingHelper {
    @NonNull
    public final View root;

    private ViewBindingHelper(@NonNull View root) {
        this.root = root;
    }

    @NonNull
    public static ViewBindingHelper bind(@NonNull View view) {
        return new ViewBindingHelper(view);
    }
}
