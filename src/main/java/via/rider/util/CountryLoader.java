/*
 * Builds a sorted list of countries from a bundled JSON resource whose keys map to a dialing code
 * and a name. loadCountries reads the raw resource as one JSON object and passes it to
 * parseCountries, which turns each key into a Country through parseCountry and then sorts the
 * list. Each name is localized to the device's first configured locale, and each flag is looked up
 * as a mipmap named after the key.
 */
package via.rider.util;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import hinwech.neumunster.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import via.rider.configurations.Country;

public final class CountryLoader {
    public static List<Country> loadCountries(Context context) {
        InputStream inputStream = RawResourceReader.openRawResource(context, R.raw.countries_dialing_code);
        try {
            return parseCountries(context, new JSONObject(RawResourceReader.readAsString(inputStream)));
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed document yields null rather than an empty list, so callers must check
            // for null.
            return null;
        }
    }

    private static Country parseCountry(Context context, JSONObject obj, String key) throws JSONException {
        JSONObject countryConfig = obj.getJSONObject(key);
        String countryCode = countryConfig.getString("code");
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        // The key is used as a region code for the display-name lookup; when the platform has no
        // name for it, the JSON "name" field is used instead.
        Locale countryLocale = new Locale("", key);
        String displayedName = countryLocale.getDisplayCountry(locale);
        String countryName = displayedName.isEmpty() ? countryConfig.getString("name") : displayedName;

        return new Country(
                countryName,
                key,
                countryCode,
                getFlagResourceId(context, key + "_flag")
        );
    }

    private static int getFlagResourceId(Context context, String countryId) {
        // getIdentifier returns 0 when no mipmap with this name exists.
        return context.getResources().getIdentifier(
                countryId.toLowerCase(Locale.ENGLISH),
                "mipmap",
                context.getPackageName()
        );
    }

    private static List<Country> parseCountries(Context context, JSONObject obj) {
        List<Country> countries = new ArrayList<>();
        Iterator<String> keysIterator = obj.keys();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            try {
                countries.add(parseCountry(context, obj, key));
            } catch (JSONException e) {
                // An entry that is not an object or lacks "code" is skipped, and the other
                // countries still load.
                e.printStackTrace();
            }
        }
        Collections.sort(countries);
        return countries;
    }
}
