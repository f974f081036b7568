/*
 * Answers whether any login exists, checking the JWT session first and the legacy credentials
 * second. isUserAuthenticated, execute and invoke all return isAuthenticated's result.
 */
package via.rider.features.authentication.domain;

import javax.inject.Inject;

import via.rider.account.AccountRepository;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;

/**
 * Whether a rider is logged in: with a JWT session, or with the legacy credentials stored at login.
 */
public class IsUserAuthenticatedUseCase {
    private final IsUserJwtAuthenticatedUseCase isUserJwtAuthenticatedUseCase;
    private final AccountRepository accountRepository;

    @Inject
    public IsUserAuthenticatedUseCase(IsUserJwtAuthenticatedUseCase isUserJwtAuthenticatedUseCase, AccountRepository accountRepository) {
        this.isUserJwtAuthenticatedUseCase = isUserJwtAuthenticatedUseCase;
        this.accountRepository = accountRepository;
    }

    public boolean isAuthenticated() {
        // The || short-circuits, so account credentials are read only when no access token is
        // stored. Either source alone is enough to count as logged in.
        return isUserJwtAuthenticatedUseCase.isAuthenticated() || accountRepository.getCredentials().isPresent();
    }

    public boolean isUserAuthenticated() {
        return isAuthenticated();
    }

    public boolean execute() {
        return isAuthenticated();
    }

    public boolean invoke() {
        return isAuthenticated();
    }
}
