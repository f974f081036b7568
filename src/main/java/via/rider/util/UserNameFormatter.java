/*
 * Builds a display name from a PersonName using the profile_user_name string, with the
 * configuration able to put the last name first.
 */
package via.rider.util;

import android.content.Context;

import hinwech.neumunster.R;

import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.configurations.AppConfigurationMap;
import via.rider.repository.LocalRiderConfigurationRepository;

public class UserNameFormatter {

    public static String formatUserName(Context context, LocalRiderConfigurationRepository configurationRepository, PersonName personName) {
        AppConfigurationMap appConfigurationMap = configurationRepository.getAppConfigurationMap();
        // A missing configuration map keeps the first-name-then-last-name order.
        if (appConfigurationMap != null && appConfigurationMap.shouldSwapFirstLastNames()) {
            return context.getString(R.string.profile_user_name, personName.getLastName(), personName.getFirstName());
        } else {
            return context.getString(R.string.profile_user_name, personName.getFirstName(), personName.getLastName());
        }
    }
}
