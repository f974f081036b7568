/*
 * Drives the booking-flow buttons (pickup, dropoff, cancel and accept) and turns their taps into
 * events on the application's EventBus. setButtonType is the main entry point: it picks which
 * buttons are shown, updates the booking phase, posts that phase, and only then records the new
 * type, so the next call can compare against the previous one. Subscribed events (enable dropoff,
 * hide dropoff suggestions, buy more rides, proposal timer, dropoff state) adjust the dropoff
 * button and the proposal progress bar. Camera-move callbacks block touches on the pickup and
 * dropoff buttons while the map moves. usesEventBus returns true, so the subscriptions take effect
 * once registerEventBus is called.
 */
package via.rider.controllers;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.analytics.logs.cancellation.CancellationReason2;
import via.rider.components.ButtonClickListener;
import via.rider.components.CustomButton;
import via.rider.eventbus.event.BookingPhase;
import via.rider.eventbus.event.AcceptProposalEvent;
import via.rider.eventbus.event.BuyMoreRidesEvent;
import via.rider.eventbus.event.CancelRideEvent;
import via.rider.eventbus.event.DropoffEvent;
import via.rider.eventbus.event.EnableDropoffEvent;
import via.rider.eventbus.event.HideDropoffSuggestionsEvent;
import via.rider.eventbus.event.PickupEvent;
import via.rider.eventbus.event.ProposalCancelledEvent;
import via.rider.eventbus.event.ProposalTimerEvent;
import via.rider.eventbus.event.ShowCancelProposalEvent;
import via.rider.eventbus.event.SuggestedProposalHideEvent;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.interfaces.CameraMoveListener;
import via.rider.interfaces.controller.BookRideFlowListener;
import via.rider.interfaces.controller.CancellationDetailsListener;
import via.rider.repository.RideRepository;

public class BookRideFlowController extends EventBusController implements CancellationDetailsListener, BookRideFlowListener, CameraMoveListener, View.OnTouchListener {

    protected static final ViaLogger logger = ViaLogger.getLogger(BookRideFlowController.class);

    /**
     * Assigned from outside and may stay null, which onProposalTimerStarted and
     * hideProposalProgressBar both check; it is shown as VISIBLE and hidden as INVISIBLE, so it
     * keeps its layout space.
     */
    public View proposalProgressBar;

    public ButtonClickListener pickupClickListener = new ButtonClickListener() {
        @Override
        public void onButtonClick(View button) {
            postEvent(new PickupEvent());
        }
    };

    public ButtonClickListener dropoffClickListener = new ButtonClickListener() {
        @Override
        public void onButtonClick(View button) {
            postEvent(new ShowCancelProposalEvent());
        }
    };

    public ButtonClickListener confirmClickListener = new ButtonClickListener() {
        @Override
        public void onButtonClick(View button) {
            postEvent(new DropoffEvent());
        }
    };

    public ButtonClickListener cancelClickListener = new ButtonClickListener() {
        @Override
        public void onButtonClick(View button) {

            // The cancel button is made unclickable only when online and a ride id exists, so
            // repeat taps are ignored until showCancelProposalButton or onCancelRideError
            // re-enables it. The cancel event is posted in every case.
            if (ConnectivityUtils.isConnected(getContext()) && rideRepository != null && rideRepository.getRideId().isPresent()) {
                logger.debug("BOOK_FLOW, onCancelAcceptedProposal cancel button CLICKABLE = false");
                setCancelButtonClickable(false);
            }

            postEvent(new CancelRideEvent(null, CancellationReason2.ACCEPTED_PROPOSAL));
        }
    };

    private ButtonClickListener acceptClickListener = new ButtonClickListener() {
        @Override
        public void onButtonClick(View button) {
            postEvent(new AcceptProposalEvent());
        }
    };

    /**
     * Display states handled by setButtonType; ACCEPTING_PROPOSAL hides pickup and dropoff but
     * keeps their space (INVISIBLE), while NO_BUTTON removes them from layout (GONE).
     */
    public enum ButtonType {
        NO_BUTTON, PICKUP, DROPOFF, CONFIRM_PROPOSAL, ACCEPTING_PROPOSAL
    }

    /**
     * Starts as PICKUP, so a first setButtonType(PICKUP) does not re-enable pickup clickability,
     * and a first setButtonType(DROPOFF) runs afterSettingPickup.
     */
    private ButtonType buttonType = ButtonType.PICKUP;

    @Nullable
    private CustomButton pickupButton;
    @Nullable
    private CustomButton dropoffButton;
    private CustomButton cancelButton;
    private CustomButton acceptButton;

    /**
     * Field initializers run before the constructor body; getContext only reads the application
     * singleton, so it works this early, and cancelClickListener's null check passes after normal
     * construction.
     */
    protected RideRepository rideRepository = new RideRepository(getContext());

    /**
     * Changed only by setBookingPhase and by the PICKUP, DROPOFF and CONFIRM_PROPOSAL branches of
     * setButtonType.
     */
    private BookingPhase bookingPhase = BookingPhase.NONE;
    protected int screenWidth;

    /**
     * Pickup and dropoff may be null and get click listeners only when present; cancel and accept
     * are dereferenced directly, so they must be non-null.
     */
    public BookRideFlowController(@Nullable CustomButton pickupButton,
                                  @Nullable CustomButton dropoffButton,
                                  CustomButton confirmButton,
                                  CustomButton cancelButton,
                                  CustomButton acceptButton) {
        this.pickupButton = pickupButton;
        this.dropoffButton = dropoffButton;
        this.cancelButton = cancelButton;
        this.acceptButton = acceptButton;

        if (pickupButton != null) {
            pickupButton.setOnClickListener(pickupClickListener);
        }
        if (dropoffButton != null) {
            dropoffButton.setOnClickListener(dropoffClickListener);
        }

        cancelButton.setOnClickListener(cancelClickListener);
        acceptButton.setOnClickListener(acceptClickListener);

        // Pixel width of the default display, read once here, so it keeps the width at
        // construction time.
        final Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        final Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    /**
     * Called only when moving from PICKUP to DROPOFF; the dropoff button stays unclickable until
     * an EnableDropoffEvent or HideDropoffSuggestionsEvent makes it clickable again.
     */
    private void afterSettingPickup() {
        logger.debug("BOOK_FLOW, afterSettingPickup, setPickupButtonClickable = true");
        setPickupButtonClickable(true);
        logger.debug("BOOK_FLOW, afterSettingPickup, setDropoffButtonClickable = false");
        setDropoffButtonClickable(false);
    }

    protected void postEvent(@NonNull Object event) {
        ViaRiderApplication.getInstance().getEventBus().post(event);
    }

    @Override
    public void onCancellationDetailsSuccess(GetCancellationDetailsResponse response) {
        logger.debug("BOOK_FLOW, mCancelAcceptedRideButton 1, CLICKABLE = true");
    }

    public void setBookingPhase(BookingPhase bookingPhase) {
        this.bookingPhase = bookingPhase;
    }

    /**
     * Set to false by cancelClickListener and back to true by showCancelProposalButton or
     * onCancelRideError; onCancelRideSuccess leaves it as it is.
     */
    public void setCancelButtonClickable(boolean clickable) {
        cancelButton.setClickable(clickable);
    }

    public void setButtonType(ButtonType type) {
        logger.debug("BOOK_FLOW, prev type = " + buttonType + "; new type = " + type);
        // The branches read buttonType, which still holds the previous type because it is only
        // overwritten after the switch.
        switch (type) {
            case PICKUP:
                // A repeated PICKUP skips this, leaving whatever clickability
                // setPickupButtonClickable last set.
                if (buttonType != ButtonType.PICKUP) {
                    logger.debug("BOOK_FLOW, setCurrentButtonType, setPickupButtonClickable = true");
                    setPickupButtonClickable(true);
                }
                showPickupButton();

                hideSetDropoffButton();
                bookingPhase = BookingPhase.PU_DO;
                break;
            case DROPOFF:
                // Example: PICKUP then DROPOFF makes pickup clickable and dropoff unclickable;
                // CONFIRM_PROPOSAL then DROPOFF skips this and leaves clickability unchanged.
                if (buttonType == ButtonType.PICKUP) {
                    afterSettingPickup();
                }
                showSetDropoffButton();
                hidePickupButton();

                bookingPhase = BookingPhase.PU_DO;
                break;
            // ACCEPTING_PROPOSAL and NO_BUTTON leave bookingPhase untouched, so the post after the
            // switch repeats the earlier phase.
            case ACCEPTING_PROPOSAL:
                hidePickupButtonInvisible();
                hideDropoffButtonInvisible();
                postProposalCancelled();
                break;
            case CONFIRM_PROPOSAL:
                hidePickupButton();
                hideSetDropoffButton();
                showCancelProposalButton();
                bookingPhase = BookingPhase.PROPOSAL;
                break;
            case NO_BUTTON:
                hidePickupButton();
                hideSetDropoffButton();

                postProposalCancelled();
                break;
            default:
                break;
        }

        // Posted on every call, even when the phase did not change; subscribers receive the
        // BookingPhase value itself as the event.
        postEvent(bookingPhase);
        // Assigned last so the comparisons in the switch see the previous type.
        buttonType = type;
    }

    public void setDropoffButtonClickable(boolean clickable) {
        dropoffButton.setClickable(clickable);
    }

    /**
     * Screen readers read the content description, which mirrors the button label when enabled and
     * becomes the localized out-of-zone message when disabled.
     */
    public void setDropoffButtonEnabled(boolean enable) {
        dropoffButton.setEnabled(enable);
        if (enable) {
            dropoffButton.setContentDescription(dropoffButton.getText());
        } else {
            dropoffButton.setContentDescription(ViaRiderApplication.getInstance()
                    .getLocalizedResources().getString(R.string.talkback_do_out_of_zone));
        }
    }

    public void setPickupButtonClickable(boolean clickable) {
        logger.debug("setPickupButtonClickable: " + clickable);
        pickupButton.setClickable(clickable);
    }

    public void showCancelProposalButton() {
        logger.debug("BOOK_FLOW, showCancelProposalButton, cancel accepted CLICKABLE = true");
        // This is one point where a cancel button disabled by cancelClickListener becomes
        // clickable again.
        setCancelButtonClickable(true);
        postEvent(new ProposalCancelledEvent());
    }

    public void showSetDropoffButton() {
        logger.debug("BOOK_FLOW, showSetDropoffButton()");
        dropoffButton.setVisibility(View.VISIBLE);
    }

    protected void showPickupButton() {
        pickupButton.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the cancel button unclickable after a successful cancel until
     * showCancelProposalButton re-enables it.
     */
    @Override
    public void onCancelRideSuccess(CancelRideResponse response) {
    }

    /**
     * Removes the touch listeners added in onCameraMoveStarted, so the buttons handle touches
     * normally again.
     */
    @Override
    public void onCameraMoveFinished() {
        logger.debug("DISABLED PICKUP BUTTON: onCameraMoveFinished()");
        pickupButton.setOnTouchListener(null);
        dropoffButton.setOnTouchListener(null);
    }

    @Override
    public void onCancelRideError(APIError apiError) {
        logger.debug("BOOK_FLOW, mCancelAcceptedRideButton 2, CLICKABLE = true");
        setCancelButtonClickable(true);
    }

    @Override
    public void onCancellationDetailsError(APIError apiError) {
    }

    public BookingPhase getBookingPhase() {
        return bookingPhase;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyMoreRides(BuyMoreRidesEvent event) {
        logger.debug("BOOK_FLOW, reset dropoff button");
        resetDropoffButton();
    }

    @Override
    public void onCameraMoveCanceled() {
        // Treated the same as a finished move, so a cancelled camera move also releases the
        // buttons.
        onCameraMoveFinished();
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        logger.debug("DISABLED PICKUP BUTTON: onCameraMoveStarted(). Reason: " + reason);
        // For any reason code other than 1, this controller becomes the touch listener of both
        // buttons; its onTouch consumes every touch until the camera move ends.
        if (reason != 1) {
            pickupButton.setOnTouchListener(this);
            dropoffButton.setOnTouchListener(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnableDropoffButton(EnableDropoffEvent event) {
        logger.debug("BOOK_FLOW, onDisableDropoffButtonClick: setDropoffButtonClickable = true");
        setDropoffButtonClickable(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideDropoffSuggestions(HideDropoffSuggestionsEvent event) {
        logger.debug("BOOK_FLOW, onHideDropoffSuggestions: setDropoffButtonClickable = true");
        setDropoffButtonClickable(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProposalTimerStarted(ProposalTimerEvent event) {
        logger.debug("BOOK_FLOW, onProposalTimerStarted: show progress");
        getContext().getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style);
        if (proposalProgressBar != null) {
            proposalProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only DROPOFF_NOT_SET resets the button; every other state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartDropoffSuggestions(PickupDropoffAddressBarController.DropoffState dropoffState) {
        switch (dropoffState) {
            case DROPOFF_NOT_SET:
                logger.debug("BOOK_FLOW, reset dropoff button");
                resetDropoffButton();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuggestedProposalHide(SuggestedProposalHideEvent event) {
        hideProposalProgressBar();
    }

    /**
     * Returning true consumes the touch, so while this listener is installed the view's own touch
     * handling, and with it the click listener, is not reached.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    protected Context getContext() {
        return ViaRiderApplication.getInstance();
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public void postProposalCancelled() {
        postEvent(new ProposalCancelledEvent());
    }

    public void hideProposalProgressBar() {
        logger.debug("BOOK_FLOW, hideProposalProgressBar()");
        if (proposalProgressBar != null) {
            proposalProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts ProposalCancelledEvent first, then hides the progress bar.
     */
    public void resetProposalView() {
        postProposalCancelled();
        hideProposalProgressBar();
    }

    public void hideSetDropoffButton() {
        logger.debug("BOOK_FLOW, hideSetDropoffButton()");
        dropoffButton.setVisibility(View.GONE);
    }

    public void hidePickupButton() {
        pickupButton.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the button's layout space, unlike the GONE used by hideSetDropoffButton.
     */
    public void hideDropoffButtonInvisible() {
        dropoffButton.setVisibility(View.INVISIBLE);
    }

    public void hidePickupButtonInvisible() {
        pickupButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Run on BuyMoreRidesEvent and on the DROPOFF_NOT_SET state; re-enables the button and
     * restores the set-dropoff label.
     */
    public void resetDropoffButton() {
        setDropoffButtonEnabled(true);
        dropoffButton.setText(R.string.set_dropoff);
    }


}
