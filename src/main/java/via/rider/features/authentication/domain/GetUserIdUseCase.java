/*
 * Resolves the current rider's id as a string and prefers the JWT session over the legacy stored
 * credentials. getUserId holds the logic, and getRiderId, execute and invoke each return its
 * result. Callers that reach this class through AuthenticationServiceProvider therefore get the
 * same answer whichever method they call.
 */
package via.rider.features.authentication.domain;

import androidx.annotation.Nullable;

import javax.inject.Inject;

import via.rider.account.AccountRepository;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.authentication.jwt.domain.JwtRepository;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.infra.utils.Optional;

/**
 * The logged-in rider's id: the one in the JWT while a JWT session exists, otherwise the one of the
 * stored credentials; null when logged out.
 */
public class GetUserIdUseCase {
    private final JwtRepository jwtRepository;
    private final IsUserJwtAuthenticatedUseCase isUserJwtAuthenticatedUseCase;
    private final AccountRepository accountRepository;

    @Inject
    public GetUserIdUseCase(JwtRepository jwtRepository, IsUserJwtAuthenticatedUseCase isUserJwtAuthenticatedUseCase, AccountRepository accountRepository) {
        this.jwtRepository = jwtRepository;
        this.isUserJwtAuthenticatedUseCase = isUserJwtAuthenticatedUseCase;
        this.accountRepository = accountRepository;
    }

    @Nullable
    public String getUserId() {
        // While an access token is stored, the answer comes only from the JWT. If the repository's
        // riderId is null, null is returned without falling back to the stored credentials.
        if (isUserJwtAuthenticatedUseCase.isAuthenticated()) {
            return jwtRepository.getRiderId();
        }
        Optional<WhoAmI> credentials = accountRepository.getCredentials();
        // The credentials' id is turned into text, so an id of 42 yields "42". With no stored
        // credentials the rider counts as logged out.
        return credentials.isPresent() ? String.valueOf(credentials.get().getId()) : null;
    }

    @Nullable
    public String getRiderId() {
        return getUserId();
    }

    @Nullable
    public String execute() {
        return getUserId();
    }

    @Nullable
    public String invoke() {
        return getUserId();
    }
}
