/*
 * Shows a floating list of photo actions plus a cancel button and reports the tapped action to a
 * PhotoOptionListener. The caller supplies the option labels. onCreate inflates the layout, looks
 * up the list and cancel button, and then wires the adapter and click handlers. A tap is matched
 * to a listener callback by comparing its label with localized strings. Choosing an option or
 * cancelling both end in dismissIfActive.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import via.rider.components.CustomButton;
import via.rider.infra.R;

public class PhotoOptionsDialog extends ActivityDialog {

    private PhotoOptionListener listener;
    /**
     * Labels shown in the list, in order. A label triggers a callback only when it equals one of
     * the three localized strings checked in onOptionSelected.
     */
    private String[] options;

    private ListView listView;
    private CustomButton cancelButton;

    public PhotoOptionsDialog(@NonNull Activity activity, String[] options, PhotoOptionListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        // mActivity is inherited and is used for the adapter, for string lookups and for the
        // finishing checks, so it must be set before the dialog is created.
        this.mActivity = activity;
        this.options = options;
        this.listener = listener;
    }

    private void setupViews() {
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, options);
        listView.setAdapter(arrayAdapter);
        // Single choice mode only marks one row as checked. The actual action runs in the click
        // handler.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((parent, view, position, id) -> onOptionSelected(parent, view, position, id));
        cancelButton.setOnClickListener(view -> onCancelClicked(view));
    }

    /**
     * Picks the callback by label equality, not by position. A label that matches none of the
     * strings, or a null listener, calls nothing but still dismisses the dialog.
     */
    private void onOptionSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectedItem = (String) parent.getItemAtPosition(position);
        if(selectedItem.equals(mActivity.getString(hinwech.neumunster.R.string.take_new_photo)) && listener != null) {
            listener.onTakeNewPhoto();
        } else if(selectedItem.equals(mActivity.getString(hinwech.neumunster.R.string.choose_from_existing)) && listener != null) {
            listener.onChooseFromExisting();
        } else if(selectedItem.equals(mActivity.getString(hinwech.neumunster.R.string.delete_current_photo)) && listener != null) {
            listener.onDeletePhoto();
        }

        dismissIfActive();
    }

    private void onCancelClicked(View view) {
        dismissIfActive();
    }

    /**
     * The guard skips dismissing when the activity is finishing or the dialog isn't shown, so
     * repeated or late calls do nothing.
     */
    public void dismissIfActive() {
        if (mActivity != null && !mActivity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    /**
     * When the window opens, replaces the default announcement with one string of every option and
     * then the cancel label. For options {"A","B"} and divider D, the text is "ADBDDCancel".
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            StringBuilder text = new StringBuilder();
            String divider = mActivity.getResources().getString(hinwech.neumunster.R.string.talkback_divider);
            for (String option : options) {
                text.append(option);
                text.append(divider);
            }
            text.append(divider).append(mActivity.getString(hinwech.neumunster.R.string.cancel));
            event.getText().add(text.toString());
            // Returning true marks the event as handled, so the superclass never adds its own text
            // for this event type.
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean canShow() {
        // Reports that the dialog has something to show only when at least one option exists. A
        // null or empty array yields false.
        return options != null && options.length > 0;
    }

    /**
     * Returns this even when show() was skipped because the activity is finishing, so callers can
     * chain without a null check.
     */
    public PhotoOptionsDialog showDialog() {
        if(!mActivity.isFinishing()) {
            show();
        }

        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(hinwech.neumunster.R.layout.photo_dialog);
        listView = findViewById(hinwech.neumunster.R.id.lvPhotoOptions);
        cancelButton = findViewById(hinwech.neumunster.R.id.btnNegative);
        // setupViews dereferences listView and cancelButton, so it must run after both lookups.
        setupViews();
    }

    public interface PhotoOptionListener {
        void onTakeNewPhoto();

        void onChooseFromExisting();

        void onDeletePhoto();
    }

    /** The listener callers pass to DialogUtils.showPhotoOptions. */
    public interface Listener extends PhotoOptionListener {
    }

    /** A listener named after the photo sources: camera, gallery, or removing the current photo. */
    public interface OptionListener extends Listener {
        void onRemoveClick();

        void onCameraClick();

        void onGalleryClick();

        @Override
        default void onTakeNewPhoto() {
            onCameraClick();
        }

        @Override
        default void onChooseFromExisting() {
            onGalleryClick();
        }

        @Override
        default void onDeletePhoto() {
            onRemoveClick();
        }
    }
}
