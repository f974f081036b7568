/*
 * Dagger MembersInjector for BasePaymentMethodsActivity: each injectMembers call gets one value
 * from each provider and assigns them in order, payment clients first and then the analytics
 * tracker. The static helpers write fields whose names differ from the helper names.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.features.payments.providers.PaymentClientsContainer;

public final class BasePaymentMethodsActivity_MembersInjector implements MembersInjector<BasePaymentMethodsActivity> {
    private final Provider<PaymentClientsContainer> paymentMethodManagerProvider;
    private final Provider<AnalyticsTracker> trackerProvider;

    public BasePaymentMethodsActivity_MembersInjector(Provider<PaymentClientsContainer> paymentMethodManagerProvider, Provider<AnalyticsTracker> trackerProvider) {
        this.paymentMethodManagerProvider = paymentMethodManagerProvider;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public void injectMembers(BasePaymentMethodsActivity instance) {
        injectPaymentMethodManager(instance, paymentMethodManagerProvider.get());
        injectAnalyticsTracker(instance, trackerProvider.get());
    }

    /**
     * Stores the payment clients container in the paymentProvider field.
     */
    public static void injectPaymentMethodManager(BasePaymentMethodsActivity instance, PaymentClientsContainer paymentMethodManager) {
        instance.paymentProvider = paymentMethodManager;
    }

    /**
     * Stores the tracker in the eventTracker field.
     */
    public static void injectAnalyticsTracker(BasePaymentMethodsActivity instance, AnalyticsTracker tracker) {
        instance.eventTracker = tracker;
    }
}
