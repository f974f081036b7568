/*
 * Holds direct references to the views of the history_activity layout, so callers reach them
 * without repeated lookups. inflate creates the layout and passes its root to bind. bind looks up
 * each required child by id and either builds the binding or throws, naming the first id that was
 * not found. Instances never change after construction; nothing is observed or rebound.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hinwech.neumunster.R;

import via.rider.components.CustomTextView;

/**
 * Implementing ViewBinding lets generic code fetch the layout's root through getRoot.
 */
public final class HistoryActivityBinding implements ViewBinding {

    @NonNull
    public final ImageView historyEmptyClockIv;

    @NonNull
    public final LinearLayout historyEmptyContainer;

    @NonNull
    public final CustomTextView emptyMessage;

    @NonNull
    public final ImageView historyProgressSpinner;

    @NonNull
    public final RecyclerView historyRecyclerView;

    /**
     * Kept private and exposed only through getRoot.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final View noTicketsView;

    @NonNull
    public final RelativeLayout progressLayout;

    private HistoryActivityBinding(@NonNull LinearLayout rootView, @NonNull ImageView historyEmptyClockIv,
                                   @NonNull LinearLayout historyEmptyContainer, @NonNull CustomTextView emptyMessage,
                                   @NonNull ImageView historyProgressSpinner, @NonNull RecyclerView historyRecyclerView,
                                   @NonNull View noTicketsView, @NonNull RelativeLayout progressLayout) {
        this.root = rootView;
        this.historyEmptyClockIv = historyEmptyClockIv;
        this.historyEmptyContainer = historyEmptyContainer;
        this.emptyMessage = emptyMessage;
        this.historyProgressSpinner = historyProgressSpinner;
        this.historyRecyclerView = historyRecyclerView;
        this.noTicketsView = noTicketsView;
        this.progressLayout = progressLayout;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull

    public static HistoryActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing no parent means the root view's layout parameters from the XML are not resolved
        // against any container.
        return inflate(inflater, null, false);
    }


    @NonNull

    public static HistoryActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates without attaching and adds the view manually, so root is the layout's
        // own root view and not the parent. attachToParent true with a null parent throws at
        // addView.
        View root = inflater.inflate(R.layout.history_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }


    @NonNull

    public static HistoryActivityBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labelled block with id still holding the failing
        // id. Success returns from inside the block, so the code after it runs only on failure.
        missingId:
        {
            id = R.id.history_empty_clock_iv;
            // findChildViewById searches the descendants of rootView for the id.
            ImageView historyEmptyClockIv = ViewBindings.findChildViewById(rootView, id);
            if (historyEmptyClockIv == null) {
                break missingId;
            }

            id = R.id.history_empty_container;
            LinearLayout historyEmptyContainer = ViewBindings.findChildViewById(rootView, id);
            if (historyEmptyContainer == null) {
                break missingId;
            }

            id = R.id.history_error_tv;
            CustomTextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
            if (emptyMessage == null) {
                break missingId;
            }

            id = R.id.history_progress_spinner;
            ImageView historyProgressSpinner = ViewBindings.findChildViewById(rootView, id);
            if (historyProgressSpinner == null) {
                break missingId;
            }

            id = R.id.history_recycler_view;
            RecyclerView historyRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (historyRecyclerView == null) {
                break missingId;
            }

            id = R.id.noTicketsView;
            View noTicketsView = ViewBindings.findChildViewById(rootView, id);
            if (noTicketsView == null) {
                break missingId;
            }

            id = R.id.progress_layout;
            RelativeLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
            if (progressLayout == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a LinearLayout.
            return new HistoryActivityBinding((LinearLayout) rootView, historyEmptyClockIv,
                    historyEmptyContainer, emptyMessage,
                    historyProgressSpinner, historyRecyclerView,
                    noTicketsView, progressLayout);
        }
        // getResourceName gives the full resource name, which is more useful in the message than
        // the raw integer id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
