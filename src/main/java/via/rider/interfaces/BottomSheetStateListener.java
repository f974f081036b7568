package via.rider.interfaces;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Follows a bottom sheet: its state changes (the BottomSheetBehavior.STATE_* values) and its slide
 * offset. A listener overrides the callbacks it needs.
 */
public interface BottomSheetStateListener {
    default void onBottomSheetStateChanged(@NonNull View bottomSheet, int newState) {
    }

    default void onBottomSheetSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
