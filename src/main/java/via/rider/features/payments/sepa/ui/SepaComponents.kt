/*
 * Compose pieces of the SEPA sheet: a header with a close button, the bank-account form, and a
 * footer that submits. The form keeps no state of its own. The caller owns every field's
 * MutableState and each keystroke is written into it, while SepaViewModel supplies IBAN validity,
 * the selected country and the partner's legal name. The footer takes the method held in
 * sepaPaymentMethod and hands it to the view model's result callback. keyboardAsState lets a
 * screen react to the soft keyboard.
 */
package via.rider.features.payments.sepa.ui

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import hinwech.neumunster.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import via.rider.activities.CountrySearchActivity
import via.rider.features.payments.sepa.viewmodel.SepaViewModel
import via.rider.model.payments.SepaPaymentMethod

/** Whether the soft keyboard is on screen. */
enum class Keyboard { Opened, Closed }

/** The soft keyboard's state, read from the IME insets; it updates as the keyboard opens and closes. */
@Composable
fun keyboardAsState(): State<Keyboard> {
    // Any positive bottom IME inset counts as open: 0 px gives Closed, and any height above it
    // gives Opened.
    val isOpened = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    // rememberUpdatedState keeps one State object across recompositions and only replaces its
    // value, so a holder of that State sees each new keyboard state.
    return rememberUpdatedState(if (isOpened) Keyboard.Opened else Keyboard.Closed)
}

/** The sheet's title row; the close button hands the view model to [onDismiss]. */
@Composable
fun SepaHeader(
    coroutineScope: CoroutineScope,
    sepaViewModel: SepaViewModel,
    onDismiss: (SepaViewModel) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.sepa_title),
            style = MaterialTheme.typography.h6,
            modifier = Modifier.weight(1f)
        )
        // The dismiss handler runs in a coroutine launched on the given scope rather than directly
        // in the click callback, and each tap launches a new one.
        IconButton(onClick = { coroutineScope.launch { onDismiss(sepaViewModel) } }) {
            Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.sepa_close))
        }
    }
}

/**
 * IBAN, holder name and email; once the IBAN names a SEPA country, the billing address too. The
 * country is picked on the country search screen through [countryPickerLauncher].
 */
@Composable
fun SepaForm(
    modifier: Modifier,
    sepaViewModel: SepaViewModel,
    countryPickerLauncher: ActivityResultLauncher<Intent>?,
    ibanTextState: MutableState<TextFieldValue>,
    nameTextState: MutableState<TextFieldValue>,
    emailTextState: MutableState<TextFieldValue>,
    streetTextState: MutableState<TextFieldValue>,
    apartmentTextState: MutableState<TextFieldValue>,
    cityTextState: MutableState<TextFieldValue>,
    postalTextState: MutableState<TextFieldValue>
) {
    val context = LocalContext.current
    // Billing fields depend on this value. It is collected as state, so an IBAN edit that changes
    // validity recomposes the form.
    val showBillingDetails = sepaViewModel.isIbanValid.collectAsState()
    // May be null. When set, it is passed to the picker as the current choice and its name is
    // shown below.
    val country = sepaViewModel.getSelectedCountry().collectAsState()
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Only the IBAN field reports its changes to the view model; the other fields just write
        // their own state.
        SepaTextField(ibanTextState, R.string.sepa_iban, KeyboardCapitalization.Characters) {
            sepaViewModel.onIbanChanged(it.text)
        }
        SepaTextField(nameTextState, R.string.sepa_owner_name, KeyboardCapitalization.Words)
        SepaTextField(emailTextState, R.string.sepa_email, keyboardType = KeyboardType.Email)
        // Hiding these fields leaves their caller-owned state untouched, so text typed earlier
        // reappears when the IBAN becomes valid again.
        if (showBillingDetails.value) {
            SepaTextField(streetTextState, R.string.sepa_street, KeyboardCapitalization.Words)
            SepaTextField(apartmentTextState, R.string.sepa_apartment)
            SepaTextField(cityTextState, R.string.sepa_city, KeyboardCapitalization.Words)
            SepaTextField(postalTextState, R.string.sepa_postal_code, KeyboardCapitalization.Characters)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The hide-phone flag, and the current country when one is chosen, go as
                        // extras to the country search screen. Without a launcher the tap does
                        // nothing.
                        val intent = Intent(context, CountrySearchActivity::class.java)
                            .putExtra("should.hide.phone", true)
                        country.value?.let { intent.putExtra("original.country.extra", it) }
                        countryPickerLauncher?.launch(intent)
                    }
                    .padding(vertical = 8.dp)
            ) {
                Text(text = stringResource(R.string.sepa_country), style = MaterialTheme.typography.caption)
                Text(
                    text = country.value?.name ?: stringResource(R.string.sepa_select_country),
                    style = MaterialTheme.typography.body1
                )
            }
        }
        // The mandate text embeds the partner's legal name and is shown whether or not the billing
        // fields are visible.
        Text(
            text = stringResource(R.string.sepa_mandate, sepaViewModel.getPartnerLegalName()),
            style = MaterialTheme.typography.caption
        )
        Spacer(modifier = Modifier.height(8.dp))
    }
}

/**
 * A single-line outlined field bound to caller-owned state. Each edit is stored first and then
 * passed to onChanged, which does nothing by default.
 */
@Composable
private fun SepaTextField(
    state: MutableState<TextFieldValue>,
    labelRes: Int,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    keyboardType: KeyboardType = KeyboardType.Text,
    onChanged: (TextFieldValue) -> Unit = {}
) {
    OutlinedTextField(
        value = state.value,
        onValueChange = {
            state.value = it
            onChanged(it)
        },
        label = { Text(stringResource(labelRes)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(capitalization = capitalization, keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * The add button: enabled while the form is valid and nothing is in progress; it hands the last
 * valid method to the result callback the screen set on the view model.
 */
@Composable
fun SepaFooter(
    modifier: Modifier,
    progressFlow: StateFlow<Boolean>,
    isFormValid: State<Boolean>,
    sepaPaymentMethod: MutableState<SepaPaymentMethod?>
) {
    // The view model comes from viewModel() inside this composable rather than as a parameter. If
    // its result callback is null, a click does nothing.
    val sepaViewModel: SepaViewModel = viewModel()
    val inProgress = progressFlow.collectAsState()
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // While progress is true the button is replaced by a spinner, so it cannot be tapped then.
        if (inProgress.value) {
            CircularProgressIndicator()
        } else {
            // Enabling needs both a valid form and a non-null method. The click reads the method
            // again and skips when it is null.
            Button(
                onClick = { sepaPaymentMethod.value?.let { method -> sepaViewModel.getOnResult()?.invoke(method) } },
                enabled = isFormValid.value && sepaPaymentMethod.value != null,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(R.string.sepa_add))
            }
        }
    }
}
