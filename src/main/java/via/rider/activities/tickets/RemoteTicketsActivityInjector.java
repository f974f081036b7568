/*
 * Member injector for RemoteTicketsActivity that sets five dependencies on the activity. Each
 * injectMembers call takes one value from each provider in a fixed order. It hands each value to a
 * static helper that assigns one field, so those fields must be visible within this package.
 */
package via.rider.activities.tickets;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.activities.tickets.navigator.TicketsNavigator;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.authentication.jwt.domain.JwtRepository;
import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.payments.usecase.ConfirmPaymentUseCase;

public final class RemoteTicketsActivityInjector implements MembersInjector<RemoteTicketsActivity> {
    private final Provider<ConfirmPaymentUseCase> useCaseProvider;
    private final Provider<IsUserJwtAuthenticatedUseCase> useCase2Provider;
    private final Provider<JwtRepository> repositoryProvider;
    private final Provider<PaymentClientsContainer> containerProvider;
    private final Provider<TicketsNavigator> navigatorProvider;

    /**
     * Only the providers are stored, so nothing is obtained until injectMembers runs.
     */
    public RemoteTicketsActivityInjector(Provider<ConfirmPaymentUseCase> useCaseProvider, Provider<IsUserJwtAuthenticatedUseCase> useCase2Provider, Provider<JwtRepository> repositoryProvider, Provider<PaymentClientsContainer> containerProvider, Provider<TicketsNavigator> navigatorProvider) {
        this.useCaseProvider = useCaseProvider;
        this.useCase2Provider = useCase2Provider;
        this.repositoryProvider = repositoryProvider;
        this.containerProvider = containerProvider;
        this.navigatorProvider = navigatorProvider;
    }

    @Override
    public void injectMembers(RemoteTicketsActivity instance) {
        // Helpers match fields by argument type: injectJwtTokenRepository sets
        // isUserJwtAuthenticatedUseCase, injectJwtSessionStore sets jwtRepository, and
        // injectPaymentProvider sets paymentClientsContainer.
        injectConfirmPaymentUseCase(instance, useCaseProvider.get());
        injectJwtTokenRepository(instance, useCase2Provider.get());
        injectJwtSessionStore(instance, repositoryProvider.get());
        injectPaymentProvider(instance, containerProvider.get());
        injectTicketsNavigator(instance, navigatorProvider.get());
    }

    /**
     * A caller that already holds a ConfirmPaymentUseCase can set the field through this helper
     * without a provider.
     */
    public static void injectConfirmPaymentUseCase(RemoteTicketsActivity activity, ConfirmPaymentUseCase useCase) {
        activity.confirmPaymentUseCase = useCase;
    }

    public static void injectJwtTokenRepository(RemoteTicketsActivity activity, IsUserJwtAuthenticatedUseCase useCase) {
        activity.isUserJwtAuthenticatedUseCase = useCase;
    }

    public static void injectJwtSessionStore(RemoteTicketsActivity activity, JwtRepository repository) {
        activity.jwtRepository = repository;
    }

    public static void injectPaymentProvider(RemoteTicketsActivity activity, PaymentClientsContainer container) {
        activity.paymentClientsContainer = container;
    }

    /**
     * Each call overwrites the field, so a repeated injection replaces any earlier navigator.
     */
    public static void injectTicketsNavigator(RemoteTicketsActivity activity, TicketsNavigator navigator) {
        activity.ticketsNavigator = navigator;
    }
}
