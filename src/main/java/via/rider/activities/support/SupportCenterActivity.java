package via.rider.activities.support;

import javax.inject.Inject;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.StickyLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

import hinwech.neumunster.R;
import via.rider.activities.GenericWebViewActivity;
import via.rider.activities.common.ActivityIntentsKt;
import via.rider.activities.RiderActivity;
import via.rider.activities.support.use_case.GetClientSupportUrlUseCase;
import via.rider.account.data_manager.AccountManager;
import via.rider.adapters.support.SupportAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.support.ContactSupportActionClick;
import via.rider.analytics.logs.support.LegalLinkClick;
import via.rider.analytics.logs.trip.ContactSupportTripLog;
import via.rider.components.CustomTextView;
import via.rider.components.SocialFollowImageView;
import via.rider.components.support.ContactSupportBottomSheet;
import via.rider.features.authentication.domain.AuthenticationServiceProvider;
import via.rider.features.support.SupportEmailSender;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.rider.configurations.ContactSupportConfigurations;
import via.rider.frontend.entity.rider.services.AccountSubServiceEntity;
import via.rider.frontend.entity.sharing.SocialLinkEntity;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.ContactSupportItem;
import via.rider.frontend.entity.support.account.ContactSupportItemOption;
import via.rider.frontend.entity.support.account.ContactSupportItems;
import via.rider.frontend.entity.support.account.ContactSupportLegalItemLinks;
import via.rider.frontend.entity.support.account.ContactSupportLegalItems;
import via.rider.frontend.entity.support.account.ContactSupportType;
import via.rider.frontend.entity.support.account.LegalLinkType;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.ShareCallback;
import via.rider.managers.ApiErrorHandler;
import via.rider.managers.ConfigManager;
import via.rider.model.support.SupportListItem;
import via.rider.repository.LocalRiderConfigurationRepository;
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint;
import via.rider.util.DialogUtils;
import via.rider.util.VersionTextUtils;
import via.rider.util.ViaPermission;
import via.rider.util.social.SocialLink;
import via.rider.util.social.SocialLinkMapper;

public class SupportCenterActivity extends InjectableSupportActivity
        implements View.OnClickListener, SupportAdapter.SupportListener {

    private static final ViaLogger logger = ViaLogger.getLogger(
            SupportCenterActivity.class);

    /**
     * Holds the analytics origin passed to createIntent; loadContent falls back to the incident
     * origin value when it is missing or empty.
     */
    private static final String EXTRA_ACTIVITY_ORIGIN =
            "via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN";
    private static final String EXTRA_ACTIVITY_INCIDENT_ORIGIN =
            "via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN";
    private static final String VALUE_EXTRA_ACTIVITY_INCIDENT_ORIGIN = "support_center";
    /**
     * Only createInRideIntent writes this extra, and always with true.
     */
    private static final String EXTRA_STARTED_IN_RIDE =
            "via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE";

    private static final String VALUE_EXTRA_ACTIVITY_ORIGIN_IN_RIDE = "in-ride";
    /**
     * Event name and outcomes recorded by ContactSupportTripLog when the call dialog is confirmed
     * or cancelled.
     */
    private static final String CONTACT_SUPPORT = "contact_support";
    private static final String FAIL = "fail";
    private static final String SUCCESS = "success";
    private RecyclerView itemsRecyclerView;
    private NestedScrollView mainScrollView;
    private View rootView;
    private View optionsContainer;
    private RelativeLayout progressLayout;
    private ContactSupportBottomSheet contactSupportSheet;
    /**
     * Read once in initViews; the header, contact and legal getters all read from it, so they rely
     * on initViews having run.
     */
    private ContactSupportConfigurations supportConfig;

    @Inject
    SupportEmailSender supportEmailSender;
    @Inject
    GetClientSupportUrlUseCase clientSupportUrlUseCase;

    private CustomTextView versionText;
    private CustomTextView serverUrlText;
    private CustomTextView copyrightText;
    private ViewGroup followUsContainer;
    private ImageView referFriendsIcon;

    /**
     * Requests the call-phone permission and starts the call from both callbacks passed to
     * requestPermissions, so the call is placed whichever of them runs; each callback returns null
     * as its result.
     */
    private void callPhoneWithPermission(final RiderActivity activity, final String phoneFormNumber) {
        activity.permissionManager.requestPermissions(new ViaPermission[]{ViaPermission.CallPhone}, (permanentlyDenied) -> {
            ActivityIntentsKt.startPhoneCall(activity, phoneFormNumber);
            return null;
        }, (denied) -> {
            ActivityIntentsKt.startPhoneCall(activity, phoneFormNumber);
            return null;
        });
    }

    /**
     * Builds a standard launch intent; the caller's analytics context is stored as the origin
     * extra and later tracked by loadContent.
     */
    public static Intent createIntent(Context context, String contextForAnalytics) {
        Intent intent = new Intent(context, SupportCenterActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_INCIDENT_ORIGIN, VALUE_EXTRA_ACTIVITY_INCIDENT_ORIGIN);
        intent.putExtra(EXTRA_ACTIVITY_ORIGIN, contextForAnalytics);
        return intent;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a
     * context that is not an activity, and fixes the origin to in-ride.
     */
    public static Intent createInRideIntent(Context context) {
        Intent intent = new Intent(context, SupportCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_STARTED_IN_RIDE, true);
        intent.putExtra(EXTRA_ACTIVITY_INCIDENT_ORIGIN, VALUE_EXTRA_ACTIVITY_INCIDENT_ORIGIN);
        intent.putExtra(EXTRA_ACTIVITY_ORIGIN, VALUE_EXTRA_ACTIVITY_ORIGIN_IN_RIDE);

        return intent;
    }

    /**
     * Keeps the options usable for the given type and marks each kept option with that type. An
     * option passes when it has the field the type needs (phone for CALL, mail for EMAIL) and
     * either names a sub-service active on the account, or is marked default with an empty
     * sub-service name, using true as the fallback handed to resolveOrElse. Any other type keeps
     * nothing. Example: A has a phone and an active sub-service, B has a phone, is default and has
     * an empty sub-service name; both pass, then B is dropped unless addDefaultOption is true.
     */
    private List<ContactSupportItemOption> filterContactOptions(boolean addDefaultOption, final List<ContactSupportItemOption> sourceOptionsList, ContactSupportType type) {
        List<ContactSupportItemOption> validOptionsList = new ArrayList<>();

        for (ContactSupportItemOption option : sourceOptionsList) {
            final boolean hasValidContactOptions = (type == ContactSupportType.CALL && !TextUtils.isEmpty(option.getPhone()))
                    || (type == ContactSupportType.EMAIL && !TextUtils.isEmpty(option.getMail()));

            if (hasValidContactOptions && ((option.getSubServiceName() != null && hasActiveSubService(option.getSubServiceName())) || (Boolean) ObjectUtils.resolveOrElse(() -> option.getSubServiceName().isEmpty(), true) && option.isDefault())) {
                // setType mutates the configuration's option object, so the type stays set for
                // later reads such as onAccountItemSelected.
                option.setType(type);
                validOptionsList.add(option);
            }
        }

        // Default options are dropped when several remain, unless the item asks to show them
        if (!validOptionsList.isEmpty() && validOptionsList.size() > 1 && !addDefaultOption) {
            // With exactly one remaining option, that option stays even if it is default; with two
            // default options and nothing else, both are removed and the list ends empty.
            validOptionsList.removeIf((option) -> option.isDefault());
        }
        return validOptionsList;
    }

    /**
     * Builds the contact rows in a fixed order: call item, email item, then the client support
     * item from the use case. A call or email item is added only if at least one of its options
     * survives filterContactOptions, and its validOptions and type are written onto the
     * configuration object itself. When the configuration yields no items the method returns an
     * empty list early, so the client support item is not added either.
     */
    private List<ContactSupportItem> buildContactDetailsList() {
        ContactSupportItems contactItems = ObjectUtils.resolveOrNull(() -> getContactSupportItems());
        List<ContactSupportItem> contactDetailsList = new ArrayList<>();

        if (contactItems == null)
            return contactDetailsList;

        if (contactItems.getCallDetails() != null && !contactItems.getCallDetails().getOptions().isEmpty()) {
            List<ContactSupportItemOption> validContactOptions = filterContactOptions(contactItems.getCallDetails().getShowDefault(), contactItems.getCallDetails().getOptions(), ContactSupportType.CALL);

            if (validContactOptions != null && !validContactOptions.isEmpty()) {
                ContactSupportItem phoneDetails = contactItems.getCallDetails();
                phoneDetails.setValidOptions(validContactOptions);
                phoneDetails.setType(ContactSupportType.CALL);
                contactDetailsList.add(phoneDetails);
            }
        }

        if (contactItems.getEmailDetails() != null && !contactItems.getEmailDetails().getOptions().isEmpty()) {
            List<ContactSupportItemOption> validEmailOptions = filterContactOptions(contactItems.getEmailDetails().getShowDefault(), contactItems.getEmailDetails().getOptions(), ContactSupportType.EMAIL);

            if (validEmailOptions != null && !validEmailOptions.isEmpty()) {
                ContactSupportItem emailDetails = contactItems.getEmailDetails();
                emailDetails.setValidOptions(validEmailOptions);
                emailDetails.setType(ContactSupportType.EMAIL);

                contactDetailsList.add(emailDetails);
            }
        }

        final ContactSupportItem clientSupportItem = clientSupportUrlUseCase.getClientSupportUrlSupportItem();
        if (clientSupportItem != null) {
            contactDetailsList.add(clientSupportItem);
        }

        return contactDetailsList;
    }

    /**
     * Keeps the legal sections left with at least one link that has both label and URL; each kept
     * section's links are replaced on the configuration object by the filtered list. Sections with
     * a null link list are skipped.
     */
    private List<ContactSupportLegalItems> buildLegalLinkSections() {
        List<ContactSupportLegalItems> validLegalSections = new ArrayList<>();

        List<ContactSupportLegalItems> legalItemsList = ObjectUtils.resolveOrNull(() -> getLegalItems());

        if (legalItemsList == null || legalItemsList.isEmpty())
            return validLegalSections;

        for (ContactSupportLegalItems section : legalItemsList) {
            if (section.getLinks() != null) {
                List<ContactSupportLegalItemLinks> validLinks = filterValidLinks(section.getLinks());

                if (validLinks != null && !validLinks.isEmpty()) {
                    section.setLinks(validLinks);
                    validLegalSections.add(section);
                }
            }
        }

        return validLegalSections;
    }

    /**
     * A link needs a non-empty label and a non-empty URL; the order of kept links is preserved.
     */
    private List<ContactSupportLegalItemLinks> filterValidLinks(List<ContactSupportLegalItemLinks> linksList) {
        List<ContactSupportLegalItemLinks> validLinks = new ArrayList<>();

        for (ContactSupportLegalItemLinks link : linksList) {
            if (!TextUtils.isEmpty(link.getLabel()) && !TextUtils.isEmpty(link.getUrl())) {
                validLinks.add(link);
            }
        }

        return validLinks;
    }

    /**
     * Also stores the container in followUsContainer, which the callbacks in loadFollowUsOptions
     * use, so this has to run before that request is made.
     */
    private void hideFollowUsBar() {
        followUsContainer = findViewById(R.id.llBottomBarFollowUs);
        followUsContainer.setVisibility(View.GONE);
    }

    private void initAboutViews() {
        versionText = findViewById(R.id.about_version);
        versionText.setText(VersionTextUtils.getVersionText(this));

        serverUrlText = findViewById(R.id.tvServerUrl);
        serverUrlText.setText(baseServerSettings.getServerBaseUrl());
        serverUrlText.setVisibility(View.GONE);

        copyrightText = findViewById(R.id.tvCopyright);
        copyrightText.setText(getResources().getString(R.string.about_copyright, Calendar.getInstance().get(Calendar.YEAR)));
    }

    /**
     * Requests share configurations; on success it adds one follow-us view per entity that
     * SocialLinkMapper maps to a non-null link, and shows the bar only when the list has entries.
     * Success then calls refreshSupportOptions, rebuilding the support list a second time after
     * initViews; an error only hides the bar and logs.
     */
    private void loadFollowUsOptions() {
        ApiErrorHandler apiErrorHandler = new ApiErrorHandler();
        apiErrorHandler.requestShareConfigurations(this, getCredentials(), false, new ShareCallback() {
            @Override
            public void onSuccess(GetShareConfigurationsResponse response) {
                List<SocialLinkEntity> socialLinkEntities = response.getFollowUsOptions();
                if (ListUtils.isEmpty(socialLinkEntities)) {
                    followUsContainer.setVisibility(View.GONE);
                } else {
                    followUsContainer.setVisibility(View.VISIBLE);
                    for (SocialLinkEntity socialLinkEntity : socialLinkEntities) {
                        SocialLink socialLink = SocialLinkMapper.toSocialLink(socialLinkEntity);
                        if (socialLink != null) {
                            SocialFollowImageView socialLinkView = new SocialFollowImageView(getBaseContext());
                            socialLinkView.bind(SupportCenterActivity.this, socialLink);
                            followUsContainer.addView(socialLinkView);
                        }
                    }
                }
                refreshSupportOptions();
            }

            @Override
            public void onError(Throwable throwable) {
                followUsContainer.setVisibility(View.GONE);
                logger.warning("Couldn't fetch sharing configuration thrown", throwable);
            }
        });
    }

    /**
     * An empty or unreadable header leaves the layout's header view unchanged.
     */
    private void setHeaderText() {
        String headerText = ObjectUtils.resolveOrNull(() -> getHeaderText());
        if (!TextUtils.isEmpty(headerText)) {
            CustomTextView header = findViewById(R.id.ivSupportHeader);
            header.setText(headerText);
            ViewCompat.setAccessibilityHeading(header, true);
        }
    }

    /**
     * The icon is visible only when both refer-friends flags allow it, but the click listener is
     * attached either way; clicks go to onClick.
     */
    private void setupReferFriendsButton() {
        if (toolbar != null) {
            referFriendsIcon = toolbar.findViewById(R.id.ivGoToReferFriends);
            if (referFriendsIcon != null) {
                referFriendsIcon.setImageResource(ConfigManager.ReferFriendsIcons.getReferFriendsToolbarIconResId());
                LocalRiderConfigurationRepository repo = getLocalRiderConfigurationRepository();
                boolean shouldShow = ConfigManager.ReferFriendsFlags.isReferFriendsEnabled(repo)
                        && ConfigManager.AboutFlags.shouldShowReferFriendsInToolbar(repo);
                referFriendsIcon.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
                referFriendsIcon.setOnClickListener(this);
            }
        }
    }

    /**
     * Takes the fetch path only when the static ApplicationComponentBase check allows extra
     * options; otherwise the list is built at once with no actions, still holding the contact and
     * legal rows.
     */
    private void refreshSupportOptions() {
        if (ApplicationComponentBase.showAdditionalSupportOptions()) {
            fetchSupportActions(false);
        } else {
            setLoadingState(false);
            showEmptyActions();
        }
    }

    /**
     * Builds one list in this order: support actions as header items (the true flag), contact
     * items, then legal sections. The sources are in-memory lists, so blockingGet returns at once
     * on the calling thread. A null supportActions becomes an empty list. Each call creates a new
     * adapter and layout manager, replacing the previous ones.
     */
    private void setupAdapter(List<SupportAction> supportActions) {
        SupportAdapter adapter = new SupportAdapter(
                (List) io.reactivex.Observable
                        .concat(
                                io.reactivex.Observable.fromIterable(ObjectUtils.resolveOrElse(() -> supportActions, new ArrayList<>()))
                                        .map((action) -> new SupportListItem(true, action)),
                                io.reactivex.Observable.fromIterable(buildContactDetailsList())
                                        .map((details) -> new SupportListItem(details)),
                                io.reactivex.Observable.fromIterable(buildLegalLinkSections())
                                        .map((items) -> new SupportListItem(items)))
                        .toList().blockingGet(),
                this);

        // StickyLayoutManager receives the adapter as well as the context, for its sticky header
        // handling.
        itemsRecyclerView.setLayoutManager(new StickyLayoutManager(this, adapter));
        itemsRecyclerView.setAdapter(adapter);
    }

    /**
     * Binds the list and scroll views and wires the bottom sheet: its hide button goes to
     * onHideContactSheet and option clicks are reported to this activity. This must run before
     * refreshSupportOptions, which uses itemsRecyclerView and optionsContainer.
     */
    private void bindViews() {
        optionsContainer = findViewById(R.id.llSupportOptions);
        itemsRecyclerView = findViewById(R.id.rvSupportItemsList);
        mainScrollView = findViewById(R.id.svMain);

        contactSupportSheet = findViewById(R.id.bottomContactSupportSheetContainer);
        contactSupportSheet.setOnHideClickListener((buttonView) -> onHideContactSheet(buttonView));
        contactSupportSheet.setOnContactSupportOptionClick(this);
    }

    /**
     * Compares account sub-service types with the name case-insensitively by lowercasing both, so
     * "Bus" matches "bus"; a null or empty active list gives false.
     */
    private boolean hasActiveSubService(String targetSubServiceName) {
        List<AccountSubServiceEntity> accountSubServiceEntities = AccountManager.get().getData().getAccountResponse().getActiveSubServices();

        if (accountSubServiceEntities != null && !accountSubServiceEntities.isEmpty()) {
            for (AccountSubServiceEntity accountSubService : accountSubServiceEntities) {
                if (accountSubService.getType().toLowerCase().equals(targetSubServiceName.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    private ContactSupportItems getContactSupportItems() {
        return supportConfig.getContactSupportItems();
    }

    private List getLegalItems() {
        return supportConfig.getLegalItems();
    }

    private String getHeaderText() {
        return supportConfig.getHeader();
    }

    private void onHideContactSheet(View buttonView) {
        contactSupportSheet.hide();
        contactSupportSheet.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread after the email attempt; a toast appears only when no email app could
     * be started, and the progress overlay is cleared either way.
     */
    private void onEmailAppResult(AtomicBoolean didSend) {
        if (!didSend.get()) {
            Toast.makeText(SupportCenterActivity.this, getString(R.string.couldnt_start_email_app), Toast.LENGTH_LONG).show();
        }
        setLoading(false);
    }

    /**
     * Runs on the worker thread started by startEmailSending. didSend starts true and becomes
     * false only on ActivityNotFoundException; the AtomicBoolean gives the lambda a final holder
     * it can read. The finally block posts the result, so the overlay is cleared even when another
     * exception escapes.
     */
    private void sendEmailInBackground(String emailAddress) {
        AtomicBoolean didSend = new AtomicBoolean(true);
        try {
            supportEmailSender.sendEmailWithLogs(emailAddress, getSupportRideId());
        } catch (ActivityNotFoundException exception) {
            didSend.set(false);
        } finally {
            runOnUiThread(() -> onEmailAppResult(didSend));
        }
    }

    /**
     * Scrolls the outer scroll view to the Y of the list child just before sectionIndex, or to 0
     * when that child is not present. Example: sectionIndex 3 reads the Y of child 2.
     */
    private void scrollToSection(int sectionIndex) {
        int listViewXPosition = this.itemsRecyclerView.getChildAt(sectionIndex - 1) != null ? (int) this.itemsRecyclerView.getChildAt(sectionIndex - 1).getY() : 0;
        mainScrollView.fling(0);
        mainScrollView.smoothScrollTo(0, listViewXPosition);
    }

    /**
     * A null or empty action list replaces the current list only on the first load; after a
     * support action, what is shown stays. Progress is then turned off in the mode that matches
     * isActionPerformed.
     */
    private void onActionsLoaded(boolean isActionPerformed, GetSupportActionsListResponse response) {
        logger.debug("SupportCenter: get support actions list response");
        if (response.getActions() != null && !response.getActions().isEmpty()) {
            showActions(response.getActions());
        } else {
            if (!isActionPerformed) {
                showEmptyActions();
            }
        }
        setProgressState(isActionPerformed, false);
    }

    /**
     * On failure the first load still shows the list without actions; a refresh keeps the current
     * list and only clears its progress.
     */
    private void onActionsLoadFailed(boolean isActionPerformed, APIError error) {
        logger.warning("SupportCenter: get support actions list error");
        if (!isActionPerformed) {
            showEmptyActions();
        }
        setProgressState(isActionPerformed, false);
    }

    /**
     * Records the opening of the support center with the origin it was started from (the caller's
     * analytics context, or in-ride). The list and the follow-us bar are loaded by initViews.
     */
    private void loadContent() {
        String origin = getIntent().getStringExtra(EXTRA_ACTIVITY_ORIGIN);
        // A missing or empty origin is tracked as the incident origin value.
        trackSupportEvent(TextUtils.isEmpty(origin) ? VALUE_EXTRA_ACTIVITY_INCIDENT_ORIGIN : origin);
    }

    /**
     * Logs the success event first, then goes through the permission request before calling;
     * dialog and which are unused.
     */
    private void onCallConfirmed(String phoneNumber, RiderActivity activity, DialogInterface dialog, int which) {
        AnalyticsEntryPoint.get().analyticsTracker().track(new ContactSupportTripLog(CONTACT_SUPPORT, SUCCESS, phoneNumber));
        callPhoneWithPermission(activity, phoneNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        loadContent();
    }

    /**
     * Order matters: progressLayout and supportConfig are set before anything that shows loading
     * or reads the configuration, bindViews runs before refreshSupportOptions builds the list, and
     * hideFollowUsBar runs before loadFollowUsOptions so the field is set and the bar stays hidden
     * until the request answers.
     */
    private void initViews() {
        rootView = findViewById(R.id.activityRootView);
        progressLayout = findViewById(R.id.rlProgressLayout);

        supportConfig = LocalRiderConfigurationRepositoryEntrypoint.get().getContactSupportConfigurations();

        setHeaderText();
        bindViews();
        hideFollowUsBar();
        refreshSupportOptions();
        initAboutViews();

        setupReferFriendsButton();
        loadFollowUsOptions();
    }

    /**
     * Hands the URL to an ACTION_SENDTO activity; any exception, such as no app handling the
     * intent, is logged and shown with showApiError.
     */
    private void openEmailIntent(@NonNull String linkUrl) {
        try {
            Uri uri = Uri.parse(linkUrl);
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(uri);
            startActivity(intent);

        } catch (Exception exception) {
            logger.warning("Failed to open email: ", exception);
            showApiError(exception, null);
        }
    }

    /**
     * The anonymous Intent subclass uses an instance initializer to add the URL and title extras
     * under the web view activity's keys.
     */
    private void openWebPage(@NonNull final String linkUrl, final String titleHeader) {
        startActivityWithAnimation(new Intent(this, GenericWebViewActivity.class) {
            {
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", linkUrl);
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", titleHeader);
            }
        });
    }

    /**
     * isActionPerformed is false for the screen's own loads and true for the refetch after a
     * successful support action. Offline, only the first load shows a connection error and an
     * action-less list; an offline refetch does nothing. Both callbacks forward the same flag.
     */
    private void fetchSupportActions(boolean isActionPerformed) {
        if (ConnectivityUtils.isConnected(this)) {
            if (localFeatureToggleRepository.showAdditionalSupportOptions()) {
                setProgressState(isActionPerformed, true);
                // A guest has no stored credentials, so getCredentials() gives null for them.
                WhoAmI whoAmI = getCredentials();
                fetchSupportActionsList(
                        whoAmI,
                        null,
                        response -> onActionsLoaded(isActionPerformed, response),
                        error -> onActionsLoadFailed(isActionPerformed, error));
            }
        } else {
            if (!isActionPerformed) {
                DialogUtils.showConnectionError(this);
                showEmptyActions();
                setLoadingState(false);
            }
        }
    }

    /**
     * Shows a call confirmation with the number; confirming goes to onCallConfirmed and cancelling
     * records the fail event.
     */
    private void confirmCall(final RiderActivity sourceActivity, final String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            logger.warning("support phone is empty - abort call");
        }

        DialogUtils.showDialogWithButtons(this,
                getString(R.string.generic_call_dialog_text, phoneNumber),
                getString(R.string.call_driver_positive),
                (dialog, which) -> onCallConfirmed(phoneNumber, sourceActivity, dialog, which),
                getString(R.string.cancel),
                (dialog, which) -> {
                    logger.debug("Generic call: negative click " + phoneNumber);
                    AnalyticsEntryPoint.get().analyticsTracker().track(new ContactSupportTripLog(CONTACT_SUPPORT, FAIL, phoneNumber));
                },
                false);
    }

    /**
     * Full loading state: the progress layout and the options container are shown alternately, so
     * the options are hidden while loading.
     */
    private void setLoadingState(boolean isLoading) {
        progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        optionsContainer.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    /**
     * A refetch after an action only toggles the progress overlay through setLoading, keeping the
     * list visible, while the first load swaps the whole options container.
     */
    private void setProgressState(boolean isActionPerformed, boolean isLoading) {
        if (isActionPerformed) {
            setLoading(isLoading);
        } else {
            setLoadingState(isLoading);
        }
    }


    /**
     * Null actions still give contact and legal rows, since setupAdapter turns null into an empty
     * list.
     */
    private void showEmptyActions() {
        showActions(null);
    }

    private void showActions(List<SupportAction> supportActions) {
        setupAdapter(supportActions);
        optionsContainer.setVisibility(View.VISIBLE);
        itemsRecyclerView.setVisibility(View.VISIBLE);
        setLoading(false);
    }

    @Override
    public void onLegalItemExpanded(@NonNull @NotNull int sectionIndex) {
        // Index 0 has no earlier child to scroll to, so only later sections scroll; post runs the
        // scroll after the current UI pass instead of inside the expand callback.
        if (sectionIndex > 0) {
            mainScrollView.post(() -> scrollToSection(sectionIndex));
        }
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE";
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getBackIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public void applyWindowInsets(Insets insets) {
        // The top inset pads the toolbar and the bottom inset pads the root view; the side padding
        // is set to 0.
        toolbar.setPadding(0, insets.top, 0, 0);
        rootView.setPadding(0, 0, 0, insets.bottom);
    }

    @Override
    public void onAccountItemSelected(@NonNull @NotNull ContactSupportItemOption item) {

        if (item.getType() == ContactSupportType.CALL) {
            confirmCall(SupportCenterActivity.this, item.getPhone());

        } else if (item.getType() == (ContactSupportType.EMAIL)) {
            startEmailSending(item.getMail());
        } else if (item.getType() == (ContactSupportType.CLIENT_SUPPORT)) {
            openClientSupportUrl(item.getLabel());
        }

        AnalyticsEntryPoint.get().analyticsTracker().track(
                new ContactSupportActionClick(
                        AccessFromScreenEnum.SupportCenter.getValue(),
                        item.getType() == ContactSupportType.CALL ? "call" : "email",
                        item.getSubServiceName(),
                        item.isDefault() ? "Yes" : "No"));

        contactSupportSheet.hide();
        contactSupportSheet.setVisibility(View.GONE);
    }

    /**
     * Opens the page only if the string parses with both a scheme and a host; a null string makes
     * Uri.parse throw, which the catch also handles. Example: a full https URL passes, while
     * "help/page" has no scheme and is logged and dropped.
     */
    public void openClientSupportUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            if ((uri == null) || (uri.getScheme() == null) || (uri.getHost() == null)) {
                throw new RuntimeException("invalid URL");
            }
        } catch (Exception ex) {
            logger.error("client support is aborted: malformed URL: " + url);
            return;
        }
        openWebPage(url, "");
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_support_center;
    }

    @Override
    public void onContactSelected(@NonNull ContactSupportItem item) {
        // A single option is handled directly, otherwise the options sheet is shown
        if (item.getValidOptions().size() == 1) {
            // For call and email rows these are the options filterContactOptions kept.
            onAccountItemSelected((ContactSupportItemOption) item.getValidOptions().get(0));
            return;
        }
        contactSupportSheet.show(item);
        contactSupportSheet.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    protected Long getTimeoutOverride() {
        return null;
    }

    @Override
    public void setLoading(boolean isLoading) {
        progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSupportActionExecuted(boolean isCTASuccess) {
        logger.debug("SupportCenter: onSupportActionExecuted. success == " + isCTASuccess);
        if (isCTASuccess) {
            fetchSupportActions(true);
        }
    }

    /**
     * A support action row opens the action's details, the same as every support screen does.
     */
    @Override
    public void onActionSelected(@NonNull SupportAction action) {
        onSupportActionClick(action);
    }

    @Override
    public void onDetailSelected(@NonNull ContactSupportLegalItemLinks link) {
        // Tracks the click with the link id, URL and current user id, then opens MAILTO links as
        // an email intent and any other link in the web view, titled with its label or a fallback
        // string. A null URL is tracked but not opened.
        String linkUrl = link.getUrl();
        LegalLinkType type = link.getType();
        String userId = AuthenticationServiceProvider.get().getUserId();

        AnalyticsEntryPoint.get().analyticsTracker().track(
                new LegalLinkClick(
                        AccessFromScreenEnum.SupportCenter.getValue(),
                        link.getId(),
                        linkUrl,
                        userId));

        if (type != null && type == LegalLinkType.MAILTO) {
            openEmailIntent(linkUrl);
        } else {
            String titleHeader = link.getLabel() != null ? link.getLabel()
                    : getResources().getString(R.string.verify_phone_contact_us);

            if (linkUrl != null)
                openWebPage(linkUrl, titleHeader);
        }
    }

    public void startEmailSending(String emailAddress) {
        // Shows the overlay on the UI thread, then sends on a new thread; sendEmailInBackground
        // posts the outcome back.
        setLoading(true);
        new Thread(() -> sendEmailInBackground(emailAddress)).start();
    }

    @Override
    public void onClick(View v) {

        // Every click is first checked for connectivity, and when offline an error is shown and
        // nothing else happens; only the refer-friends icon is handled.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, null);
            return;
        }

        if (v.getId() == R.id.ivGoToReferFriends) {
            openReferFriends();
        }
    }
}
