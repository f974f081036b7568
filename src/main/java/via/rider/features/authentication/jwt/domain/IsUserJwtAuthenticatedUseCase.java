/*
 * Decides JWT authentication only from whether JwtRepository holds an access token. invoke,
 * execute, isUserJwtAuthenticated, isValid and getAuthState return the same answer, and
 * isJwtMissing returns its negation. Only isJwtEnabled consults the feature toggle.
 */
package via.rider.features.authentication.jwt.domain;

import javax.inject.Inject;

/**
 * Whether the rider is signed in with a JWT session, that is, an access token is stored.
 */
public class IsUserJwtAuthenticatedUseCase {
    private final JwtRepository jwtRepository;
    private final IsJwtFeatureEnabledUseCase isJwtFeatureEnabledUseCase;

    @Inject
    public IsUserJwtAuthenticatedUseCase(JwtRepository jwtRepository, IsJwtFeatureEnabledUseCase isJwtFeatureEnabledUseCase) {
        this.jwtRepository = jwtRepository;
        this.isJwtFeatureEnabledUseCase = isJwtFeatureEnabledUseCase;
    }

    public boolean isAuthenticated() {
        // Any non-null token counts, whatever its expiry. Keeping it fresh is left to the refresh
        // window that JwtRefreshInterceptor checks.
        return jwtRepository.getAccessToken() != null;
    }

    public boolean invoke() {
        return isAuthenticated();
    }

    public boolean execute() {
        return isAuthenticated();
    }

    public boolean isUserJwtAuthenticated() {
        return isAuthenticated();
    }

    public boolean isValid() {
        return isAuthenticated();
    }

    public boolean isJwtMissing() {
        return !isAuthenticated();
    }

    public boolean getAuthState() {
        return isAuthenticated();
    }

    /**
     * Reads the feature toggle, independent of whether a token is stored.
     */
    public boolean isJwtEnabled() {
        return isJwtFeatureEnabledUseCase.isEnabled();
    }
}
