/*
 * Answers questions about the signed-in rider's personas (personal, self-business and
 * corporate-business profiles) and payment methods, binds that data into profile and payment
 * views, and opens the screens for editing profiles and payment methods. Almost every query calls
 * getAccountResponse afresh, so results follow whatever account response AccountManager currently
 * holds, and setPersonas writes into that same object. Screen launches send a ProfilesFlow ordinal
 * that the receiving screen turns back into a constant with ProfilesFlow.getType. For views,
 * bindToolbarProfile picks either bindActiveProfile, which relies on bindProfileView and
 * getPaymentMethodIconId, or bindToolbarPaymentView, which reads the current payment method view
 * model.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import hinwech.neumunster.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.pelvevan.design_system.atom.IconSource;
import via.analytics.events.EventType;
import via.rider.ViaRiderApplication;
import via.rider.account.data_manager.AccountManager;
import via.rider.activities.AddProfileActivity;
import via.rider.activities.ChangePaymentMethodActivity;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.EditProfileActivity;
import via.rider.activities.ProfilePaymentView;
import via.rider.activities.RiderActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.components.BaseProfilePaymentView;
import via.rider.components.ToolbarProfilePaymentView;
import via.rider.components.payment.addpaymentmethod.PaymentMethodResources;
import via.rider.features.history.list.domain.RideHistoryPaymentEntity;
import via.rider.features.payment_methods.model.PaymentMethodUiModel;
import via.rider.features.payment_methods.viewmodel.CurrentPaymentMethodViewModel;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientDetails;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.person.Personas;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.activities.listeners.ProfileRequestListener;
import via.rider.dialog.AnnouncementDialog;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.ActionCallback2;
import via.rider.managers.ConfigManager;
import via.rider.model.ProfileItem;

/**
 * Utility for managing Profiles
 */
public class ProfileUtils {
    /**
     * Used only for the RIDER_PROFILE debug lines written while binding the active profile.
     */
    private final static ViaLogger logger = ViaLogger.getLogger(ProfileUtils.class);

    /**
     * True only for the two flows that create a business profile; every edit flow and a null flow
     * give false.
     */
    public static boolean isNewBusinessFlow(ProfilesFlow flowType) {
        return flowType == ProfilesFlow.NEW_SELF_BUSINESS_PROFILE ||
                flowType == ProfilesFlow.NEW_CORPORATE_BUSINESS_PROFILE;

    }

    /**
     * True when the account's billing type does not require a payment method (OPTIONAL or NONE).
     * Without account data, or with no billing type, a payment method counts as required.
     */
    public static boolean isPaymentMethodOptional() {
        GetAccountResponse response = getAccountResponse();
        if (response == null || response.getRiderAccount() == null) {
            return false;
        }
        BillingType billingType = response.getRiderAccount().getAccountBalance().getBillingType();
        return billingType != null && !BillingType.REQUIRED.equals(billingType);
    }

    /**
     * True when the account lists at least one payment method, except when that single method sits
     * beside a corporate persona. For example, one method plus a corporate persona gives false,
     * two methods plus a corporate persona give true, and no loaded account gives false.
     */
    public static boolean hasUsablePaymentMethods() {
        GetAccountResponse response = getAccountResponse();
        if (response == null || response.getRiderAccount() == null) {
            return false;
        }
        List<PaymentMethodDetails> paymentMethodDetails = response.getRiderAccount().getPaymentMethodDetails();
        return !ListUtils.isEmpty(paymentMethodDetails) && !(paymentMethodDetails.size() == 1 && hasCorporateBusinessPersona());
    }

    /**
     * Reads the persona type stored with the ride's history details; a missing entity or missing
     * details counts as a personal ride.
     */
    public static boolean isBusinessRide(RideHistoryPaymentEntity rideHistoryPaymentEntity) {
        return rideHistoryPaymentEntity != null &&
                rideHistoryPaymentEntity.getRideHistoryDetails() != null &&
                (PersonaType.CORPORATE_BUSINESS.equals(rideHistoryPaymentEntity.getRideHistoryDetails().getPersonaType()) || PersonaType.SELF_BUSINESS.equals(rideHistoryPaymentEntity.getRideHistoryDetails().getPersonaType()));
    }

    /**
     * Looks for the first persona of type CORPORATE_BUSINESS, so it is false when no account or
     * persona list is loaded.
     */
    public static boolean hasCorporateBusinessPersona() {
        return findPersonaByType(PersonaType.CORPORATE_BUSINESS) != null;
    }

    /**
     * The three flows that change the payment methods of an existing persona; the profile-edit
     * flows and the new-profile flows are not included.
     */
    public static boolean isEditPaymentMethodsFlow(ProfilesFlow flow) {
        return (flow == ProfilesFlow.EDIT_CORPORATE_BUSINESS_PAYMENT_METHODS ||
                flow == ProfilesFlow.EDIT_PERSONAL_PAYMENT_METHODS ||
                flow == ProfilesFlow.EDIT_SELF_BUSINESS_PAYMENT_METHODS);
    }

    /**
     * A new default payment method is confirmed, and then saved to the persona at once, unless the
     * choice is part of creating or editing a profile, where it is saved with the profile.
     */
    public static boolean shouldConfirmDefaultChange(ProfilesFlow flow) {
        return !isNewBusinessFlow(flow) && !isEditProfileFlow(flow);
    }

    /**
     * The three flows that edit an existing profile, one for each persona type.
     */
    public static boolean isEditProfileFlow(ProfilesFlow flow) {
        return (flow == ProfilesFlow.EDIT_CORPORATE_BUSINESS_PROFILE ||
                flow == ProfilesFlow.EDIT_PERSONAL_PROFILE ||
                flow == ProfilesFlow.EDIT_SELF_BUSINESS_PROFILE);
    }

    /**
     * Walks the account's payment methods and stops at the first one whose type matches; a missing
     * account or payment list gives false.
     */
    public static boolean hasPaymentMethodOfType(@NonNull PaymentMethodType paymentMethodType) {
        GetAccountResponse getAccountResponse = getAccountResponse();

        if (getAccountResponse == null ||
                getAccountResponse.getRiderAccount() == null ||
                getAccountResponse.getRiderAccount().getPaymentMethodDetails() == null) {
            return false;
        }

        for (PaymentMethodDetails paymentMethodDetails : getAccountResponse.getRiderAccount().getPaymentMethodDetails()) {
            if (paymentMethodType.equals(paymentMethodDetails.getPaymentMethod())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks only that the first PERSONAL persona has a default payment method id, not that the id
     * matches a listed payment method.
     */
    public static boolean hasPersonalDefaultPaymentMethod() {
        PersonaInfo personaInfo = findPersonaByType(PersonaType.PERSONAL);
        return (personaInfo != null && personaInfo.getDefaultPaymentMethodId() != null);
    }

    /**
     * Sends nothing unless both personas are given. Each persona type is reduced to "Personal" or
     * "Business", a missing default payment method id is sent as "N/A", and the ride status, when
     * present, is sent as its enum ordinal.
     */
    public static void logProfileSwitch(final PersonaInfo fromPersona, final PersonaInfo toPersona, final AccessFromScreenEnum accessFromScreen, final RideStatus rideStatus) {
        if (toPersona != null && fromPersona != null) {
            AnalyticsEntryPoint.get().analyticsTracker()
                    .trackEvent(new LegacyAnalyticsEvent("switch_selected_profile", EventType.Other, new HashMap<String, String>() {{
                        put("from_profile", (fromPersona.getPersonaType() == PersonaType.PERSONAL) ? "Personal" : "Business");
                        put("to_profile", (toPersona.getPersonaType() == PersonaType.PERSONAL) ? "Personal" : "Business");
                        put("from_payment_method_id", (fromPersona.getDefaultPaymentMethodId() == null) ? "N/A" : String.valueOf(fromPersona.getDefaultPaymentMethodId()));
                        put("to_payment_method_id", (toPersona.getDefaultPaymentMethodId() != null) ? String.valueOf(toPersona.getDefaultPaymentMethodId()) : "N/A");
                        put("access_from_screen", accessFromScreen.getValue());
                        if (rideStatus != null) {
                            put("ride_status", String.valueOf(rideStatus.ordinal()));
                        }
                    }}));
        }
    }

    /**
     * Needs a loaded persona list with more than one entry; a missing account or list counts as a
     * single persona.
     */
    public static boolean hasMultiplePersonas() {
        GetAccountResponse response = getAccountResponse();

        return response != null &&
                response.getPersonas() != null &&
                response.getPersonas().getPersonas() != null &&
                response.getPersonas().getPersonas().size() > 1;
    }

    /**
     * Gives false for the two new-business flows, and false when no flow is given while the
     * account holds more than one persona; every other case gives true. For example, a null flow
     * with two personas gives false, and EDIT_PERSONAL_PROFILE with two personas gives true.
     */
    public static boolean shouldShowPersonaPicker(ProfilesFlow flowType) {
        GetAccountResponse response = getAccountResponse();

        boolean isNewBusinessFlow = (flowType == ProfilesFlow.NEW_SELF_BUSINESS_PROFILE || flowType == ProfilesFlow.NEW_CORPORATE_BUSINESS_PROFILE);

        boolean hasMultiplePersonas = (flowType == null) &&
                response != null &&
                response.getPersonas() != null &&
                response.getPersonas().getPersonas() != null &&
                response.getPersonas().getPersonas().size() > 1;

        return !isNewBusinessFlow && !hasMultiplePersonas;
    }

    /**
     * Replaces the personas inside the cached account response, so later queries in this class see
     * them at once; with no response loaded, the call does nothing.
     */
    public static void setPersonas(Personas personas) {
        GetAccountResponse response = getAccountResponse();

        if (response != null) {
            response.setPersonas(personas);
        }
    }

    /**
     * Does nothing for a finishing activity or a null item; the item's persona info must be
     * non-null, because its type is read in both branches.
     */
    public static void openProfileEditor(RiderActivity activity, ProfileItem profileItem, boolean isAccountScreen) {
        if (activity != null && !activity.isFinishing() && profileItem != null) {
            // A business persona without a payment method has no profile to edit yet, so the
            // add-profile screen opens instead, after an analytics event that records which screen
            // the click came from.
            if (profileItem.getPaymentMethodDetails() == null && (profileItem.getPersonaInfo().getPersonaType() == PersonaType.CORPORATE_BUSINESS || profileItem.getPersonaInfo().getPersonaType() == PersonaType.SELF_BUSINESS)) {
                //business flow
                AnalyticsEntryPoint.get().analyticsTracker()
                        .trackEvent(new LegacyAnalyticsEvent("add_profile_click", EventType.Other, new HashMap<String, String>() {{
                            put("profile_type", "Business");
                            put("access_from_screen", (isAccountScreen) ? "Account" : "Billing");
                        }}));
                Intent intent = new Intent(activity, AddProfileActivity.class);
                intent.putExtra("via.rider.activities.AddProfileActivity.EXTRA_FROM_ACCOUNT", isAccountScreen);
                activity.startActivityForResultWithAnimation(intent, 23);
            } else {
                // Stays the personal-profile flow unless the switch below finds one of the three
                // persona types.
                ProfilesFlow profilesFlow = ProfilesFlow.EDIT_PERSONAL_PROFILE;

                // From the account screen the profile-edit flow is chosen, otherwise the
                // payment-methods flow; corporate business maps to the profile flow on both
                // screens.
                switch (profileItem.getPersonaInfo().getPersonaType()) {
                    case SELF_BUSINESS:
                        profilesFlow = isAccountScreen ? ProfilesFlow.EDIT_SELF_BUSINESS_PROFILE : ProfilesFlow.EDIT_SELF_BUSINESS_PAYMENT_METHODS;
                        break;
                    case CORPORATE_BUSINESS:
                        profilesFlow = ProfilesFlow.EDIT_CORPORATE_BUSINESS_PROFILE;
                        break;
                    case PERSONAL:
                        profilesFlow = isAccountScreen ? ProfilesFlow.EDIT_PERSONAL_PROFILE : ProfilesFlow.EDIT_PERSONAL_PAYMENT_METHODS;
                        break;
                }

                // The account screen opens the profile editor with request code 24, and any other
                // screen opens the payment method chooser with request code 22, so the caller's
                // result handling must match these codes.
                Intent intent = (new Intent(activity, (isAccountScreen) ? EditProfileActivity.class : ChangePaymentMethodActivity.class));

                // The flow travels as its ordinal, so reordering the ProfilesFlow constants would
                // change what the receiving screen decodes with getType.
                intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA", profilesFlow.ordinal());
                intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA", profileItem.getPersonaInfo());
                intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA", (isAccountScreen) ? AccessFromScreenEnum.Account : AccessFromScreenEnum.Billing);
                activity.startActivityForResultWithAnimation(intent, (isAccountScreen) ? 24 : 22);
            }
        }
    }

    /**
     * Where profiles are supported, opens the payment method chooser for the personal persona
     * (when onlyPersonal) or for the active persona; otherwise it opens the card editor directly.
     * Both use request code 22.
     */
    public static void openPaymentMethodEditor(RiderActivity activity, AccessFromScreenEnum source, boolean onlyPersonal, final View sharedPaymentImage) {
        if (activity != null && !activity.isFinishing()) {
            if (canAddNewProfile()) {
                PersonaInfo personaInfo = (onlyPersonal) ? findPersonaByType(PersonaType.PERSONAL) : getActivePersona();
                Intent intent = (new Intent(activity, ChangePaymentMethodActivity.class));
                // Without a persona, or a persona with no type, the intent carries only the source
                // screen, with no flow or persona extras.
                if (personaInfo != null && personaInfo.getPersonaType() != null) {

                    ProfilesFlow profilesFlow = ProfilesFlow.EDIT_PERSONAL_PROFILE;
                    switch (personaInfo.getPersonaType()) {
                        case SELF_BUSINESS:
                            profilesFlow = ProfilesFlow.EDIT_SELF_BUSINESS_PAYMENT_METHODS;
                            break;
                        case CORPORATE_BUSINESS:
                            profilesFlow = ProfilesFlow.EDIT_CORPORATE_BUSINESS_PAYMENT_METHODS;
                            break;
                        case PERSONAL:
                            profilesFlow = ProfilesFlow.EDIT_PERSONAL_PAYMENT_METHODS;
                            break;
                    }

                    intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA", profilesFlow.ordinal());
                    intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA", personaInfo);
                }
                intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA", source);
                activity.startActivityForResultWithAnimation(intent, 22);
            } else {
                // Accounts that can neither add a persona nor have a business persona go straight
                // to editing a credit card.
                activity.startActivityForResultWithAnimation(EditCreditCardActivity.createIntent(activity), 22);
            }
        }
    }

    /**
     * Fills a profile/payment view from a persona: its localized type name, a type icon, and the
     * texts and icon for its default payment method. If that method is not found, only the name
     * and type icon are set.
     */
    private static void bindProfileView(Context context, BaseProfilePaymentView profileView, PersonaInfo personaInfo, boolean isSingleProfile, boolean isAccountPaymentView, boolean useDefaultPost) {
        if (profileView != null && personaInfo != null && context != null) {
            profileView.setProfileName(context.getResources().getString(personaInfo.getPersonaType().getTextId()));

            // Full profile payment views use the persona type's primary-states icon; any other
            // view, such as the toolbar view, uses the toolbar icon.
            if (profileView instanceof ProfilePaymentView) {
                profileView.setProfileIcon(personaInfo.getPersonaType().getPrimaryStatesIconId());
            } else {
                profileView.setProfileIcon(personaInfo.getPersonaType().getToolbarIconId());
            }

            // The display name is the method's own name or the localized name of its type, and
            // stays null when the persona's default method is not in the account list.
            PaymentMethodDetails paymentMethodDetails = findPaymentMethodById(personaInfo.getDefaultPaymentMethodId());
            String content = getPaymentMethodDisplayName(paymentMethodDetails);

            // Credit cards, generic-provider wallets and all other methods fill the view
            // differently; only the full profile payment view gets text, and other views get at
            // most an icon.
            if (paymentMethodDetails != null) {
                switch (paymentMethodDetails.getPaymentMethod()) {
                    case CREDIT_CARD:
                        if (paymentMethodDetails.getViewableCardDetails() != null) {
                            ViewableCardDetails viewableCardDetails = paymentMethodDetails.getViewableCardDetails();

                            if (profileView instanceof ProfilePaymentView) {
                                if (!TextUtils.isEmpty(viewableCardDetails.getLastFourDigits())) {
                                    // A single profile shows only the last four digits, for
                                    // example "4242"; with several profiles the profile_cc_star
                                    // string is put in front. The second argument joins the
                                    // display name to that same text.
                                    String text = (isSingleProfile ? "" : context.getResources().getString(R.string.profile_cc_star)) + viewableCardDetails.getLastFourDigits();
                                    ((ProfilePaymentView) profileView).setCreditCardInfoText(text, content + text);
                                }

                                // The card brand name is shown only when the card type is known;
                                // otherwise the brand line is hidden.
                                if (viewableCardDetails.getCreditCardType() != null) {
                                    ((ProfilePaymentView) profileView).setCreditCardNameText(context.getString(viewableCardDetails.getCreditCardType().getCardNameId()),
                                            content + context.getString(viewableCardDetails.getCreditCardType().getCardNameId()));
                                    ((ProfilePaymentView) profileView).setCreditCardNameVisible(true);
                                } else {
                                    ((ProfilePaymentView) profileView).setCreditCardNameVisible(false);
                                }

                                if (!TextUtils.isEmpty(viewableCardDetails.getCCName())) {
                                    ((ProfilePaymentView) profileView).setCorporateCCName(viewableCardDetails.getCCName());
                                }

                                ((ProfilePaymentView) profileView).setCorporateCCVisible(viewableCardDetails.isCorporateOnly());
                            }

                            // A corporate persona in the toolbar view never gets a payment method
                            // icon from here, and the same check recurs below.
                            if (!(profileView instanceof ToolbarProfilePaymentView && PersonaType.CORPORATE_BUSINESS.equals(personaInfo.getPersonaType()))) {
                                profileView.setPaymentMethodIcon(getPaymentMethodIconId(paymentMethodDetails, true, profileView instanceof ToolbarProfilePaymentView),
                                        ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getSmallIconUrl()));
                            }
                        }
                        break;
                    default:
                        // Wallets from the generic wallet provider are handled here and never
                        // reach the generic name-and-info binding further down.
                        if (paymentMethodDetails.getPaymentMethod() == PaymentMethodType.WALLET &&
                                paymentMethodDetails.getPaymentProviderType() == PaymentProviderType.GENERIC_WALLET) {
                            if (paymentMethodDetails.getViewableCardDetails() != null) {
                                ViewableCardDetails viewableCardDetails = paymentMethodDetails.getViewableCardDetails();

                                if (profileView instanceof ProfilePaymentView) {
                                    // Unlike the credit card case, a single profile shows the
                                    // display name, a space and the last four digits in one
                                    // string.
                                    if (!TextUtils.isEmpty(viewableCardDetails.getLastFourDigits())) {
                                        ((ProfilePaymentView) profileView).setCreditCardInfo(((isSingleProfile) ? content + " " : context.getResources().getString(R.string.profile_cc_star)) + viewableCardDetails.getLastFourDigits());
                                    }
                                    ((ProfilePaymentView) profileView).setCreditCardNameVisible(false);
                                    ((ProfilePaymentView) profileView).setCorporateCCVisible(viewableCardDetails.isCorporateOnly());
                                }

                                if (!(profileView instanceof ToolbarProfilePaymentView && PersonaType.CORPORATE_BUSINESS.equals(personaInfo.getPersonaType()))) {
                                    profileView.setPaymentMethodIcon(getPaymentMethodIconId(paymentMethodDetails, true, profileView instanceof ToolbarProfilePaymentView),
                                            ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getSmallIconUrl()));
                                }

                                // Returns so the generic binding after this block does not
                                // overwrite the wallet texts and icon.
                                return;
                            }

                            // A generic-provider wallet with no card details leaves the payment
                            // texts and icon untouched.
                            break;
                        }

                        // For any other method the display name becomes the card name line, the
                        // corporate marker is hidden, and the info line is empty for a single
                        // profile or repeats the display name when there are several.
                        if (profileView instanceof ProfilePaymentView) {
                            ((ProfilePaymentView) profileView).setCreditCardName(content);
                            ((ProfilePaymentView) profileView).setCreditCardNameVisible(true);
                            ((ProfilePaymentView) profileView).setCorporateCCVisible(false);
                            ((ProfilePaymentView) profileView).setCreditCardInfo((isSingleProfile) ? "" : getPaymentMethodDisplayName(paymentMethodDetails));
                        }
                        if (!(profileView instanceof ToolbarProfilePaymentView && PersonaType.CORPORATE_BUSINESS.equals(personaInfo.getPersonaType()))) {
                            profileView.setPaymentMethodIcon(getPaymentMethodIconId(paymentMethodDetails, true, profileView instanceof ToolbarProfilePaymentView),
                                    ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getSmallIconUrl()));
                        }
                }
            }
        }
    }

    /**
     * Sets the toolbar to a single-profile, card-editable and non-switchable layout, then fills
     * its icon and label from the current payment method view model rather than from the persona,
     * which is only checked for null.
     */
    private static void bindToolbarPaymentView(Context context, ToolbarProfilePaymentView toolbarPaymentView, PersonaInfo personaInfo) {
        if (toolbarPaymentView != null && personaInfo != null && context != null) {
            toolbarPaymentView.applySingleProfileLayout();
            toolbarPaymentView.setCardEditable(true);
            toolbarPaymentView.setProfilesSwitchable(false);

            // The view model is scoped to the hosting FragmentActivity; when the view is not
            // inside one, only the layout flags above are applied.
            FragmentActivity fragmentActivity = ContextExtensionsKt.findFragmentActivityFromView(toolbarPaymentView);

            if (fragmentActivity != null) {
                // Reads the current value once, so later changes to the selected payment method
                // are not reflected by this call.
                PaymentMethodUiModel paymentMethodUiModel = CurrentPaymentMethodViewModel.get(fragmentActivity).getCurrentPaymentMethod().getValue();

                // With no selected method the toolbar invites adding a card and shows the
                // localized "none" label.
                if (paymentMethodUiModel == null) {
                    toolbarPaymentView.showAddCardIcon();
                    toolbarPaymentView.setPaymentMethodLabel(context.getString(R.string.none));
                } else {
                    IconSource icon = paymentMethodUiModel.getTypeIcon();
                    // A drawable icon passes its resource id, a text icon passes its value as a
                    // string with resource 0, and a missing icon clears both.
                    if (icon == null) {
                        toolbarPaymentView.setPaymentMethodIcon(0, null);
                    } else if (icon instanceof IconSource.IconData) {
                        toolbarPaymentView.setPaymentMethodIcon(((IconSource.IconData) icon).getDrawableRes(), null);
                    } else if (icon instanceof IconSource.TextIcon) {
                        toolbarPaymentView.setPaymentMethodIcon(0, icon.getValue().toString());
                    }

                    // An empty shortened label leaves whatever label the view already had.
                    String shortLabel = PaymentLabelFormatter.toShortLabel(paymentMethodUiModel.getLabel());
                    if (!TextUtils.isEmpty(shortLabel)) {
                        toolbarPaymentView.setPaymentMethodLabel(shortLabel);
                    }
                }
            }
        }
    }

    /**
     * Gives the view a fixed tag when its text equals one of the three localized profile titles,
     * and clears the tag otherwise, so a reused view never keeps a tag from earlier text.
     */
    public static void tagProfileNameView(@NonNull TextView profileNameView) {
        String profileName = ObjectUtils.resolveOrNull(() -> profileNameView.getText().toString());
        if (!TextUtils.isEmpty(profileName)) {
            if (profileName.equals(profileNameView.getContext().getString(R.string.default_corporate_profile_name))) {
                profileNameView.setTag("profile_name_corporate");
            } else if (profileName.equals(profileNameView.getContext().getString(R.string.profile_business_title))) {
                profileNameView.setTag("profile_name_business");
            } else if (profileName.equals(profileNameView.getContext().getString(R.string.profile_personal_title))) {
                profileNameView.setTag("profile_name_personal");
            } else {
                profileNameView.setTag(null);
            }
        } else {
            profileNameView.setTag(null);
        }
    }

    /**
     * For example, one persona with three payment methods gives true, and one persona with one
     * method gives false.
     */
    public static boolean canSwitchProfileOrPaymentMethod() {
        return canSwitchPersonas() || getPaymentMethodCount() > 1;
    }

    /**
     * Needs loaded personas; it is true when the server allows another persona or when a business
     * persona already exists.
     */
    public static boolean canAddNewProfile() {
        GetAccountResponse response = getAccountResponse();

        if (response == null || response.getPersonas() == null) {
            return false;
        }

        // A business persona keeps this true even when no new persona may be added, so those
        // accounts still reach the profile-based screens.
        return response.getPersonas().canAddNewPersona() || hasBusinessPersona();
    }

    /**
     * Returns true only when it bound something. Accounts with a business persona get the full
     * active-profile binding with an editable card; otherwise only the toolbar view, on a billing
     * account, is bound to the active persona's current payment method.
     */
    public static boolean bindToolbarProfile(Context context, BaseProfilePaymentView profileView, boolean showName, boolean showContent) {
        if (hasBusinessPersona()) {
            return bindActiveProfile(context, profileView, showName, showContent, false, true);
        } else if (profileView instanceof ToolbarProfilePaymentView && ConfigManager.BillingFlags.hasBillingAccount()) {
            GetAccountResponse getAccountResponse = getAccountResponse();
            if (getAccountResponse != null) {
                Personas personas = getAccountResponse.getPersonas();
                if (personas != null && personas.getPersonas() != null && !personas.getPersonas().isEmpty()) {
                    logger.debug("RIDER_PROFILE, list of profiles: " + personas.getPersonas().size());
                    PersonaInfo activePersonaInfo = getActivePersona();
                    if (activePersonaInfo != null) {
                        bindToolbarPaymentView(context, (ToolbarProfilePaymentView) profileView, activePersonaInfo);
                        return true;
                    } else {
                        logger.debug("RIDER_PROFILE, active persona is NULL");
                    }
                }
            }
        }

        return false;
    }

    public static boolean bindActiveProfile(Context context, BaseProfilePaymentView profileView, boolean showName, boolean showContent, boolean forceSelfBusiness, boolean editable) {
        // Binds nothing when the view is missing or when there is neither a persona or payment
        // choice to make nor a request to show content.
        if (profileView == null || !(canSwitchProfileOrPaymentMethod() || showContent)) {
            return false;
        }

        GetAccountResponse getAccountResponse = getAccountResponse();
        if (getAccountResponse != null) {
            Personas personas = getAccountResponse.getPersonas();
            if (personas != null && personas.getPersonas() != null && !personas.getPersonas().isEmpty()) {
                logger.debug("RIDER_PROFILE, list of profiles: " + personas.getPersonas().size());
                // With forceSelfBusiness the PERSONAL persona is bound instead of the active one.
                PersonaInfo activePersonaInfo = (forceSelfBusiness) ? findPersonaByType(PersonaType.PERSONAL) : getActivePersona();
                if (activePersonaInfo != null) {

                    PaymentMethodDetails paymentMethodDetails = findPaymentMethodById(activePersonaInfo.getDefaultPaymentMethodId());
                    // One persona, or an empty list, counts as the single-profile layout; for
                    // example, two personas give false, so setContentVisible below hides the
                    // content.
                    boolean isSingleProfileLayout = personas.getPersonas().size() <= 1;
                    // The arguments are passed in order, so showName fills the
                    // isAccountPaymentView slot and forceSelfBusiness fills the useDefaultPost
                    // slot of bindProfileView.
                    bindProfileView(context, profileView, activePersonaInfo, isSingleProfileLayout, showName, forceSelfBusiness);

                    // A personal persona's card is always editable, whatever the editable flag
                    // says.
                    profileView.setCardEditable(editable || activePersonaInfo.getPersonaType().equals(PersonaType.PERSONAL));

                    // Runs after bindProfileView, so this icon replaces the one set there, again
                    // skipping a corporate persona in the toolbar.
                    if (!(profileView instanceof ToolbarProfilePaymentView && PersonaType.CORPORATE_BUSINESS.equals(activePersonaInfo.getPersonaType()))) {
                        profileView.setPaymentMethodIcon(getPaymentMethodIconId(paymentMethodDetails, editable || activePersonaInfo.getPersonaType().equals(PersonaType.PERSONAL), profileView instanceof ToolbarProfilePaymentView),
                                ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getSmallIconUrl()));
                    }
                    profileView.setContentVisible(isSingleProfileLayout);
                    // The toolbar view always ends in the multi-profile layout here, even when the
                    // content was shown for a single profile.
                    if (profileView instanceof ToolbarProfilePaymentView) {
                        ((ToolbarProfilePaymentView) profileView).applyMultiProfileLayout();
                    }

                    return true;
                } else {
                    logger.debug("RIDER_PROFILE, active persona is NULL");
                }
            }
        }

        return false;
    }

    /**
     * Shows nothing unless AnnouncementHandler reports content and the activity is still alive.
     * The default Yes/No button texts come from the shared infra strings.
     */
    public static void showAnnouncementDialog(Activity activity, Announcement announcement, final ActionCallback2 okAction) {
        if (AnnouncementHandler.hasContent(announcement) && activity != null && !activity.isFinishing()) {
            String title = announcement.getTitle();
            String message = announcement.getBody();

            String yesButtonText = activity.getString(via.rider.infra.R.string.yes);
            String noButtonText = activity.getString(via.rider.infra.R.string.no);

            // Only the first server-defined button is used; its label replaces the Yes text, and
            // the No button is dropped so the dialog has a single action.
            if (announcement.getButtons() != null && announcement.getButtons().size() > 0) {
                AnnouncementButton button = announcement.getButtons().get(0);

                yesButtonText = button.getLabel();

                //Null No button
                noButtonText = null;
            }

            // The dialog takes the No text before the Yes text. Confirm runs okAction when one is
            // given, and dismiss does nothing.
            final AnnouncementDialog dialog = new AnnouncementDialog(activity, title, message, noButtonText, yesButtonText,
                    new AnnouncementDialog.Listener() {
                        @Override
                        public void onConfirm() {
                            if (okAction != null) {
                                okAction.invoke();
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });

            // Back press and outside taps cannot close it, so the rider must press a button.
            dialog.setCancelable(false);

            // Checks the activity again just before showing, since showing a dialog on a finishing
            // activity can fail.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Takes the credentials, city id and client details from the activity; the city id fills the
     * requestingPersona parameter.
     */
    public static void updateRiderProfile(RiderActivity activity, RiderProfile riderProfile, ProfileRequestListener requestListener) {
        sendProfileUpdateRequest(activity.getCredentials(), activity.getCityId(), activity.getClientDetails(), riderProfile, requestListener);
    }

    public static void sendProfileUpdateRequest(WhoAmI whoAmI,
                                                Long requestingPersona,
                                                ClientDetails clientDetails,
                                                RiderProfile riderProfile,
                                                final ProfileRequestListener profileRequestListener) {
        // The listener's onSuccess and onError receive the request's outcome; the listener must be
        // non-null, because it is used for both callbacks.
        UpdateProfileRequest request = new UpdateProfileRequest(whoAmI,
                requestingPersona,
                riderProfile,
                clientDetails,
                profileRequestListener::onSuccess,
                err -> profileRequestListener.onError(err));
        request.send();
    }

    /**
     * Needs both persona support and at least two personas; when no personas are loaded,
     * getPersonaCount reports 1, so this gives false.
     */
    public static boolean canSwitchPersonas() {
        return canAddNewProfile() && getPersonaCount() > 1;
    }

    @Nullable
    public static PersonaInfo getActivePersona() {
        // Fetched before the lookup so each failure reason below can be logged.
        ExceptionHandlerWrapper handler = ViaRiderApplication.getInstance2().getExceptionHandler();
        GetAccountResponse getAccountResponse = getAccountResponse();

        if (getAccountResponse != null &&
                getAccountResponse.getPersonas() != null &&
                getAccountResponse.getPersonas().getPersonas() != null) {
            Long activePersonaId = getAccountResponse.getPersonas().getActivePersonaId();
            for (PersonaInfo personaInfo : getAccountResponse.getPersonas().getPersonas()) {
                // A null active persona id matches nothing, so the loop ends and the not-found
                // message is logged.
                if (personaInfo.getPersonaId().equals(activePersonaId)) {
                    return personaInfo;
                }
            }

            // Each failure is logged at level 1 with the first missing piece, and the method then
            // returns null.
            handler.logMessage(1, "Profile Utils", "getActivePersona() active persona not found");
        } else if (getAccountResponse == null) {
            handler.logMessage(1, "Profile Utils", "getActivePersona() GetAccountResponse is null");
        } else if (getAccountResponse.getPersonas() == null) {
            handler.logMessage(1, "Profile Utils", "getActivePersona() response.getPersonas() == null");
        } else if (getAccountResponse.getPersonas().getPersonas() == null) {
            handler.logMessage(1, "Profile Utils", "getActivePersona() response.getPersonas().getPersonas() == null");
        }

        return null;
    }

    /**
     * Falls back to 1, not 0, when no persona list is loaded, so callers treat the rider as having
     * a single persona.
     */
    public static int getPersonaCount() {
        GetAccountResponse getAccountResponse = getAccountResponse();

        if (getAccountResponse != null &&
                getAccountResponse.getPersonas() != null &&
                getAccountResponse.getPersonas().getPersonas() != null) {
            return getAccountResponse.getPersonas().getPersonas().size();
        }

        return 1;
    }

    /**
     * Picks a drawable by checking, in order, the generic flag, the method type, the card flags,
     * the card's acquisition source and the card brand; a null method gives the small add-card
     * icon.
     */
    public static int getPaymentMethodIconId(PaymentMethodDetails paymentMethodDetails, boolean getLargeIcon, boolean isToolbar) {
        if (paymentMethodDetails != null) {
            // Checked before the type switch, so a generic method gets the generic card icon
            // whatever its type.
            if (paymentMethodDetails.isGenericPaymentMethod()) {
                return R.drawable.ic_card_generic_payment_dark;
            }

            // Each listed non-card type takes its dark icon from PaymentMethodResources by type
            // and provider; other types, such as credit cards, continue to the card checks.
            switch (paymentMethodDetails.getPaymentMethod()) {
                case GOOGLE_PAY:
                case PAYPAL:
                case CASH:
                case OPAL_PAY:
                case VOUCHER:
                case APPLE_PAY:
                case WALLET:
                case GENERIC_PAYMENT_METHOD:
                case SEPA:
                case NRCC:
                    return PaymentMethodResources.getDarkPaymentIcon(paymentMethodDetails.getPaymentMethod(), paymentMethodDetails.getPaymentProviderType());
            }

            if (paymentMethodDetails.getViewableCardDetails() != null) {
                ViewableCardDetails viewableCardDetails = paymentMethodDetails.getViewableCardDetails();

                // Corporate-only outranks commuter benefit, which outranks acquisition source. For
                // example, a corporate-only card added through Google Pay still gets the corporate
                // icon.
                if (viewableCardDetails.isCorporateOnly()) {
                    return R.drawable.ic_card_corporate_dark;
                }

                if (viewableCardDetails.isCommuterBenefit()) {
                    return R.drawable.ic_card_cb_dark;
                }

                // A non-empty source other than Google Pay or Apple Pay, compared
                // case-insensitively, gives the small add-card icon rather than a brand icon.
                if (!TextUtils.isEmpty(viewableCardDetails.getAcquisitionSource())) {
                    String acquisitionSource = viewableCardDetails.getAcquisitionSource();

                    if ("GOOGLE_PAY".equalsIgnoreCase(acquisitionSource)) {
                        return R.drawable.ic_google_pay_24;
                    } else if ("APPLE_PAY".equalsIgnoreCase(acquisitionSource)) {
                        return R.drawable.ic_apple_pay_24;
                    }

                    return R.drawable.ic_add_card_small;
                }

                if (viewableCardDetails.getCreditCardType() != null) {
                    return PaymentMethodResources.getCreditCardDarkIcon(viewableCardDetails.getCreditCardType());
                }

                // A card with no special flag, source or known brand gets the default dark card
                // icon.
                return R.drawable.ic_card_default_dark;
            }
        }

        // Also used when a non-card method has no card details.
        return R.drawable.ic_add_card_small;
    }

    /**
     * Gives 0 when no account or payment list is loaded.
     */
    public static int getPaymentMethodCount() {
        GetAccountResponse getAccountResponse = getAccountResponse();

        if (getAccountResponse != null &&
                getAccountResponse.getRiderAccount() != null &&
                getAccountResponse.getRiderAccount().getPaymentMethodDetails() != null) {
            return getAccountResponse.getRiderAccount().getPaymentMethodDetails().size();
        }

        return 0;
    }

    /**
     * Returns null when no account response is loaded, and otherwise the first payment method
     * flagged default.
     */
    public static PaymentMethodDetails getDefaultPaymentMethod() {
        GetAccountResponse getAccountResponse = getAccountResponse();
        if (getAccountResponse != null) {
            return findDefaultPaymentMethod(getAccountResponse.getRiderAccount());
        }

        return null;
    }

    /**
     * Returns the first method flagged default; a null account, an empty list or a list with no
     * flagged method gives null.
     */
    @Nullable
    public static PaymentMethodDetails findDefaultPaymentMethod(RiderAccount riderAccount) {
        if (riderAccount != null &&
                riderAccount.getPaymentMethodDetails() != null &&
                !riderAccount.getPaymentMethodDetails().isEmpty()) {

            for (PaymentMethodDetails paymentMethod : riderAccount.getPaymentMethodDetails()) {
                if (paymentMethod.isDefault()) {
                    return paymentMethod;
                }
            }
        }

        return null;
    }

    /**
     * Returns the persona's default payment method id, or -1 when the persona is missing, has no
     * default or no personas are loaded; the persona id must be non-null.
     */
    public static long getDefaultPaymentMethodIdForPersona(Long personaId) {
        GetAccountResponse getAccountResponse = getAccountResponse();

        if (getAccountResponse != null &&
                getAccountResponse.getPersonas() != null &&
                getAccountResponse.getPersonas().getPersonas() != null) {
            for (PersonaInfo personaInfo : getAccountResponse.getPersonas().getPersonas()) {
                if (personaId.equals(personaInfo.getPersonaId()) && personaInfo.getDefaultPaymentMethodId() != null) {
                    return personaInfo.getDefaultPaymentMethodId();
                }
            }
        }

        return -1;
    }

    /**
     * Every query in this class goes through here, so they all read the same live object held by
     * AccountManager rather than a copy.
     */
    private static GetAccountResponse getAccountResponse() {
        return AccountManager.get().getData().getAccountResponse();
    }

    /**
     * Cycles through the personas in list order: the one after the active persona, or the first
     * when the active one is last or not found. For example, with [A, B, C] and C active, A is
     * returned. With fewer than two personas, or none loaded, it returns null.
     */
    public static PersonaInfo getNextPersona() {
        GetAccountResponse getAccountResponse = getAccountResponse();

        if (getAccountResponse != null &&
                getAccountResponse.getPersonas() != null &&
                getAccountResponse.getPersonas().getPersonas() != null) {
            if (getAccountResponse.getPersonas().getPersonas().size() > 1) {
                Long activePersonaId = getAccountResponse.getPersonas().getActivePersonaId();
                boolean nextOne = false;
                for (PersonaInfo personaInfo : getAccountResponse.getPersonas().getPersonas()) {
                    if (nextOne) {
                        // We found the next one
                        return personaInfo;
                    } else if (personaInfo.getPersonaId().equals(activePersonaId)) {
                        // Next persona info will be the next one
                        nextOne = true;
                    }
                }

                // If we didnt find it, return first one
                return getAccountResponse.getPersonas().getPersonas().get(0);
            }
        }

        return null;
    }

    /**
     * Returns the first payment method whose id equals the given id; a null id matches no method
     * that has an id, so the result is null.
     */
    public static PaymentMethodDetails findPaymentMethodById(Long paymentMethodId) {
        GetAccountResponse response = getAccountResponse();

        if (response != null &&
                response.getRiderAccount() != null &&
                response.getRiderAccount().getPaymentMethodDetails() != null) {
            for (PaymentMethodDetails paymentMethodDetails : response.getRiderAccount().getPaymentMethodDetails()) {
                if (paymentMethodDetails.getId().equals(paymentMethodId)) {
                    return paymentMethodDetails;
                }
            }
        }

        return null;
    }


    /**
     * Prefers the method's own non-empty name and falls back to the localized name of its type,
     * for example the generic label for a cash method with no name.
     */
    public static String getPaymentMethodDisplayName(PaymentMethodDetails paymentMethodDetails) {
        if (paymentMethodDetails == null) return null;

        String content = paymentMethodDetails.getName();
        if (!TextUtils.isEmpty(content)) {
            return content;
        }

        return ViaRiderApplication.getInstance2().getLocalizedResources().getString(paymentMethodDetails.getPaymentMethod().getPaymentMethodName());
    }

    /**
     * Same fallback as getPaymentMethodDisplayName but for PaymentMethodInfo, which must be
     * non-null.
     */
    public static String getPaymentMethodInfoName(PaymentMethodInfo paymentMethodInfo) {
        if (TextUtils.isEmpty(paymentMethodInfo.getName())) {
            return ViaRiderApplication.getInstance2().getLocalizedResources().getString(paymentMethodInfo.getPaymentMethodType().getPaymentMethodName());
        }
        return paymentMethodInfo.getName();
    }

    /**
     * Uses the name of the first payment method of this type that has a non-empty name, and
     * otherwise the localized generic name of the type.
     */
    public static String getPaymentMethodNameForType(PaymentMethodType paymentMethodType) {
        GetAccountResponse response = getAccountResponse();
        if (response != null && response.getRiderAccount() != null && response.getRiderAccount().getPaymentMethodDetails() != null) {
            for (PaymentMethodDetails paymentMethodDetails : response.getRiderAccount().getPaymentMethodDetails()) {
                if (paymentMethodType.equals(paymentMethodDetails.getPaymentMethod()) && !TextUtils.isEmpty(paymentMethodDetails.getName())) {
                    return paymentMethodDetails.getName();
                }
            }
        }

        return ViaRiderApplication.getInstance2().getLocalizedResources().getString(paymentMethodType.getPaymentMethodName());
    }

    /**
     * Returns the first persona whose type equals the given one; the personas' types must be
     * non-null for the comparison.
     */
    public static PersonaInfo findPersonaByType(PersonaType personaType) {
        GetAccountResponse response = getAccountResponse();
        if (response != null && response.getPersonas() != null &&
                response.getPersonas().getPersonas() != null) {
            for (PersonaInfo personaInfo : response.getPersonas().getPersonas()) {
                if (personaInfo.getPersonaType().equals(personaType)) {
                    return personaInfo;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first persona with this id; personas without an id cannot be compared, and a
     * null id matches none that have one.
     */
    public static PersonaInfo findPersonaById(Long personaId) {
        GetAccountResponse response = getAccountResponse();
        if (response != null && response.getPersonas() != null &&
                response.getPersonas().getPersonas() != null) {
            for (PersonaInfo personaInfo : response.getPersonas().getPersonas()) {
                if (personaInfo.getPersonaId().equals(personaId)) {
                    return personaInfo;
                }
            }
        }

        return null;

    }

    /**
     * Null when there is no active persona or its default payment method is not in the account
     * list.
     */
    @Nullable
    public static PaymentMethodDetails getActivePaymentMethod() {
        return getPersonaPaymentMethod(getActivePersona());
    }

    public static PaymentMethodDetails getPersonaPaymentMethod(PersonaInfo personaInfo) {
        if (personaInfo != null) {
            return findPaymentMethodById(personaInfo.getDefaultPaymentMethodId());
        }

        return null;
    }

    /**
     * Builds at most two items, personal first and then business, from the loaded personas; with
     * no account response the list is empty.
     */
    public static ArrayList<ProfileItem> getProfileItems(boolean onlyConfigured) {
        final GetAccountResponse response = getAccountResponse();

        ArrayList<ProfileItem> list = new ArrayList<>();

        if (response != null) {
            //We always add a personal persona, so we allocate empty values.
            ProfileItem personalPersonaItem = new ProfileItem(null, new PersonaInfo(null, null, null, PersonaType.PERSONAL, null, null));
            // The business slot starts as an empty SELF_BUSINESS placeholder and is replaced by a
            // self-business or corporate persona if one exists.
            ProfileItem corporatePersonaItem = new ProfileItem(null, new PersonaInfo(null, null, null, PersonaType.SELF_BUSINESS, null, null));

            if (response.getPersonas() != null && response.getPersonas().getPersonas() != null) {
                // If several personas share a slot, the last one in the list wins, and persona
                // types other than the three known ones are skipped.
                for (PersonaInfo personaInfo : response.getPersonas().getPersonas()) {
                    PaymentMethodDetails paymentMethodDetails = getPersonaPaymentMethod(personaInfo);

                    if (personaInfo.getPersonaType() == PersonaType.PERSONAL) {
                        personalPersonaItem = new ProfileItem(paymentMethodDetails, personaInfo);
                    } else if (personaInfo.getPersonaType() == PersonaType.SELF_BUSINESS || personaInfo.getPersonaType() == PersonaType.CORPORATE_BUSINESS) {
                        corporatePersonaItem = new ProfileItem(paymentMethodDetails, personaInfo);
                    }
                }
            }

            //if there is no payment method defined for this personal persona, we take the data from the rider account
            if (personalPersonaItem.getPaymentMethodDetails() == null && response.getRiderAccount() != null) {
                String contactEmail = null;

                if (onlyConfigured &&
                        response.getRiderAccount().getRiderProfile() != null &&
                        response.getRiderAccount().getRiderProfile().getContact() != null) {
                    contactEmail = response.getRiderAccount().getRiderProfile().getContact().getEmail();
                }

                // Keeps the personal persona id, but the payment method id is always null here
                // because this branch runs only without payment details. The contact email goes
                // into the persona only when onlyConfigured is set.
                personalPersonaItem = new ProfileItem(personalPersonaItem.getPaymentMethodDetails(), new PersonaInfo(personalPersonaItem.getPersonaInfo().getPersonaId(), contactEmail,
                        (personalPersonaItem.getPaymentMethodDetails() != null) ? personalPersonaItem.getPaymentMethodDetails().getId() : null, PersonaType.PERSONAL, null, null));
            }

            // With onlyConfigured, the personal persona is listed only when the business persona has a payment method
            if (!onlyConfigured || corporatePersonaItem.getPaymentMethodDetails() != null) {
                list.add(personalPersonaItem);
            }

            // The business slot is listed only when the account can add a persona or already has a
            // business one. For example, with onlyConfigured false and no business support, the
            // list holds only the personal item.
            if (canAddNewProfile()) {
                list.add(corporatePersonaItem);
            }
        }

        return list;
    }

    /**
     * True when any loaded persona is self-business or corporate-business.
     */
    public static boolean hasBusinessPersona() {
        GetAccountResponse response = getAccountResponse();

        if (response != null && response.getPersonas() != null && response.getPersonas().getPersonas() != null) {
            for (PersonaInfo personaInfo : response.getPersonas().getPersonas()) {
                if (personaInfo.getPersonaType() == PersonaType.CORPORATE_BUSINESS ||
                        personaInfo.getPersonaType() == PersonaType.SELF_BUSINESS) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only when both ids are known and differ. For example, 7 against an active persona 9
     * gives true, while a null id or no active persona gives false.
     */
    public static boolean isOtherPersona(@Nullable final Long otherPersonaId) {
        PersonaInfo activePersona = ProfileUtils.getActivePersona();
        Long activePersonaId = (activePersona != null) ? activePersona.getPersonaId() : null;
        return otherPersonaId != null && activePersonaId != null && !otherPersonaId.equals(activePersonaId);
    }

    /**
     * The ordinal of each constant is sent in intents and decoded with getType, so the constant
     * order is part of that contract.
     */
    public enum ProfilesFlow implements Serializable {
        NEW_SELF_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS, R.string.edit_cards_select_card),
        NEW_CORPORATE_BUSINESS_PROFILE(PersonaType.CORPORATE_BUSINESS, R.string.edit_cards_select_card),
        EDIT_PERSONAL_PROFILE(PersonaType.PERSONAL, R.string.edit_cards_select_card),
        EDIT_SELF_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS, R.string.edit_cards_select_card),
        EDIT_CORPORATE_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS, R.string.edit_cards_select_card),
        EDIT_PERSONAL_PAYMENT_METHODS(PersonaType.PERSONAL, R.string.edit_cards_select_card),
        EDIT_SELF_BUSINESS_PAYMENT_METHODS(PersonaType.SELF_BUSINESS, R.string.edit_cards_select_card),
        EDIT_CORPORATE_BUSINESS_PAYMENT_METHODS(PersonaType.SELF_BUSINESS, R.string.edit_cards_select_card);

        private PersonaType personaType;
        private int paymentDescriptionId;

        ProfilesFlow(PersonaType personaType, int paymentDescriptionId) {
            this.personaType = personaType;
            this.paymentDescriptionId = paymentDescriptionId;
        }

        /**
         * The id must not be negative; ids at or past the number of constants give null instead of
         * a constant.
         */
        public static ProfilesFlow getType(int typeId) {
            if (typeId < ProfilesFlow.values().length) {
                return ProfilesFlow.values()[typeId];
            } else {
                return null;
            }
        }

        /**
         * Every constant currently carries the same select-card text resource.
         */
        public int getDescriptionId() {
            return paymentDescriptionId;
        }

        /**
         * Returns the persona type given to the constant when it was declared.
         */
        public PersonaType getPersonalType() {
            return personaType;
        }
    }
}
