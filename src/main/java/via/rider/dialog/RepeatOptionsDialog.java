/*
 * Lists recurrence options for a ride in a floating dialog and reports the chosen option. The
 * dialog acts as the adapter's selection listener, so it can log each pick before passing it to
 * the caller's listener. It also logs an impression each time it is shown. It closes through the
 * close icon or dismissIfShowing, because outside touches and back do not cancel it. The layout,
 * ids and colors come from the app package's R, while the theme comes from the infra R.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import via.analytics.events.EventType;
import via.rider.adapters.RecurringOptionAdapter;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.infra.R;
import via.rider.infra.logging.ViaLogger;

public class RepeatOptionsDialog extends Dialog implements View.OnClickListener, RecurringOptionAdapter.OptionSelectionListener
{
    private static final ViaLogger logger = ViaLogger.getLogger(RepeatOptionsDialog.class);
    private Date startDate;
    private ImageView closeButton;
    private RecyclerView optionsRecycler;

    private Activity activity;
    /**
     * The caller's listener. onOptionSelected forwards to it after logging.
     */
    private RecurringOptionAdapter.OptionSelectionListener listener;
    private RecurringType recurringType;
    private List<RecurringOption> options;

    /**
     * Constructor with activity and options to display
     */
    public RepeatOptionsDialog(@NonNull Activity activity, @NonNull RecurringOptionAdapter.OptionSelectionListener listener, @Nullable RecurringType recurringType, @NonNull Date startRideDate,
            @NonNull List<RecurringOption> recurringOptions)
    {
        // This R is the infra module's. The other resources are named through the app package
        // explicitly.
        super(activity, R.style.CustomDialogThemeFloating);

        this.activity = activity;
        this.listener = listener;
        this.recurringType = recurringType;
        this.options = recurringOptions;
        startDate = startRideDate;
    }

    /**
     * Reached only if cancel is called directly, since onCreate turns off cancelling by back and
     * by outside touch.
     */
    private void onDialogCancelled(DialogInterface dialog)
    {
        dismissIfShowing();
    }

    @Override
    public void onOptionSelected(RecurringOption option)
    {
        HashMap<String, String> attributes = new HashMap<>();
        // The name of the option type's enum constant is the only attribute sent with the click
        // event.
        attributes.put("recurrence_option", option.getType().name());
        AnalyticsEntryPoint.get().analyticsTracker().track(new LegacyAnalyticsEvent("recurrence_option_click", EventType.Other, attributes));
        if (listener != null)
        {
            // Selecting an option does not close the dialog. The caller decides whether to close
            // it.
            listener.onOptionSelected(option);
        }
    }

    @Override
    public void show()
    {
        super.show();
        // Logged after the dialog is shown. Each call to show logs again.
        AnalyticsEntryPoint.get().analyticsTracker().track(new LegacyAnalyticsEvent("recurrence_options_impression", EventType.Other, new HashMap<>()));
    }

    /**
     * Dismisses the dialog if it is showing and the activity is not finishing.
     */
    public void dismissIfShowing()
    {
        // Skips dismissal while the activity is finishing or when the dialog is not on screen.
        if (activity != null && !activity.isFinishing() && isShowing())
        {
            dismiss();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the close icon is handled. Any other view id returns early.
        if (v.getId() != hinwech.neumunster.R.id.ivCloseIcon)
        {
            return;
        }
        dismissIfShowing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(hinwech.neumunster.R.layout.repeat_schedule_dialog);

        getWindow().setStatusBarColor(ContextCompat.getColor(activity, hinwech.neumunster.R.color.colorPrimary));
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setOnCancelListener(this::onDialogCancelled);

        closeButton = findViewById(hinwech.neumunster.R.id.ivCloseIcon);
        closeButton.setOnClickListener(this);
        optionsRecycler = findViewById(hinwech.neumunster.R.id.rvSchedulerRepeatOptions);

        optionsRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The dialog itself, not the caller's listener, is given to the adapter, so clicks pass
        // through the logging in onOptionSelected. recurringType may be null.
        optionsRecycler.setAdapter(new RecurringOptionAdapter(options, this, recurringType, startDate));
    }
}
