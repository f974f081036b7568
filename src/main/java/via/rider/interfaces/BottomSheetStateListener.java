package via.rider.interfaces;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Follows a bottom sheet: its state changes (the BottomSheetBehavior.STATE_* values) and its slide
 * offset. A listener overrides the callbacks it needs.
 */
public interface BottomSheetStateListener {
    default void onBottomSheetStateChanged(@NonNull View bottomSheet, int newState) {
    }

    default void onBottomSheetSlide(@NonNull View bottomSheet, float slideOffset) {
    }

    /**
     * The state a sheet holding this listener as its content is put in to close it; collapsed
     * unless the content needs another.
     */
    default int getStateToPerformCloseAction() {
        return BottomSheetBehavior.STATE_COLLAPSED;
    }
}
