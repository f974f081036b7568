/*
 * Shows a modal bottom sheet form for adding a SEPA bank account, built with Compose inside a
 * classic Android view. The form collects IBAN, owner name and email, plus street, city and
 * country once the view model reports the IBAN as valid. A SepaViewModel controls visibility:
 * `initView` starts it hidden, a `LaunchedEffect` keyed on the visible flag animates the sheet in
 * or out, and dismissing sets the flag to false and then calls `onBackPress`. Country picking goes
 * through an activity-result launcher registered at construction, and the returned Country is
 * pushed into the activity-scoped view model. A derived validity state also stores the built
 * SepaPaymentMethod that the footer receives.
 */
package via.rider.features.payments.sepa.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import androidx.activity.compose.BackHandler
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexShapeTokens
import com.pelvevan.design_system.extension.conditional
import com.pelvevan.design_system.helpers.MeasureHelper
import com.pelvevan.design_system.rootLayout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import via.rider.common.validators.CountryValidator
import via.rider.common.validators.TextValidator
import via.rider.configurations.Country
import via.rider.features.payments.sepa.viewmodel.SepaViewModel
import via.rider.model.payments.BankAccountDetails
import via.rider.model.payments.SepaPaymentMethod
import via.rider.util.findFragmentActivity
import hinwech.neumunster.R

/**
 * Callers set the public properties before the view composes; they are plain vars, not Compose
 * state, so later changes only show on a recomposition triggered by something else.
 */
class SepaBottomSheet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {

    /**
     * Passed to the footer as its progress source; when null, every composition passes a fresh
     * `MutableStateFlow(false)` instead.
     */
    var progressFlow: StateFlow<Boolean>? = null
    var onBackPress: (() -> Unit)? = null
    /**
     * Seeds only the owner name and email fields, and only on first composition because it is read
     * inside `remember`; null gives empty fields.
     */
    var initialDefaultValuesModel: BankAccountDetails? = null
    /**
     * Stays null when no FragmentActivity can be found from the context; it is handed to SepaForm
     * as is.
     */
    private var originDestinationSelectionRepository: ActivityResultLauncher<Intent>? = null
    /**
     * Called after each show or hide animation finishes, with the new visibility.
     */
    var onModalBottomSheetVisibleForAccessibility: ((Boolean) -> Unit)? = null
    /**
     * Only `showLoading` sets this to true and nothing here resets it; while true, the form column
     * gets status bar padding.
     */
    private val showLoadingFlow = MutableStateFlow(false)

    init {
        // AndroidX rejects `registerForActivityResult` once the activity is STARTED, so this view
        // has to be constructed before that point.
        registerResultLauncher()
    }

    /**
     * Prepares the sheet before it is first shown: it starts hidden, so only a later
     * [SepaViewModel.setVisible] call opens it.
     */
    fun initView() {
        // Quietly does nothing when the context has no FragmentActivity.
        val fragmentActivity = findFragmentActivity(context) ?: return
        ViewModelProvider(fragmentActivity)[SepaViewModel::class.java].setVisible(false)
    }

    private fun registerResultLauncher() {
        val fragmentActivity = findFragmentActivity(context)
        originDestinationSelectionRepository =
            (fragmentActivity)?.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    handleSelectedCountry(result)
                }
            }
    }

    private fun dismissSheet(sepaViewModel: SepaViewModel) {
        // The flag is cleared first so the sheet starts hiding before the host reacts through
        // `onBackPress`.
        sepaViewModel.setVisible(false)
        onBackPress?.invoke()
    }

    private fun handleSelectedCountry(result: ActivityResult) {
        // The safe cast yields null when the extra is missing or is not a Country, and in that
        // case no country is selected.
        val countryObject =
            result.data?.extras?.getSerializable("result.selected.country.extra") as? Country
        val fragmentActivity = findFragmentActivity(context) ?: return
        // Looked up on the FragmentActivity, so the view model is shared with `initView` and
        // outlives this view.
        val viewModel = ViewModelProvider(fragmentActivity)[SepaViewModel::class.java]
        countryObject?.let {
            viewModel.selectCountry(it)
        }
    }

    /**
     * Returns whether the form passes validation; only on success does it replace
     * `sepaPaymentMethod`, so a failed check leaves the earlier value in place.
     */
    private fun validateAndSave(
        ibanTextState: MutableState<TextFieldValue>,
        nameTextState: MutableState<TextFieldValue>,
        emailTextState: MutableState<TextFieldValue>,
        streetTextState: MutableState<TextFieldValue>,
        cityTextState: MutableState<TextFieldValue>,
        currentCountry: State<Country?>,
        shouldShowBillingDetails: State<Boolean>,
        sepaPaymentMethod: MutableState<SepaPaymentMethod?>,
        apartmentTextState: MutableState<TextFieldValue>,
        postalTextState: MutableState<TextFieldValue>
    ): Boolean {
        val basicFields = listOf(ibanTextState, nameTextState, emailTextState)
        // This list mixes text states with the country state, so the check below switches on the
        // runtime type of each value; an unselected (null) country falls to `else` and fails.
        val addressFields = basicFields + listOf(
            streetTextState, cityTextState, currentCountry
        )

        // Apartment and postal code are never validated. When billing details are hidden, only the
        // first three fields are checked, yet the address fields are still copied into the result.
        // Example: billing shown, the five text fields valid, no country chosen, result false.
        val isValid = when {
            shouldShowBillingDetails.value -> addressFields.all {
                when (val value = it.value) {
                    is TextFieldValue -> TextValidator.validate(value.text)
                    is Country -> CountryValidator.validate(value)
                    else -> false
                }
            }

            else -> basicFields.all { TextValidator.validate(it.value.text) }
        }

        if (isValid) {
            sepaPaymentMethod.value = SepaPaymentMethod(
                iban = ibanTextState.value.text,
                ownerName = nameTextState.value.text,
                email = emailTextState.value.text,
                street = streetTextState.value.text,
                apartment = apartmentTextState.value.text,
                city = cityTextState.value.text,
                country = currentCountry.value?.iso,
                postalCode = postalTextState.value.text
            )
        }
        return isValid
    }

    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    @Suppress("LongMethod")
    override fun Content() {

        // DisposeOnDetachedFromWindow drops the composition and its remembered form text when the
        // view leaves the window.
        setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnDetachedFromWindow
        )

        val findFragmentActivity = findFragmentActivity(LocalContext.current)

        val isLoading = showLoadingFlow.collectAsState()

        // Resolved from the current ViewModelStoreOwner, not looked up explicitly on the activity
        // as in `initView`.
        val sepaViewModel: SepaViewModel = viewModel()
        val isVisible = sepaViewModel.isVisible.collectAsState()

        // update status bar color
        if (isVisible.value) {
            // This runs during composition, so every recomposition while visible reapplies the
            // overlay color; `confirmValueChange` below restores the normal color when the sheet
            // hides.
            findFragmentActivity?.window?.statusBarColor =
                PlexTheme.colors.backgroundOverlay.toArgb()
        }

        // The IBAN and address fields always start empty; only name and email can be prefilled.
        val ibanTextState = remember { mutableStateOf(TextFieldValue("")) }
        val nameTextState = remember {
            mutableStateOf(
                TextFieldValue(initialDefaultValuesModel?.ownerName.orEmpty())
            )
        }
        val emailTextState = remember {
            mutableStateOf(
                TextFieldValue(initialDefaultValuesModel?.email.orEmpty())
            )
        }
        val streetTextState = remember { mutableStateOf(TextFieldValue("")) }
        val apartmentTextState = remember { mutableStateOf(TextFieldValue("")) }
        val cityTextState = remember { mutableStateOf(TextFieldValue("")) }
        val postalTextState = remember { mutableStateOf(TextFieldValue("")) }

        val currentCountry = sepaViewModel.getSelectedCountry().collectAsState()
        // The IBAN validity flag decides whether the address fields are shown and validated.
        val shouldShowBillingDetails = sepaViewModel.isIbanValid.collectAsState()
        val sepaPaymentMethod = remember { mutableStateOf<SepaPaymentMethod?>(null) }
        val focusRequester = remember { FocusRequester() }
        //region Accessibility
        val talkbackText = stringResource(R.string.talkback_add_sepa_payment_method)
        //endregion
        val keyboardState = keyboardAsState()

        // Re-validated whenever one of the read states changes; stores the method when valid
        val isFormValid = remember {
            // Dependencies are the `.value` reads made inside `validateAndSave`. Apartment and
            // postal code are read only on the valid path, so edits to them refresh the stored
            // method only while the rest of the form is valid.
            derivedStateOf {
                validateAndSave(
                    ibanTextState = ibanTextState,
                    nameTextState = nameTextState,
                    emailTextState = emailTextState,
                    streetTextState = streetTextState,
                    cityTextState = cityTextState,
                    currentCountry = currentCountry,
                    shouldShowBillingDetails = shouldShowBillingDetails,
                    sepaPaymentMethod = sepaPaymentMethod,
                    apartmentTextState = apartmentTextState,
                    postalTextState = postalTextState
                )
            }
        }

        // `initialValue` counts only on first composition; later visibility changes go through the
        // `LaunchedEffect`. With `skipHalfExpanded`, the only states are Hidden and Expanded.
        val state = rememberModalBottomSheetState(
            initialValue = if (isVisible.value) {
                ModalBottomSheetValue.Expanded
            } else {
                ModalBottomSheetValue.Hidden
            },
            confirmValueChange = {
                if (it == ModalBottomSheetValue.Hidden && findFragmentActivity != null) {
                    findFragmentActivity.window?.statusBarColor =
                        ContextCompat.getColor(this@SepaBottomSheet.context, R.color.status_bar_color)
                }
                true
            },
            skipHalfExpanded = true
        )

        val coroutineScope = rememberCoroutineScope()

        LaunchedEffect(isVisible.value) {
            // The job belongs to the composition-wide scope, so a key change does not cancel an
            // animation that is already running.
            coroutineScope.launch {
                if (isVisible.value) {
                    state.show()
                    // Requested after `show` completes; the focus requester modifier is attached
                    // only while the sheet is visible.
                    focusRequester.requestFocus()
                } else {
                    state.hide()
                }
                onModalBottomSheetVisibleForAccessibility?.invoke(isVisible.value)
            }
        }

        Spacer(modifier = Modifier.height(height = PlexTheme.spacings.spacingL))

        ModalBottomSheetLayout(
            sheetContent = {
                BackHandler(enabled = isVisible.value) {
                    dismissSheet(sepaViewModel)
                }
                Box {
                    // The footer is measured so the form can leave room for it
                    MeasureHelper(
                        viewsToMeasure = mapOf(
                            "footer" to @Composable {
                                SepaFooter(
                                    Modifier.align(Alignment.BottomStart),
                                    progressFlow ?: MutableStateFlow(false),
                                    isFormValid,
                                    sepaPaymentMethod
                                )
                            }
                        )
                    ) { sizes ->
                        val density = LocalDensity.current
                        // Sizes are in pixels. Example: a 168 px footer at density 2.0 gives 84
                        // dp; a missing measurement gives 0 dp.
                        val footerHeight = Dp((sizes["footer"]?.height ?: 0) / density.density)
                        Column(
                            modifier = Modifier
                                .fillMaxHeight()
                                .padding(horizontal = PlexTheme.spacings.spacingM)
                                .conditional(isLoading.value) { statusBarsPadding() }
                        ) {
                            // The header gets the dismissal function, so closing from it follows
                            // the same order as a back press.
                            SepaHeader(coroutineScope, sepaViewModel, ::dismissSheet)
                            // The form is padded under the same condition that draws the real
                            // footer below. If the keyboard is open and the form is invalid, the
                            // footer is not drawn and the form gets no bottom padding.
                            SepaForm(
                                Modifier.conditional(
                                    keyboardState.value == Keyboard.Closed || isFormValid.value
                                ) { Modifier.padding(bottom = footerHeight) },
                                sepaViewModel,
                                originDestinationSelectionRepository,
                                ibanTextState,
                                nameTextState,
                                emailTextState,
                                streetTextState,
                                apartmentTextState,
                                cityTextState,
                                postalTextState
                            )
                        }
                    }
                    // This is the visible footer; the one inside MeasureHelper only supplies its
                    // height.
                    if (keyboardState.value == Keyboard.Closed || isFormValid.value) {
                        SepaFooter(
                            Modifier.align(Alignment.BottomStart),
                            progressFlow ?: MutableStateFlow(false),
                            isFormValid,
                            sepaPaymentMethod
                        )
                    }
                }
            },
            modifier = Modifier
                .rootLayout()
                .conditional(isVisible.value) {
                    // Focus and the TalkBack description are attached only while visible, so a
                    // hidden sheet takes no focus.
                    Modifier
                        .focusRequester(focusRequester)
                        .focusable(enabled = isVisible.value)
                        .semantics {
                            contentDescription = talkbackText
                        }
                },
            sheetState = state,
            sheetGesturesEnabled = false,
            sheetShape = PlexShapeTokens.shape,
            sheetElevation = PlexShapeTokens.elevation,
            sheetBackgroundColor = PlexTheme.colors.backgroundDefaultTransparent,
            scrimColor = PlexTheme.colors.backgroundOverlay,
            content = {}
        )
    }

    /**
     * There is no matching call to hide the loading state; the padding stays until the composition
     * is disposed.
     */
    fun showLoading() {
        showLoadingFlow.value = true
    }
}
