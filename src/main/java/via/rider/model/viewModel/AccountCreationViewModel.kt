/*
 * Stores the result of a rider sign-up in local repositories and reports it to analytics. When a
 * response is present, credentials are saved first. A help-info record and an optional profile
 * photo are then stored under the current user id, the analytics identity is set, and the contact
 * email is kept for login. The IDM-login flag from the intent is stored whether or not a response
 * arrived, and a WAV event is tracked last.
 */
package via.rider.model.viewModel

import android.app.Application
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import via.analytics.tracker.event.AnalyticsIdentityParams
import via.rider.account.AccountRepository
import via.rider.activities.RiderActivity
import via.rider.analytics.logs.wav.WavCodeAnalyticsEvent
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.authentication.signup.data.network.model.CreateAccountResponse
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.features.user_engagement.core.UserEngagementParameters
import via.rider.features.user_engagement.core.UserEngagementTracker
import via.rider.model.SerializableUserHelpInfo
import via.rider.model.SerializableUserPhoto
import via.rider.repository.LoginEmailRepository
import via.rider.repository.UserHelpInfoRepository
import via.rider.repository.UserPhotoRepository

class AccountCreationViewModel(application: Application) : AndroidViewModel(application) {

    fun saveAccountAfterSignUp(
        activity: RiderActivity?,
        response: CreateAccountResponse?,
        accountRepository: AccountRepository,
        userHelpInfoRepository: UserHelpInfoRepository,
        loginEmailRepository: LoginEmailRepository,
        intent: Intent,
        userPhotoRepository: UserPhotoRepository,
        getAnalyticsUserIdentifierUseCase: UserEngagementTracker,
        getUserIdUseCase: GetUserIdUseCase,
    ) {
        // Set only from a non-null response; it is read only inside that branch.
        var email: String? = null
        if (response != null) {
            response.whoAmI?.let {
                // A null id makes the let block return early, so no credentials are saved, but the
                // rest of the flow still runs.
                accountRepository.saveCredentials(
                    it.id?.toLong() ?: return@let,
                    it.authToken
                )
            }

            val userId = getUserIdUseCase()
            // A record is created only when none exists for this user, so an existing record keeps
            // its settings.
            if (userHelpInfoRepository.getUserHelpInfoById(userId) == null) {
                val userHelpInfo = SerializableUserHelpInfo(userId)
                userHelpInfo.isWaiveSurchargeThresholdShown = false

                userHelpInfoRepository.add(userHelpInfo)
            }

            val imagePath: String? = intent.getStringExtra("selected_image")
            // Null and empty paths are both skipped, so no photo record is added unless an image
            // was chosen.
            if (!TextUtils.isEmpty(imagePath)) {
                userPhotoRepository.add(
                    SerializableUserPhoto(
                        userId,
                        imagePath
                    )
                )
            }

            email = response.riderAccount?.riderProfile?.contact?.email
            val userIdentifier: UserEngagementParameters? = getAnalyticsUserIdentifierUseCase.getAnalyticsUserIdentifier()
            // Identity is sent only when the tracker returns identifier parameters; the email
            // passed with it may still be null.
            userIdentifier?.let {

                AnalyticsEntryPoint.get().analyticsTracker().identify(
                    AnalyticsIdentityParams(
                        userIdentifier = it.customerId,
                        email = email,
                    )
                )
            }

            val riderAccount = response.riderAccount

            if (riderAccount != null) {
                val riderProfile = riderAccount.riderProfile

                // The login email is saved only when the profile, contact and email are all
                // non-null.
                riderProfile?.contact?.let { contact ->
                    contact.email?.let { email ->
                        loginEmailRepository.save(email)
                    }
                }
            }
        }

        // Runs even for a null response; if the extra is absent, false is stored.
        val isIdmSignup: Boolean = intent.getBooleanExtra("is_idm_login_extra", false)
        loginEmailRepository.setIsIdmLogin(
            isIdmSignup)

        // Tracked only for a non-empty wavMessage with an activity present. A null response is
        // not tracked.
        if (!TextUtils.isEmpty(response?.wavMessage) && activity != null) {
            AnalyticsEntryPoint.get().analyticsTracker().track(
                WavCodeAnalyticsEvent(
                    isFireSessionPartOfSignup = true,
                    emailTriggeredSignUp = true
                )
            )
        }
    }
}
