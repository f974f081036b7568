package via.rider;

import android.content.res.Resources;

import dagger.internal.i;

import via.rider.common.PersonNameFormatted;
import via.rider.repository.LocalRiderConfigurationRepository;

public final class RiderCommonFactory implements dagger.internal.e<PersonNameFormatted> {
    /**
     * The name says rider common, yet it calls provideResourceProvider and returns
     * PersonNameFormatted.
     */
    public static PersonNameFormatted provideRiderCommon(AppModule instance, Resources resources, LocalRiderConfigurationRepository riderConfigurationRepository) {
        return i.d(instance.provideResourceProvider(resources, riderConfigurationRepository));
    }
}
