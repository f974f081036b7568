/*
 * Shows a modal drawer in which the rider accepts an outside ride provider's terms before booking.
 * The header has a close icon, the body shows the provider icon and a linked legal text, and the
 * footer has agree and cancel buttons. Tapping a linked range opens the matching URL in a web
 * view. Footer and WithScope each get TripBrokeringTermsAndConditionsViewModel through
 * viewModel(), so under the same owner they share one instance. The footer calls accept on it, and
 * WithScope collects its state to report acceptance or offer a retry.
 */
package via.rider.features.proposal_terms_and_conditions.ui

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.HeaderVariant
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.atom.PlexHeader
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.atom.PlexRoundBox
import hinwech.neumunster.R
import via.rider.features.common.drawer.DrawerConfiguration
import via.rider.features.common.drawer.DrawerLocals
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.proposal_terms_and_conditions.model.ProposalTermsAndConditionsModel
import via.rider.features.proposal_terms_and_conditions.viewmodel.TermsAndConditionsState
import via.rider.features.proposal_terms_and_conditions.viewmodel.TripBrokeringTermsAndConditionsViewModel
import via.rider.util.ExternalAppLauncher

/**
 * The model supplies the provider title, icon URL and legal URLs. onBack is wired to the close
 * icon, the cancel button and the system back gesture. onTermsAndConditionsAccepted fires only
 * when the view model reports Accepted.
 */
class ProposalTermsAndConditionsDrawerScreen(
    private val proposalTermsAndConditionsModel: ProposalTermsAndConditionsModel,
    private val onTermsAndConditionsAccepted: () -> Unit,
    private val onBack: () -> Unit,
) : DrawerScreen.Modal() {

    override val background: DrawerScreen.Modal.Background = DrawerScreen.Modal.Background.PRIMARY

    /**
     * Only the top corners are rounded, with a 20dp radius, so the sheet's bottom edge stays
     * square.
     */
    override val shape: RoundedCornerShape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)

    /**
     * A getter, so each read builds a new lambda. The provider title fills the title string and
     * titleSlot is left empty.
     */
    override val header: @Composable (() -> Unit)
        get() = {
            PlexHeader(
                title = stringResource(R.string.externalRideProviderTsAndCsScreenTitle, proposalTermsAndConditionsModel.providerTitle),
                headerVariant = HeaderVariant.MODAL,
                leftSlot = {
                    Image(
                        modifier = Modifier
                            .padding(vertical = AppTheme.spacing.large, horizontal = AppTheme.spacing.medium)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = ripple(bounded = false),
                                onClick = { onBack() }
                            ),
                        painter = painterResource(id = R.drawable.ic_plex_system_close),
                        contentDescription = ""
                    )
                },
                titleSlot = {}
            )
        }

    @Composable
    private fun buildTermsAndConditionsAnnotatedString(): AnnotatedString {
        // Builds one styled string in which the link labels carry tagged annotations.
        // TermsAndConditionsText reads those tags back on tap.
        val annotatedString = buildAnnotatedString {
            // Without a terms and conditions URL only the privacy policy is linked
            val isOnlyCs = proposalTermsAndConditionsModel.termsAndConditionsUrl.isNullOrBlank()
            // The link labels are loaded on their own so that their positions can be found later
            // inside the formatted text.
            val termsAndConditions = stringResource(R.string.externalRideProviderTermsAndConditions)
            val privacyPolicy = stringResource(R.string.externalRideProviderPrivacyPolicy)

            // With a terms URL, the full template takes the provider title three times plus both
            // labels. Otherwise the shorter template takes the title three times and only the
            // privacy label.
            val content = if (!isOnlyCs) {
                stringResource(
                    R.string.externalRideProviderTsAndCsContent,
                    proposalTermsAndConditionsModel.providerTitle,
                    proposalTermsAndConditionsModel.providerTitle,
                    termsAndConditions,
                    privacyPolicy,
                    proposalTermsAndConditionsModel.providerTitle,
                )
            } else {
                stringResource(
                    R.string.externalRideProviderCsContent,
                    proposalTermsAndConditionsModel.providerTitle,
                    proposalTermsAndConditionsModel.providerTitle,
                    proposalTermsAndConditionsModel.providerTitle,
                    privacyPolicy,
                )
            }

            append(content)

            if (!isOnlyCs) {
                // indexOf finds the first place the label appears in the formatted text. For
                // example, a label of length 20 found at index 45 gets the annotation and style
                // over 45 to 65.
                val tcIndex = content.indexOf(termsAndConditions)
                // The "T&C" tag must match the tag queried in the click handler. The annotation
                // value itself is never read there.
                addStringAnnotation(tag = "T&C", annotation = "termsAndConditions",
                    start = tcIndex, end = tcIndex + termsAndConditions.length)
                addStyle(
                    style = SpanStyle(
                        color = AppTheme.colors.linkColor,
                        textDecoration = TextDecoration.Underline
                    ),
                    start = tcIndex, end = tcIndex + termsAndConditions.length
                )
            }


            // The privacy range is annotated in both branches, because each template includes the
            // privacy label.
            val ppIndex = content.indexOf(privacyPolicy)

                addStringAnnotation(tag = "PP", annotation = "privacyPolicy",
                    start = ppIndex,  end = ppIndex + privacyPolicy.length)
                addStyle(style = SpanStyle(color = AppTheme.colors.linkColor, textDecoration = TextDecoration.Underline),
                    start = ppIndex, end = ppIndex + privacyPolicy.length)

        }

        return annotatedString
    }

    @Composable
    private fun TermsAndConditionsText() {
        // The string is rebuilt on every recomposition, so the click handler always queries the
        // current instance.
        val annotatedString = buildTermsAndConditionsAnnotatedString()
        val context = LocalContext.current
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ClickableText(
                text = annotatedString,
                style = AppTheme.typography.body,
                modifier = Modifier.padding(AppTheme.spacing.medium),
                onClick = { offset ->
                    annotatedString.getStringAnnotations("T&C", offset, offset)
                        .firstOrNull()?.let {
                            // This branch runs only when the "T&C" annotation exists, and that
                            // happens only when termsAndConditionsUrl was not blank.
                            ExternalAppLauncher.openWebView(context, proposalTermsAndConditionsModel.termsAndConditionsUrl)
                        }

                    annotatedString.getStringAnnotations("PP", offset, offset)
                        .firstOrNull()?.let {
                            // The "PP" tag is checked separately from "T&C", so a tap inside the
                            // privacy range opens only the privacy URL.
                            ExternalAppLauncher.openWebView(context, proposalTermsAndConditionsModel.privacyPolicyUrl)
                        }
                }
            )
        }
    }

    @Composable
    override fun Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .background(AppTheme.colors.contentBackground)
                .wrapContentHeight()
                .padding(horizontal = AppTheme.spacing.medium)
        ) {
            // The icon row appears only when an icon URL is present. It is capped at 40dp high and
            // keeps its aspect ratio, aligned to the start.
            proposalTermsAndConditionsModel.providerIconUrl?.let { imageUrl ->
                PlexIcon(
                    modifier = Modifier.padding(top = AppTheme.spacing.small).height(40.dp),
                    icon = Uri.parse(imageUrl),
                    contentDescription = proposalTermsAndConditionsModel.providerTitle,
                    contentScale = ContentScale.Fit,
                    alignment = Alignment.CenterStart,
                )
            }

            PlexRoundBox(
                modifier = Modifier.padding(vertical = AppTheme.spacing.small)
            ) {
                // The legal text sits inside a rounded box, below the optional icon.
                TermsAndConditionsText()
            }
        }
    }

    @Composable
    override fun Footer() {
        super.Footer()
        // Resolves the view model scoped to the current ViewModelStoreOwner, the same one that
        // WithScope observes.
        val viewModel: TripBrokeringTermsAndConditionsViewModel = viewModel()
        // Initial is shown until the flow emits its first value.
        val state: TermsAndConditionsState by viewModel.uiState.collectAsState(TermsAndConditionsState.Initial)

        Column(
            modifier = Modifier
                .background(AppTheme.colors.footerBackground)
                .padding(horizontal = AppTheme.spacing.medium)
                .padding(top = AppTheme.spacing.medium),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // While Submitting, the button is disabled and shows a spinner, so repeated taps
            // cannot send more accept calls.
            PlexCtaButton(
                text = stringResource(R.string.externalRideProviderTsAndCsAgreeAndBookTitle),
                enabled = state !is TermsAndConditionsState.Submitting,
                loading = state is TermsAndConditionsState.Submitting,
                colors = CtaButtonDefaults.primaryButtonColors(),
                onClick = {
                    viewModel.accept(proposalTermsAndConditionsModel)
                }
            )
            Spacer(modifier = Modifier.height(AppTheme.spacing.large))
            // Cancel does the same as the close icon and back press, and it does not touch the
            // view model.
            PlexCtaButton(
                text = stringResource(id = R.string.cancel),
                colors = CtaButtonDefaults.secondaryButtonColors(),
                onClick = onBack
            )
        }
    }


    @Composable
    override fun WithScope(content: @Composable () -> Unit) {
        // Enabled is always true, so while this screen is composed the system back press goes only
        // to onBack.
        BackHandler(true, onBack)
        val viewModel: TripBrokeringTermsAndConditionsViewModel = viewModel()
        // The root view of the window is kept as the anchor for the snackbar, because that view
        // call cannot be made inside the coroutine.
        val activityView = LocalView.current.rootView

        // Keyed on Unit, so collection starts once when the screen enters composition and is
        // cancelled when it leaves.
        LaunchedEffect(Unit) {
            viewModel.uiState.collect { value ->
                when (value) {
                    is TermsAndConditionsState.Accepted -> onTermsAndConditionsAccepted()
                    is TermsAndConditionsState.ShowDialog -> {
                        // The snackbar's action retries accept with the same model, which sends
                        // the state through Submitting again.
                        ProposalTermsAndConditionsErrorSnackBar.make(activityView) {
                            viewModel.accept(proposalTermsAndConditionsModel)
                        }.show()
                    }
                    else -> Unit
                }
            }
        }

        // Tells the drawer to take the full available height for everything composed inside this
        // scope.
        CompositionLocalProvider(
            DrawerLocals.drawerConfiguration provides DrawerConfiguration(
                takesAllHeight = true
            ),
        ) {
            content()
        }
    }
}
