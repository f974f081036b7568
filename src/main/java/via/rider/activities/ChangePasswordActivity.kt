/*
 * Screen for changing the rider's password from a current and a new password field. Next is
 * enabled only while both fields hold text. Submitting sends the pair to ChangePasswordViewModel
 * when the user is authenticated, and logs the user out otherwise. The view model's loading, error
 * and success flows drive the progress layout and the alert dialogs. Dismissing either dialog
 * calls onDialogDismissed and makes Next clickable again. When the screen was opened from
 * forgot-password, success moves to MapActivityKt, and finishing opens the login page.
 */
package via.rider.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.graphics.Insets
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import dagger.hilt.android.AndroidEntryPoint
import hinwech.neumunster.R
import javax.inject.Inject
import kotlinx.coroutines.launch
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsEvent
import via.rider.analytics.logs.authentication.LogoutSuccessAnalyticsEvent
import via.rider.components.CustomEditText
import via.rider.components.CustomTextView
import via.rider.components.DismissableDialog
import via.rider.components.TextWatcherAdapter
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.authentication.ui.ChangePasswordViewModel
import via.rider.frontend.error.AuthError
import via.rider.frontend.error.ContactDataInvalid
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.KeyboardUtils
import via.rider.util.DialogUtils
import via.rider.util.MapIconUtil
import via.rider.util.login.LoginUtil

@AndroidEntryPoint
@StabilityInferred(parameters = 0)
class ChangePasswordActivity : BaseInjectedActivity(), View.OnFocusChangeListener {
  private lateinit var rootView: View
  private lateinit var currentPasswordField: CustomEditText
  private lateinit var newPasswordField: CustomEditText
  private lateinit var currentPasswordLabel: CustomTextView
  private lateinit var newPasswordLabel: CustomTextView
  private lateinit var nextButton: View
  private lateinit var progressLayout: View
  private lateinit var passwordFields: List<EditText>
  private var authErrorDialog: DismissableDialog? = null
  private var passwordChangedDialog: DismissableDialog? = null
  private val viewModel by viewModels<ChangePasswordViewModel>()

  @Inject lateinit var loginUtil: LoginUtil
  @Inject lateinit var isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase

  private fun initViewModel() {
    lifecycleScope.launch {
      // The collectors run only while the activity is at least STARTED, are cancelled when it
      // stops, and restart on the next start, so the views they touch are already assigned in
      // onCreate.
      repeatOnLifecycle(Lifecycle.State.STARTED) {
        launch { viewModel.isLoading.collect { setProgressVisible(it) } }
        launch { viewModel.error.collect { showError(it) } }
        launch { viewModel.passwordChangedMessage.collect { showPasswordChanged(it) } }
      }
    }
  }

  private fun setProgressVisible(visible: Boolean) {
    progressLayout.visibility = if (visible) View.VISIBLE else View.GONE
  }

  private fun isStartedFromForgotPassword(): Boolean {
    return intent.getBooleanExtra(Companion.START_FROM_FORGOT_PASSWORD, false)
  }

  private fun addPasswordWatchers() {
    for (field in passwordFields) {
      // Every field gets its own watcher, and each watcher rechecks all fields. For example,
      // current "abc" with an empty new field leaves Next disabled until the new field gets a
      // character.
      field.addTextChangedListener(object : TextWatcherAdapter {
        override fun afterTextChanged(editable: Editable?) {
          var filled = true
          for (passwordField in passwordFields) {
            if (passwordField.length() <= 0) {
              filled = false
              break
            }
          }
          nextButton.isEnabled = filled
        }
      })
    }
  }

  /**
   * A null error means no error is pending, so any open dialog is dismissed and its reference
   * dropped.
   */
  private fun showError(error: APIError?) {
    if (error == null) {
      authErrorDialog?.dismiss()
      authErrorDialog = null
      return
    }

    logger.debug("ChangePassword: password not changed")

    when (error) {
      is AuthError -> {
        // An AuthError keeps the typed passwords. The ContactDataInvalid branch below clears both
        // fields and refocuses the current one.
        authErrorDialog = DialogUtils.showAlertWithListener(this, error.message) { di, _ ->
          viewModel.onDialogDismissed()
          nextButton.isClickable = true
        }
      }
      is ContactDataInvalid -> {
        authErrorDialog = DialogUtils.showAlertWithListener(this, error.message) { di, _ ->
          viewModel.onDialogDismissed()
          currentPasswordField.setText("")
          newPasswordField.setText("")
          currentPasswordField.requestFocus()
          nextButton.isClickable = true
        }
      }
      else -> {
        authErrorDialog = showApiError(error) { _, _ ->
          viewModel.onDialogDismissed()
          nextButton.isClickable = true
        }
      }
    }
  }

  /**
   * null will dismiss dialog.
   */
  private fun showPasswordChanged(message: String?) {
    if (message == null) {
      passwordChangedDialog?.dismiss()
      passwordChangedDialog = null
      return
    }

    logger.debug("ChangePassword: password changed")

    val listener = DialogInterface.OnClickListener { di, _ ->
      viewModel.onDialogDismissed()
      nextButton.isClickable = true
      if (isStartedFromForgotPassword()) {
        // Clearing the flag first matters because finish() below checks it. Otherwise finish()
        // would also open the login page after the map has been started.
        intent.putExtra(START_FROM_FORGOT_PASSWORD, false)

        Intent(this, MapActivityKt::class.java).let {
          // CLEAR_TASK with NEW_TASK empties the back stack, so the map becomes the task's only
          // activity.
          it.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

          startActivityWithAnimation(it)
        }
      }
      finish()
    }
    passwordChangedDialog = DialogUtils.showAlertWithListener(this, message, listener)
  }

  private fun updateLabelsAndHints() {
    // A label shows while its field has text or focus. INVISIBLE keeps its layout space, and a
    // field's hint is blanked while it has focus.
    currentPasswordLabel.visibility = if (currentPasswordField.text!!.isNotEmpty() || currentPasswordField.hasFocus())
      View.VISIBLE else View.INVISIBLE
    newPasswordLabel.visibility = if (newPasswordField.text!!.isNotEmpty() || newPasswordField.hasFocus())
      View.VISIBLE else View.INVISIBLE
    currentPasswordField.hint = if (currentPasswordField.hasFocus()) "" else
      getString(R.string.current_password)
    newPasswordField.hint = if (newPasswordField.hasFocus()) "" else
      getString(R.string.new_password)
  }

  /**
   * The top inset pads the toolbar and the bottom inset pads the root view.
   */
  override fun applyWindowInsets(windowInsets: Insets) {
    toolbar.setPadding(0, windowInsets.top, 0, 0)
    rootView.setPadding(0, 0, 0, windowInsets.bottom)
  }

  @DrawableRes override fun getNavigationIconRes(): Int {
    return R.drawable.ic_back_arrow
  }

  @LayoutRes override fun getLayoutRes(): Int {
    return R.layout.change_password
  }

  @IdRes override fun getToolbarId(): Int {
    return R.id.toolbar
  }

  override fun finish() {
    // When started from forgot-password, the login page is opened before the activity finishes,
    // and its callback toggles the progress layout.
    if (isStartedFromForgotPassword()) {
      loginUtil.openLoginPage(
        this,
        LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.ForgotPassword
      ) { visible ->
        progressLayout.visibility = if (visible) View.VISIBLE else View.GONE
      }
    }

    super.finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The view model is observed before the views are assigned, which works because collection
    // waits for STARTED.
    initViewModel()

    rootView = findViewById(R.id.activityRootView)
    currentPasswordField = findViewById<CustomEditText>(R.id.etCurrentPassword).apply {
      setOnFocusChangeListener(this@ChangePasswordActivity)
    }
    currentPasswordLabel = findViewById(R.id.tvLabelCurrentPassword)
    newPasswordField = findViewById<CustomEditText>(R.id.etNewPassword).apply {
      setOnFocusChangeListener(this@ChangePasswordActivity)
    }
    newPasswordLabel = findViewById(R.id.tvLabelNewPassword)
    nextButton = findViewById<View>(R.id.tvNext).apply {
      setOnClickListener {
        submitPasswordChange()
      }
    }
    progressLayout = findViewById(R.id.progress_layout)

    // passwordFields must be set before addPasswordWatchers, since the watchers read it.
    passwordFields = listOfNotNull(
      currentPasswordField,
      newPasswordField
    )
    addPasswordWatchers()
  }

  fun submitPasswordChange() {
    // Clicks stay blocked until a dialog listener restores them, which stops double submission
    // while a request is in flight.
    nextButton.isClickable = false
    KeyboardUtils.hideKeyboard(this, currentPasswordField)
    if (isUserAuthenticatedUseCase.isAuthenticated()) {
      logger.debug("ChangePassword: request change password")
      viewModel.changePassword(
        currentPasswordField.text.toString(),
        newPasswordField.text.toString()
      )
    } else {
      // An unauthenticated user gets a logout event, tagged with this path and the JWT check, and
      // is logged out instead of sending the change request.
      analyticsTracker.track(LogoutSuccessAnalyticsEvent("/account/rider/password/change", isUserJwtAuthenticatedUseCase.invoke()))
      MapIconUtil.logout(this)
    }
  }

  /**
   * A focus change on either field refreshes the labels and hints of both fields.
   */
  override fun onFocusChange(v: View?, hasFocus: Boolean) {
    updateLabelsAndHints()
  }

  companion object {
    private val logger = ViaLogger.getLogger(ChangePasswordActivity::class.java)
    /**
     * The intent extra key; when it is absent it reads as false.
     */
    const val START_FROM_FORGOT_PASSWORD = "via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD"
  }
}
