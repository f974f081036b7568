/*
 * Presents feedback options in a list with a close icon and a progress bar. A click passes the
 * option's text to the listener and locks the list until the caller calls enableOptions, so only
 * one selection is in flight at a time. The list's tag and enabled flag hold that lock. Closing
 * only hides the progress bar and tells the listener. The dialog never dismisses itself in either
 * path.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hinwech.neumunster.R;

import java.util.ArrayList;
import java.util.List;

import via.rider.adapters.FeedbackDetailsAdapter;
import via.rider.frontend.entity.ride.RiderFeedbackDetailsOption;
import via.rider.frontend.entity.ride.RiderFeedbackDetailsOptions;

/**
 * Custom dialog which displays a list of feedback options.
 */
public class SuggestionsDialog extends ActivityDialog
{

    private ImageView closeButton;
    private TextView titleView;
    private ListView optionsList;
    private ProgressBar progressBar;

    /**
     * Used for the status bar color, the adapter and the finishing check in dismissIfShowing.
     */
    private Activity activity;
    private SuggestionsDialogListener listener;
    private FeedbackDetailsAdapter adapter;
    private RiderFeedbackDetailsOptions options;

    /**
     * @param activity - Activity
     * @param options  - Container for options
     * @param listener - Listeners
     */
    public SuggestionsDialog(Activity activity, RiderFeedbackDetailsOptions options, SuggestionsDialogListener listener)
    {
        super(activity, R.style.CustomDialogTheme);

        this.activity = activity;
        this.listener = listener;
        this.options = options;
    }

    /**
     * Listeners to inform the activity about user selections
     */
    public interface SuggestionsDialogListener
    {
        /**
         * Called when the close button is clicked
         */
        void onClose();

        /**
         * @param option - Selected option
         */
        void onSuggestionSelected(String option);
    }

    /**
     * Dismisses the dialog if it is showing and the activity is not finishing.
     */
    public void dismissIfShowing()
    {
        if (activity != null && !activity.isFinishing() && isShowing())
        {
            dismiss();
        }
    }

    /**
     * Builds the dialog's content
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_suggestions_layout);

        // Colors the status bar of the dialog's window with the primary color.
        getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));

        titleView = findViewById(R.id.tvTitle);
        // An empty or missing title leaves the layout's text in place.
        if (options != null && !TextUtils.isEmpty(options.getTitle()))
        {
            titleView.setText(options.getTitle());
        }
        optionsList = findViewById(R.id.lvSuggestions);
        // The tag is the click lock that onOptionSelected reads. The list starts unlocked.
        optionsList.setTag(LIST_STATES.ENABLE_CLICK);
        optionsList.setEnabled(true);

        // Options are copied into a new list. A null container or null list gives an empty list.
        List<RiderFeedbackDetailsOption> optionsToBeShown = new ArrayList<>();
        if (options != null && options.getOptions() != null)
        {
            optionsToBeShown.addAll(options.getOptions());
        }
        progressBar = findViewById(R.id.progress_in_dialog);

        adapter = new FeedbackDetailsAdapter(activity, optionsToBeShown);

        optionsList.setAdapter(adapter);
        optionsList.setOnItemClickListener(this::onOptionSelected);
        closeButton = findViewById(R.id.ivCloseIcon);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    @Override
    public boolean isContentValid()
    {
        // Needs both the container and its list to be present. An empty list still counts as
        // valid.
        return options != null && options.getOptions() != null;
    }

    /**
     * Hides the progress bar and re-enables option clicks.
     */
    public void enableOptions()
    {
        // Precondition: onCreate has run, because the views are bound there.
        progressBar.setVisibility(View.GONE);
        optionsList.setTag(LIST_STATES.ENABLE_CLICK);
        optionsList.setEnabled(true);
    }

    /**
     * Listener for item selections
     *
     * @param parent   - Parent adapter
     * @param v        - Item view
     * @param position - Item position
     * @param id       - Item id
     */
    private void onOptionSelected(AdapterView parent, View v, int position, long id)
    {
        // The item is read before the lock check, but nothing is sent unless a listener exists and
        // the tag is still ENABLE_CLICK.
        RiderFeedbackDetailsOption selected = adapter.getItem(position);
        if (listener != null && optionsList.getTag().equals(LIST_STATES.ENABLE_CLICK))
        {
            // The list is locked and the progress bar shown before the callback, so a second tap
            // while the caller works is ignored.
            optionsList.setEnabled(false);
            optionsList.setTag(LIST_STATES.DISABLE_CLICK);
            progressBar.setVisibility(View.VISIBLE);
            listener.onSuggestionSelected(selected.getText());
        }
    }

    /**
     * Listener to Close button
     *
     * @param v View
     */
    private void onCloseClicked(View v)
    {
        if (listener != null)
        {
            // With no listener, a close click does nothing at all, not even hiding the progress
            // bar.
            progressBar.setVisibility(View.GONE);
            listener.onClose();
        }
    }

    /**
     * Values stored in the list's tag to mark whether clicks are accepted.
     */
    enum LIST_STATES
    {
        ENABLE_CLICK,
        DISABLE_CLICK
    }
}
