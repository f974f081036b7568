package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Holds the view of an included layout that has no binding class of its own.
 */
public final class IncludedBindingHelper {
    @NonNull
    public final View root;

    private IncludedBindingHelper(@NonNull View root) {
        this.root = root;
    }

    @NonNull
    public static IncludedBindingHelper bind(@NonNull View view) {
        return new IncludedBindingHelper(view);
    }
}
