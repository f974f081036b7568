/*
 * Supplies rows for a country picker list, where each Country is either a selectable country or a
 * one-letter section heading. getView inflates or reuses a row and switches between the heading
 * layout and the name, phone code and flag layout depending on the name's length. isEnabled
 * applies the same length rule, so headings cannot be selected. getPositionOf maps a country back
 * to its row by ISO code.
 */
package via.rider.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import hinwech.neumunster.R;

import java.util.List;

import via.rider.components.CustomTextView;
import via.rider.configurations.Country;
import via.rider.infra.utils.AccessibilityUtils;

public class CountryAdapter extends ArrayAdapter<Country> {

    private List<Country> countries;
    private Activity activity;
    private boolean hidePhoneCode = false;

    /**
     * hideCode fixes for the adapter's lifetime whether phone codes are shown.
     */
    public CountryAdapter(Activity activity, List<Country> countries, boolean hideCode) {
        super(activity, R.layout.country_element);
        this.activity = activity;
        this.countries = countries;
        this.hidePhoneCode = hideCode;
    }

    public List<Country> getCountries() {
        return countries;
    }

    @Override
    @Nullable
    public Country getItem(int pos) {
        return countries == null ? null : countries.get(pos);
    }

    /**
     * Matches by ISO code ignoring case; when nothing matches it returns 0, the same result as a
     * match on the first row.
     */
    public int getPositionOf(Country country) {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getIso().equalsIgnoreCase(country.getIso())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return countries == null ? 0 : countries.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View countryElement, ViewGroup holder) {
        CountryViewHolder viewHolder = null;

        // Inflates a new row and stores its view lookups in the tag; a reused row takes the stored
        // holder instead of searching again.
        if (countryElement == null) {
            countryElement = activity.getLayoutInflater().inflate(R.layout.country_element, null);
            viewHolder = new CountryViewHolder();
            viewHolder.infoContainer = (LinearLayout) countryElement.findViewById(R.id.country_info_container);
            viewHolder.nameView = (CustomTextView) countryElement.findViewById(R.id.countries_name);
            viewHolder.phoneCodeView = (CustomTextView) countryElement.findViewById(R.id.countries_phone_code);
            viewHolder.flagView = (ImageView) countryElement.findViewById(R.id.countries_flag);
            viewHolder.delimiterContainer = (LinearLayout) countryElement.findViewById(R.id.country_delimiter_container);
            viewHolder.delimiterLetterView = (CustomTextView) countryElement.findViewById(R.id.countries_delimiter_letter);

            countryElement.setTag(viewHolder);
        } else {
            viewHolder = (CountryViewHolder) countryElement.getTag();
        }

        // Positions beyond the list leave the row as it was, apart from the accessibility change
        // below.
        if (position < countries.size()) {
            Country countryItem = countries.get(position);

            // A one-character name marks a letter heading, e.g. "A", which hides the country
            // details and shows only the letter.
            if (countryItem != null && countryItem.getName().length() == 1) {
                viewHolder.delimiterContainer.setVisibility(View.VISIBLE);
                viewHolder.infoContainer.setVisibility(View.GONE);
                viewHolder.delimiterLetterView.setText(countryItem.getName());
                // Makes the heading letter focusable and announced as a heading by screen readers.
                ViewCompat.setAccessibilityDelegate(viewHolder.delimiterLetterView, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setFocusable(true);
                        info.setHeading(true);
                    }
                });
            } else if (countryItem != null) {
                viewHolder.delimiterContainer.setVisibility(View.GONE);
                viewHolder.infoContainer.setVisibility(View.VISIBLE);
                viewHolder.nameView.setText(countryItem.getName());
                // With hidden codes the code view is set gone and is never made visible again,
                // which holds because the flag cannot change after construction.
                if (!hidePhoneCode) {
                    viewHolder.phoneCodeView.setText(countryItem.getPhoneCode());
                } else {
                    viewHolder.phoneCodeView.setVisibility(View.GONE);
                }

                viewHolder.flagView.setImageResource(countryItem.getFlagResId());
            }
        }

        // Every row, heading or not, is presented to TalkBack with a button class name.
        AccessibilityUtils.changeTalkBackViewClassNameToButton(countryElement);

        return countryElement;
    }

    /**
     * Disables headings and empty or null entries, so only names longer than one character can be
     * picked.
     */
    @Override
    public boolean isEnabled(int position) {
        Country country = getItem(position);
        return country != null && !TextUtils.isEmpty(country.getName()) && country.getName().length() > 1;
    }

    private static class CountryViewHolder {
        LinearLayout infoContainer;
        CustomTextView nameView;
        CustomTextView phoneCodeView;
        ImageView flagView;
        LinearLayout delimiterContainer;
        CustomTextView delimiterLetterView;
    }
}
