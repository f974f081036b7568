package via.rider.util.dialogs;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Queue;

import via.rider.activities.RiderActivity;
import via.rider.components.DismissableDialog;
import via.rider.infra.utils.Optional;

/**
 * A dialog queue is used to queue a number of dialogs, and display them one at a time.
 */

@Deprecated
public class ActivityDialogQueue {

    /**
     * The queue belongs to the activity, so queued dialogs live and die with that activity.
     */
    private Queue<DismissableDialog> getQueue(@NonNull Activity activity) {

        if (activity instanceof RiderActivity) {
            return ((RiderActivity) activity).getDialogQueue();
        }

        throw new RuntimeException(activity.getLocalClassName() + " is null");
    }

    /**
     * Enqueue a dialog to an {@link Activity}
     * The activity must be an instance of {@link RiderActivity}, otherwise an exception is thrown
     * Register a dismiss listener to the dialog in order to display the next dialog
     */
    public void enqueue(@Nullable Activity activity, @NonNull DismissableDialog dialog) {

        if (activity == null) {
            return;
        }

        Queue<DismissableDialog> queue = getQueue(activity);

        // A dialog is shown right away only if nothing is queued. Otherwise it waits until every
        // dialog ahead of it is dismissed.
        if (queue.isEmpty()) {
            dialog.show();
        }

        dialog.setOnDismissListener(
                dialogInterface -> {
                    // The head is removed only when it is the dismissed dialog. Dismissing a
                    // dialog that is still waiting leaves the queue as it was.
                    if (queue.peek() == dialogInterface) {
                        queue.poll();
                    }

                    // Once the activity is finishing, no further dialog is shown.
                    if (queue.isEmpty() || activity.isFinishing()) {
                        return;
                    }

                    Optional<DismissableDialog> optionalDialog = Optional.of(queue.peek());

                    if (optionalDialog.isPresent()) {
                        optionalDialog.get().show();
                    }
                });

        // The dialog is offered after the emptiness check, so the dialog being shown stays at the
        // head until it is dismissed.
        queue.offer(dialog);
    }
}
