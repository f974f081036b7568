package via.rider.activities;

import javax.inject.Inject;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;

import java.util.List;

import via.rider.features.payment_methods.model.PaymentMethodsContainer;
import via.rider.features.payments.providers.PaymentCardScanner;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.interfaces.GoogleApiConnectionListener;

/**
 * Base Activity holding payment state and the card scanning client.
 */

public abstract class BasePaymentActivity extends RiderInjectedActivity implements GoogleApiConnectionListener {

    @Inject
    protected PaymentCardScanner paymentSdkClient;

    protected List<PaymentMethodInfo> paymentMethods;

    protected boolean paymentsLoaded;

    @Nullable
    protected PaymentMethodsContainer paymentMethodsContainer;

    /** Set once the payment clients were first found ready on this screen. */
    private boolean paymentClientReady;

    /**
     * Truncates toward zero without rounding, so 12.345 gives 1234 and 0.29 gives 28, since 0.29 *
     * 100 is 28.999999999999996. Results beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE.
     */
    public int toCents(double value) {
        return (int) (value * 100);
    }

    /**
     * Checks to see whether the given cards contain a credit card that requires a zip code.
     *
     * @return Whether or not such a card is in the list.
     */
    protected boolean hasZipRequiredCard(List<PaymentMethodInfo> cards) {
        // A null list counts as having no such card.
        if (cards == null)
            return false;

        for (PaymentMethodInfo paymentMethod : cards) {
            if (PaymentMethodType.CREDIT_CARD.equals(paymentMethod.getPaymentMethodType())
                    && paymentMethod.isZipRequired()) {
                return true;
            }
        }

        return false;
    }

    protected void onPaymentSuccess(PaymentCardScanner.ScanResult.ScanSuccess scanResult) {}

    /** The application's Google API client connected (a null bundle: it already was when this screen started). */
    @Override
    public void onGoogleApiConnected(@Nullable Bundle bundle) {
        logger.debug("Payments: Google API client connected on " + getClass().getSimpleName());
    }

    /** The application's Google API client failed to connect; payment screens go on without it. */
    @Override
    public void onGoogleApiConnectionFailed(@NonNull ConnectionResult connectionResult) {
        logger.warning("Payments: Google API client connection failed on " + getClass().getSimpleName() + ": " + connectionResult);
    }

    /**
     * Runs onReady once the payment clients can be used, telling whether this is the first time on this screen
     * (true) or a later check (false), so callers can load once and refresh afterwards.
     */
    protected void checkPaymentClientReady(@NonNull ActionCallback<Boolean> onReady, @Nullable RequestFailureInvestigation investigation) {
        boolean firstConnection = !paymentClientReady;
        paymentClientReady = true;
        if (investigation != null) {
            logger.debug("Payments: payment client ready (" + investigation + "), first connection: " + firstConnection);
        }
        onReady.call(firstConnection);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 1002 are parsed by the scanner. Only a ScanSuccess reaches
        // onPaymentSuccess; any other result is dropped.
        if (requestCode == 1002) {
            PaymentCardScanner.ScanResult result = paymentSdkClient.parseScanResult(data);
            if (result instanceof PaymentCardScanner.ScanResult.ScanSuccess) {
                onPaymentSuccess((PaymentCardScanner.ScanResult.ScanSuccess) result);
            }
        }
    }
}
