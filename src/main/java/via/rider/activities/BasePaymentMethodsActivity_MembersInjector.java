package via.rider.activities;

import dagger.MembersInjector;

import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.features.payments.providers.PaymentClientsContainer;

/**
 * Writes the payment provider and the analytics tracker into BasePaymentMethodsActivity. The
 * tracker is stored as eventTracker.
 */
public final class BasePaymentMethodsActivity_MembersInjector implements MembersInjector<BasePaymentMethodsActivity> {
    public static void injectPaymentMethodManager(BasePaymentMethodsActivity instance, PaymentClientsContainer paymentMethodManager) {
        instance.paymentProvider = paymentMethodManager;
    }

    public static void injectAnalyticsTracker(BasePaymentMethodsActivity instance, AnalyticsTracker tracker) {
        instance.eventTracker = tracker;
    }
}
