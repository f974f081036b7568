package via.rider.activities.tickets;

import dagger.b;

import via.rider.activities.tickets.navigator.TicketsNavigator;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.authentication.jwt.domain.JwtRepository;
import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.payments.usecase.ConfirmPaymentUseCase;

/**
 * Static setters that write dependencies straight into RemoteTicketsActivity fields, so those
 * fields must stay visible to this package.
 */
public final class RemoteTicketsActivityInjector implements b<RemoteTicketsActivity> {
    public static void injectConfirmPaymentUseCase(RemoteTicketsActivity activity, ConfirmPaymentUseCase useCase) {
        activity.confirmPaymentUseCase = useCase;
    }

    /**
     * Method names differ from their targets: this sets isUserJwtAuthenticatedUseCase, and
     * injectJwtSessionStore sets jwtRepository.
     */
    public static void injectJwtTokenRepository(RemoteTicketsActivity activity, IsUserJwtAuthenticatedUseCase useCase) {
        activity.isUserJwtAuthenticatedUseCase = useCase;
    }

    public static void injectJwtSessionStore(RemoteTicketsActivity activity, JwtRepository repository) {
        activity.jwtRepository = repository;
    }

    public static void injectPaymentProvider(RemoteTicketsActivity activity, PaymentClientsContainer container) {
        activity.paymentClientsContainer = container;
    }

    public static void injectTicketsNavigator(RemoteTicketsActivity activity, TicketsNavigator navigator) {
        activity.ticketsNavigator = navigator;
    }
}
