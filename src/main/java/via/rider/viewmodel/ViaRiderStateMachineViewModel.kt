/*
 * Gives rider state-machine view models shared support: the current city, client details and
 * location, the signed-in user's credentials, city reloads and alert dialog construction.
 * Dependencies default to app-wide singletons through @JvmOverloads, so callers may pass only the
 * Application or replace any of them. User lookups first check authentication and send a
 * no_auth_credentials_action event when it fails; JWT-authenticated users yield null instead of
 * stored credentials. City configuration loads go through UpdateCityUseCase, and
 * ConfigurationsCallback routes their errors to logging and, for AuthError, to an AuthErrorEvent.
 */
package via.rider.viewmodel

import android.app.Application
import android.content.DialogInterface
import android.content.res.Resources
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import via.rider.AppComponent
import via.rider.AppConstants
import via.rider.ViaRiderApplication
import via.rider.account.AccountRepository
import via.rider.dialog.dialogs.AlertDialogBuilder
import via.rider.eventbus.BusProvider
import via.rider.features.authentication.domain.AuthenticationRepositoryProvider
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.authentication.jwt.domain.JwtEntryPoint
import via.rider.features.city.CityManager
import via.rider.features.city.CityManagerProvider
import via.rider.features.city.usecase.UpdateCityUseCase
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.location.CityInfo
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.error.AuthError
import via.rider.frontend.response.GetCityResponse
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.LocalRiderConfigurationRepository
import via.rider.repository.ShareConfigurationRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.util.CitySynchronizer
import via.rider.util.ClientUtil
import via.rider.util.GeoUtils
import via.rider.util.LocationHelper
import via.rider.util.ViaLocationProvider
import via.smvvm.ActionEvent
import via.smvvm.BaseViewModel
import via.smvvm.payload.AlertDialogPayload
import via.statemachine.State
import via.statemachine.utils.ActionCallback

@Suppress("LargeClass")
abstract class ViaRiderStateMachineViewModel<RelevantState : State<*>> @JvmOverloads constructor(
    application: Application,
    private val accountRepository: AccountRepository = RepositoriesContainer.getInstance()
        .accountRepository,
    private val cityRepository: CityManager = CityManagerProvider.get(),
    private val clientUtil: ClientUtil = RepositoriesContainer.getInstance().clientUtil,
    private val busProvider: BusProvider = ViaRiderApplication.getInstance2().eventBus,
    private val riderConfigurationRepository: LocalRiderConfigurationRepository = RepositoriesContainer.getInstance().riderConfigurationRepository,
    private val featureToggleRepository: LocalFeatureToggleRepository = RepositoriesContainer.getInstance().featureToggleRepository,
    private val shareConfigurationRepository: ShareConfigurationRepository = RepositoriesContainer.getInstance().shareConfigurationRepository,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase = AuthenticationRepositoryProvider.get(),
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase = JwtEntryPoint.resolveService()
) : BaseViewModel<RelevantState>(application) {
    /**
     * Asks the city manager on each access, so it reflects city changes without caching.
     */
    private val cityInfo: CityInfo?
        get() = cityRepository.getCurrentCityInfo()

    val busProvider2: BusProvider
        get() = busProvider

    lateinit var repositoriesContainer: RepositoriesContainer
        private set

    /**
     * Taken from the global container during construction, independent of the repositories passed
     * to the constructor; the private setter stops outside code from replacing it.
     */
    init {
        repositoriesContainer = RepositoriesContainer.getInstance()
    }

    /**
     * Open so subclasses can supply another id; by default it asks the city manager on each read.
     */
    open val selectedCityId: Long
        get() = cityRepository.getCurrentCityId()

    open val clientDetails: ClientDetails
        get() = clientUtil.details

    /**
     * Returns null in two distinct cases: no authentication at all, which also sends the
     * no_auth_credentials_action event, and JWT authentication. Otherwise it returns the stored
     * credentials, or null when the account repository holds none.
     */
    fun getAuthenticatedUser(): WhoAmI? {
        if (!isUserAuthenticatedUseCase.isAuthenticated()) {
            sendActionEvent(ActionEvent<Any>("no_auth_credentials_action"))
            return null
        }

        // Credentials are not exposed for JWT-authenticated users
        return if (isUserJwtAuthenticatedUseCase.isAuthenticated()) null else accountRepository.getCredentials().orElse(
            null
        )
    }

    val featureToggleRepository2: LocalFeatureToggleRepository
        get() = featureToggleRepository

    /**
     * Thin public wrapper that fixes the state type to RelevantState for the base class's
     * ifStateOfAnyReturnOrElse.
     */
    fun <R> getStateOfAnyOrElse(
        stateClasses: List<Class<out RelevantState>>,
        function: (RelevantState) -> R,
        orElse: R
    ): R = ifStateOfAnyReturnOrElse<RelevantState, R>(stateClasses, function, orElse)

    /**
     * Computed on each read from the shared location provider and the current city info, so two
     * reads can differ.
     */
    val currentLocation: ViaLatLng
        get() {
            val locationHelper: ViaLocationProvider = LocationHelper.getInstance()
            return GeoUtils.getInitialLocation(locationHelper, cityRepository.getCurrentCityInfo())
        }

    /**
     * Performs the same checks as getAuthenticatedUser, but when the user is unauthenticated the
     * callback is never invoked; only the event is sent.
     */
    @Deprecated("Use observeWhoAmI instead")
    fun requestWhoAmI(callback: ActionCallback<WhoAmI?>) {
        if (isUserAuthenticatedUseCase.isAuthenticated()) {
            callback.call(if (isUserJwtAuthenticatedUseCase.isAuthenticated()) null else accountRepository.getCredentials().orElse(
                null
            ))
        } else {
            sendActionEvent(ActionEvent<Any>("no_auth_credentials_action"))
        }
    }

    /**
     * Always passes NO_ID rather than selectedCityId, together with the current city info and two
     * false flags whose meaning is defined by fetchCityConfigurations. Successful loads reach the
     * optional listener; errors never reach it and go to handleConfigurationError instead.
     */
    @JvmOverloads
    fun reloadCity(configurationsListener: CitySynchronizer.CityConfigurationListener? = null) {
        val updateCityUseCase = provideUpdateCityUseCase()
        val cityId: Long = AppConstants.LongConstants.NO_ID
        updateCityUseCase.fetchCityConfigurations(
            cityId,
            cityInfo,
            false,
            false,
            ConfigurationsCallback(configurationsListener, this)
        )
    }

    /**
     * Dialog texts are resolved from the application's localizedResources rather than from the
     * Application passed to this view model.
     */
    override fun createAlertDialog(
        alertDialogPayload: AlertDialogPayload,
        onPositiveClickListener: DialogInterface.OnClickListener,
        onNegativeClickListener: DialogInterface.OnClickListener
    ): Any {
        val resources: Resources = ViaRiderApplication.getInstance2().localizedResources
        return AlertDialogBuilder.builder()
            .title(alertDialogPayload.getTitleByResource(resources))
            .message(alertDialogPayload.getMessageByResource(resources))
            .cancelable(alertDialogPayload.isCancelable)
            .negativeButtonText(alertDialogPayload.getNegativeButtonTextByResource(resources))
            .positiveButtonText(alertDialogPayload.getPositiveButtonTextByResource(resources))
            .positiveClickListener(onPositiveClickListener)
            .negativeClickListener(onNegativeClickListener)
            .build()
    }

    /**
     * Runs the lookup in viewModelScope, so it is cancelled when the view model is cleared and the
     * listeners then receive nothing. A failure that is not an APIError reaches errorListener as
     * null.
     */
    fun requestGetCity(
        latLng: ViaLatLng?,
        listener: ResponseListener<GetCityResponse>?,
        errorListener: ErrorListener?
    ) {
        viewModelScope.launch {
            val updateCityUseCase = provideUpdateCityUseCase()
            val result = updateCityUseCase.updateCityByLocation(latLng)
            result.onSuccess { getCityResponse -> listener?.onResponse(getCityResponse) }
            result.onFailure { errorListener?.onErrorResponse(it as? APIError) }
        }
    }

    /**
     * Holds an explicit view model reference because it is not an inner class; success passes
     * straight to the wrapped listener, which may be null.
     */
    private class ConfigurationsCallback(
        private val configurationsListener: CitySynchronizer.CityConfigurationListener?,
        private val viewModel: ViaRiderStateMachineViewModel<*>
    ) : CitySynchronizer.CityConfigurationListener {
        override fun onRiderConfigurationLoaded(response: GetRiderConfigurationResponse) {
            configurationsListener?.onRiderConfigurationLoaded(response)
        }

        override fun onRiderConfigurationError(apiError: APIError) {
            viewModel.handleConfigurationError(apiError)
        }
    }

    /**
     * Behaves the same as requestWhoAmI with a Kotlin lambda: the callback is invoked only when
     * the user is authenticated, with null for JWT users.
     */
    fun observeWhoAmI(callback: (WhoAmI?) -> Unit) {
        if (isUserAuthenticatedUseCase.isAuthenticated()) {
            callback(
                if (isUserJwtAuthenticatedUseCase.isAuthenticated()) null else accountRepository.getCredentials().orElse(
                    null
                )
            )
        } else {
            sendActionEvent(ActionEvent<Any>("no_auth_credentials_action"))
        }
    }

    /**
     * Fetched from the app component on each call instead of being kept in a field.
     */
    private fun provideUpdateCityUseCase(): UpdateCityUseCase {
        return AppComponent.getInstance().getUpdateCityUseCase()
    }

    /**
     * Logs every configuration error; only an AuthError is also posted as an AuthErrorEvent.
     */
    private fun handleConfigurationError(apiError: APIError) {
        LOGGER.warning("getRiderConfiguration onErrorResponse: " + apiError.message)
        if (apiError is AuthError) {
            postEvent(AuthErrorEvent::class.java, apiError)
        }
    }

    companion object {
        private val LOGGER: ViaLogger = ViaLogger.Companion.getLogger(
            ViaRiderStateMachineViewModel::class.java
        )
    }
}
