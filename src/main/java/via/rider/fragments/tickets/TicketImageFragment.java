/*
 * Shows one ticket's image, loaded from the ticket's URL, and switches the page between a progress
 * state, the ticket image and an error message. The ticket and an optional error text come in
 * through the constructor. onSaveInstanceState writes them under "ticket" and "error_message", and
 * onCreateView reads them back under the same keys. onCreateView inflates the page and starts a
 * Glide load sized to the screen. The Glide listener then calls exactly one of showTicketState or
 * showErrorState, and each of those sets the visibility of the same three layouts.
 */
package via.rider.fragments.tickets;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hinwech.neumunster.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.logs.tickets.TicketsLoadUrlErrorAnalyticsEvent;
import via.rider.components.CustomTextView;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.rider.tickets.TicketData;

public class TicketImageFragment extends Fragment {

    private TicketData ticket;
    private String errorMessage;
    private ImageView ticketImage;

    /**
     * When the framework recreates the fragment it uses this constructor, so both fields start
     * null and get their values only from the saved state read in onCreateView.
     */
    public TicketImageFragment() {
        this(null, null);
    }

    public TicketImageFragment(TicketData ticket, String errorMessage) {
        this.ticket = ticket;
        this.errorMessage = errorMessage;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys must match the ones read in onCreateView, or a recreated page would come back
        // with no ticket and stay on progress.
        outState.putSerializable("ticket", ticket);
        outState.putString("error_message", errorMessage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page that the pager restores gets its ticket and error back from the saved state.
        if (savedInstanceState != null) {
            ticket = (TicketData) savedInstanceState.getSerializable("ticket");
            errorMessage = savedInstanceState.getString("error_message");
        }
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_tickets_page, container, false);
        // Progress is shown until a Glide callback runs. With no ticket, an empty url or no ticketImage
        // view, no request is made and progress stays visible.
        view.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        ticketImage = view.findViewById(R.id.ticketImage);

        // All three checks must pass before a request starts, because Glide needs a non-empty
        // model and a target view.
        if (ticket != null && !TextUtils.isEmpty(ticket.getUrl()) && ticketImage != null) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            // Width loses the margin on both sides and height on one side. For example, if
            // spacer_48 resolved to 48 px on a 1080x2160 screen, the image would be requested at
            // 984 by 2112.
            final int displayWidth = displayMetrics.widthPixels - (getResources().getDimensionPixelSize(R.dimen.spacer_48) * 2);
            final int displayHeight = displayMetrics.heightPixels - (getResources().getDimensionPixelSize(R.dimen.spacer_48));
            // The request is bound to the application context, not the fragment. dontTransform and
            // dontAnimate show the bitmap as decoded with no crossfade, and override fixes the
            // decode size to the bounds above.
            com.bumptech.glide.Glide.with(ViaRiderApplication.getAppContext())
                    .load(ticket.getUrl())
                    .dontTransform()
                    .dontAnimate()
                    .override(displayWidth, displayHeight)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Swaps progress for the error layout and reports the failure to
                            // analytics. Returning false leaves Glide's own failure handling on
                            // the target in place.
                            showErrorState(view);
                            AnalyticsEntryPoint.get().analyticsTracker().track(new TicketsLoadUrlErrorAnalyticsEvent());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide still put the drawable into ticketImage
                            // after the state switch.
                            showTicketState(view);
                            return false;
                        }
                    })
                    .into(ticketImage);
        }
        return view;
    }

    /**
     * Hides the ticket and progress layouts and shows the error layout, using the given message or
     * a default string when that message is null or empty.
     */
    private void showErrorState(ViewGroup view) {
        view.findViewById(R.id.ticket_view).setVisibility(View.GONE);
        view.findViewById(R.id.progress_layout).setVisibility(View.GONE);

        if (TextUtils.isEmpty(errorMessage)) {
            // The default is written into the field, so a later onSaveInstanceState saves it as
            // the page's error message.
            errorMessage = getString(R.string.activity_tickets_error_loading_message);
        }
        // The same text is set as the layout's content description so accessibility services read
        // the message.
        view.findViewById(R.id.error_loading_layout).setContentDescription(errorMessage);
        ((CustomTextView) view.findViewById(R.id.errorViewMessage)).setText(errorMessage);
        view.findViewById(R.id.error_loading_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showErrorState: progress and error are hidden and only the ticket view stays
     * visible.
     */
    private void showTicketState(ViewGroup view) {
        view.findViewById(R.id.progress_layout).setVisibility(View.GONE);
        view.findViewById(R.id.error_loading_layout).setVisibility(View.GONE);
        view.findViewById(R.id.ticket_view).setVisibility(View.VISIBLE);
    }
}
