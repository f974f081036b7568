/*
 * Rewrites each request that passes through this interceptor. intercept asks getRequestWithHeaders
 * for a copy of the request with extra headers, then proceeds with per-request timeouts. Every
 * rewritten request gets locale, request-id and user-agent headers, plus city and tenant headers
 * when those are known. Identity and device headers are added only when the first path segment is
 * layers, geocoding-service or bfm, and a session token only for bfm. A caller can set custom
 * timeouts by putting a millisecond value in a "timeout" header; getTimeout reads it from the
 * original request, and the forwarded copy has it stripped.
 */
package via.rider.frontend.interceptors;

import dagger.hilt.android.qualifiers.ApplicationContext;
import javax.inject.Inject;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import via.rider.ViaRiderApplication;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.authentication.jwt.domain.JwtRepository;
import via.rider.features.city.CityManagerProvider;
import via.rider.features.tenant.TenantRepository;
import via.rider.account.AccountRepository;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.network.manager.UserAgentBuilder;
import via.rider.frontend.reblaze.ReblazeSigner;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.BaseServerSettings;
import via.rider.util.ClientUtil;
import via.rider.util.GooglePlacesManager;

public class HeadersInterceptor implements Interceptor {
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(HeadersInterceptor.class);
    /**
     * Application context used for the locale, the device id, the places session token and the
     * rbzid signer.
     */
    @NonNull
    private Context mContext;
    @NonNull
    private final TenantRepository mTenantRepository;
    @NonNull
    private final AccountRepository mAccountRepository;
    @NonNull
    private final IsUserJwtAuthenticatedUseCase isUserJwtAuthenticatedUseCase;
    /**
     * Receives each generated x-request-id together with the request URL.
     */
    private final RequestHeaderAnalyticsHandler mHeadersInterceptorAnalyticsHandler;
    @NonNull
    private final UserAgentBuilder userAgentManager;
    @NonNull
    private final JwtRepository jwtRepository;

    @Inject
    public HeadersInterceptor(@NonNull @ApplicationContext Context context,
                              @NonNull TenantRepository tenantRepository,
                              @NonNull AccountRepository accountRepository,
                              @NonNull UserAgentBuilder userAgentManager,
                              @NonNull RequestHeaderAnalyticsHandler headersInterceptorAnalyticsHandler,
                              @NonNull IsUserJwtAuthenticatedUseCase isUserJwtAuthenticatedUseCase,
                              @NonNull JwtRepository jwtRepository) {
        mContext = context;
        mTenantRepository = tenantRepository;
        mAccountRepository = accountRepository;
        this.isUserJwtAuthenticatedUseCase = isUserJwtAuthenticatedUseCase;
        mHeadersInterceptorAnalyticsHandler = headersInterceptorAnalyticsHandler;
        this.userAgentManager = userAgentManager;
        this.jwtRepository = jwtRepository;
    }

    /**
     * Each of the three timeout helpers passes the chain's own value as the fallback, so a missing
     * or bad "timeout" header leaves that chain setting as it is.
     */
    private int getConnectTimeout(@NonNull Chain chain) {
        return getTimeout(chain, chain.connectTimeoutMillis());
    }

    private int getReadTimeout(@NonNull Chain chain) {
        return getTimeout(chain, chain.readTimeoutMillis());
    }

    /**
     * Builds from chain.request(), the request as it arrived, so headers already on it are kept
     * and addHeader appends to them rather than replacing them.
     */
    @NotNull
    private Request getRequestWithHeaders(@NonNull Chain chain) throws IOException {
        HttpUrl requestUrl;
        String forwardedServerHost;
        boolean hasLocationApprovalToken;
        Request.Builder requestWithHeadersBuilder;

        requestUrl = chain.request().url();
        forwardedServerHost = requestUrl.host();
        // The "timeout" header is only an in-app signal and is removed before sending; the timeout
        // helpers still see it because they read the original request, not this builder.
        requestWithHeadersBuilder = chain.request().newBuilder()
                .removeHeader("timeout")
                .addHeader("Accept-Language", LocaleUtils.getLocale(mContext));
        hasLocationApprovalToken = isUrlPrefix(requestUrl, "bfm");
        // Long.MIN_VALUE marks "no city", so x-via-city-id is sent only when the resolver returns
        // a real id.
        Long cityId = ObjectUtils.resolveOrElse(() -> CityManagerProvider.get().getCityId(), Long.MIN_VALUE);
        if (Long.MIN_VALUE != cityId)
            requestWithHeadersBuilder.addHeader("x-via-city-id", String.valueOf(cityId));

        String tenantId = mTenantRepository.getTenantId();
        // TextUtils.isEmpty is true for both null and "", so no tenant header is sent in either
        // case.
        if (!TextUtils.isEmpty(tenantId))
            requestWithHeadersBuilder.addHeader("x-via-tenant", tenantId);

        if (isUrlPrefix(requestUrl, "layers") || isUrlPrefix(requestUrl, "geocoding-service") || isUrlPrefix(requestUrl, "bfm")) {
            // With JWT auth only x-via-rider-id is added here, and only if the repository has a
            // rider id. Otherwise stored credentials give both authorization and rider id. With
            // neither, no identity header is added, but the device id below is still sent.
            if (isUserJwtAuthenticatedUseCase.invoke()) {
                String riderId = jwtRepository.getRiderId();
                if (riderId != null)
                    requestWithHeadersBuilder.addHeader("x-via-rider-id", riderId);
            } else if (mAccountRepository.getCredentials().isPresent()) {
                WhoAmI whoAmi = mAccountRepository.getCredentials().get();
                requestWithHeadersBuilder.addHeader("authorization", whoAmi.getAuthToken());
                requestWithHeadersBuilder.addHeader("x-via-rider-id", String.valueOf(whoAmi.getId()));
            }

            requestWithHeadersBuilder.addHeader("x-client-device-id", ClientUtil.getDeviceId(mContext));
        }

        if (hasLocationApprovalToken) {
            // Runs only for bfm paths, matching the flag set above.
            String sessionToken = GooglePlacesManager.getInstance(mContext).getSessionToken();
            requestWithHeadersBuilder.addHeader("session-token", sessionToken);
        }

        // A fresh random id is made each time the interceptor runs, and the same id goes to the
        // analytics handler so the two can be matched.
        String requestId = UUID.randomUUID().toString();
        requestWithHeadersBuilder.addHeader("x-request-id", requestId);
        mHeadersInterceptorAnalyticsHandler.handleRequestHeaderAnalyticsData(
                requestUrl,
                new RequestHeaderAnalyticsHandler.RequestHeaderAnalyticsData(requestId));

        // Add user agent header
        requestWithHeadersBuilder.addHeader("User-Agent", userAgentManager.getUserAgent());

        // reblaze
        if (BaseServerSettings.getInstance(ViaRiderApplication.getInstance()).getDefaultServerBaseUrl()
            .toLowerCase(Locale.US).contains(forwardedServerHost.toLowerCase(Locale.US)))
            requestWithHeadersBuilder.addHeader("rbzid", ReblazeSigner.generate(mContext, chain));

        return requestWithHeadersBuilder.build();
    }

    /**
     * Parses the "timeout" header as whole milliseconds. For example "timeout: 60000" yields
     * 60000, a value like "abc" throws, is logged and falls back to defaultTimeout, and a missing
     * or empty header returns defaultTimeout straight away.
     */
    private int getTimeout(@NonNull Chain chain, int defaultTimeout) {
        try {
            String newTimeoutStr = chain.request().header("timeout");
            if (!TextUtils.isEmpty(newTimeoutStr)) {
                LOGGER.debug("new timeout is: " + newTimeoutStr);
                return Integer.parseInt(newTimeoutStr);
            }
        } catch (Exception e) {
            LOGGER.warning("Failed to get timeout", e);
        }

        return defaultTimeout;
    }

    private int getWriteTimeout(@NonNull Chain chain) {
        return getTimeout(chain, chain.writeTimeoutMillis());
    }

    /**
     * Matches only the first path segment, exactly. For example /bfm/v1/x gives segments [bfm, v1,
     * x] and matches "bfm", while /v1/bfm does not.
     */
    private boolean isUrlPrefix(HttpUrl url,String prefix){
        return (url.pathSegments().size()>0 && url.pathSegments().get(0).contentEquals(prefix));
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request requestWithHeaders;
        // Any failure while building headers, including from the signer or repositories, is logged
        // and the original request is sent without the extra headers and with the chain's default
        // timeouts.
        try {
            requestWithHeaders = getRequestWithHeaders(chain);
        } catch (Exception e) {
            // catch errors that occur here and carry on.
            LOGGER.error("headers interceptor failed; request sent unmodified", e);
            return chain.proceed(chain.request());
        }
        // The timeouts apply only to this call's chain. Each one is computed separately from the
        // same "timeout" header, so one header value sets connect, read and write alike.
        return chain
                .withConnectTimeout(getConnectTimeout(chain), TimeUnit.MILLISECONDS)
                .withReadTimeout(getReadTimeout(chain), TimeUnit.MILLISECONDS)
                .withWriteTimeout(getWriteTimeout(chain), TimeUnit.MILLISECONDS)
                .proceed(requestWithHeaders);
    }
}
