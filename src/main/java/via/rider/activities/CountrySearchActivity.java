/*
 * Lets the rider pick a country from a list loaded by CountryLoader and returns it as the activity
 * result. Every list change goes through showCountries. It inserts a one-letter header row before
 * each run of names with a new first letter, records in sectionPositions where each run starts,
 * installs a fresh CountryAdapter and rebuilds the side index. The search box refilters on each
 * edit, matching by name prefix or by phone-code digits. Touching the side index maps the touch
 * height to a section, shows that section's letter in a bubble and scrolls the list to it. Tapping
 * a country row ends the activity with RESULT_OK.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import hinwech.neumunster.R;
import via.rider.adapters.CountryAdapter;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.TextWatcherAdapter;
import via.rider.configurations.Country;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.CountryLoader;

public class CountrySearchActivity extends ToolbarActivity implements View.OnClickListener {

    private ListView countriesList;
    protected CustomTextView selectedIndexView;
    private LinearLayout sideIndexLayout;
    protected GestureDetector gestureDetector;
    protected int sideIndexHeight;
    /**
     * Static, so all instances of this activity share the last touch point on the side index;
     * updateSelectedSection reads only the Y value.
     */
    protected static float lastTouchX;
    protected static float lastTouchY;
    /**
     * Number of letter runs found by buildSections; updateSelectedSection divides the index height
     * by it to find which section a touch falls in.
     */
    private int sectionCount;
    /**
     * Row count of the current adapter list, headers included; updateSelectedSection never scrolls
     * past it.
     */
    protected int filteredCount = 0;
    /**
     * For each header, the index of its first country in the list without headers; adding the
     * section number gives the header's row in the adapter.
     */
    protected List<Integer> sectionPositions = new ArrayList<Integer>();
    private List<String> sectionLabels = new ArrayList<String>();
    private LinearLayout searchViewLayout;
    private CustomEditText searchEditText;
    private List<Country> allCountries;
    private CountryAdapter countryAdapter;
    private View rootView;
    private boolean shouldHidePhone = false;


    @Override
    public void applyWindowInsets(Insets insets) {
        toolbar.setPadding(0, insets.top, 0, 0);
        rootView.setPadding(0, 0, 0, insets.bottom);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.country_search_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getHomeDescriptionRes() {

        // True when opened from the forgot-password flow; TalkBack then announces the back button
        // as returning there.
        if (getIntent() != null && getIntent().getBooleanExtra("via.rider.activities.CountrySearchActivity.EXTRA_START_FROM_FORGOT_PWD", false)) {

            return R.string.talkback_back_to_forgot_pwd;
        }

        return super.getHomeDescriptionRes();
    }

    private void setToolbarTitle(){
         ((CustomTextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.countries_title));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setToolbarTitle();
	    setToolbarButtonFocusable(false);

        rootView = findViewById(R.id.activityRootView);

        countriesList = (ListView) findViewById(R.id.countries_list);
        selectedIndexView = (CustomTextView) findViewById(R.id.selectedIndex);
        searchViewLayout = (LinearLayout) findViewById(R.id.countries_search_view);

        allCountries = CountryLoader.loadCountries(this);

        // Must be read before showCountries, which passes it into the new CountryAdapter.
        shouldHidePhone =  getIntent().getBooleanExtra("should.hide.phone", false);

        showCountries(allCountries);

        sideIndexLayout = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndexLayout.setOnClickListener(this);
        // Before the first layout pass this is normally 0; buildSideIndex reads the height again
        // and falls back to the display height.
        sideIndexHeight = sideIndexLayout.getHeight();

        gestureDetector = new GestureDetector(this, new ScrollGestureListener());

        searchEditText = (CustomEditText) findViewById(R.id.countries_search_et);

        if (shouldHidePhone) {
            searchEditText.setHint(R.string.countries_search_name_only);
	        searchEditText.setContentDescription(getString(R.string.talkback_country_code_name_only_long));
        } else {
	        searchEditText.setContentDescription(getString(R.string.talkback_signup_country_code_long));

        }

        // Every edit refilters and, through showCountries, rebuilds the adapter and the side
        // index.
        searchEditText.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable s) {
                filterCountries(s.toString());
            }

        });

        // Scrolls to the row of the country the caller passed in, looked up in the adapter that
        // showCountries has just created.
        if (getIntent().getSerializableExtra("original.country.extra") != null) {
            countriesList.setSelection(countryAdapter
                    .getPositionOf((Country) getIntent().getSerializableExtra("original.country.extra")));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Rebuilt once the window has focus, when the side index has been measured, so the number
        // of labels fits its real height.
        buildSideIndex();
    }

    /**
     * Example: Albania, Algeria, Belgium becomes A, Albania, Algeria, B, Belgium, with
     * sectionPositions 0 and 2. The input must already be grouped by first letter, or a letter
     * gets a second header.
     */
    private List<Country> insertSectionHeaders(List<Country> countries) {
        List<Country> finalList = new ArrayList<>();
        sectionPositions.clear();

        int pos = 0;
        String lastFirstLetter = null;
        for (pos = 0; pos < countries.size(); pos++) {
            Country country = countries.get(pos);
            // Section header
            String firstLetter = country.getName().substring(0, 1).toLowerCase(Locale.US);
            if (!firstLetter.equalsIgnoreCase(lastFirstLetter)) {
                lastFirstLetter = firstLetter;
                // A header is a Country whose name is the single uppercase letter;
                // onCountryItemClick relies on that one-character name to ignore header taps.
                finalList.add(new Country(lastFirstLetter.toUpperCase(Locale.US), "", "", 0));
                sectionPositions.add(pos);
            }
            finalList.add(country);
        }
        return finalList;
    }

    /**
     * Turns per-row first letters into entries of letter, first index and last index for each run
     * of equal letters, ignoring case. Trace for A, A, B: the change at index 0 adds a placeholder
     * for the empty starting letter, the change at index 2 adds A 0 to 1, and the final add gives
     * B 2 to 2. An empty array yields an empty list.
     */
    private ArrayList<Object[]> buildSections(String[] sectionLetters) {
        ArrayList<Object[]> sections = new ArrayList<Object[]>();
        String lastSection = "";
        int lastSectionStart = 0;
        for (int i = 0; i < sectionLetters.length; i++) {
            String currentSection = sectionLetters[i];
            if (!currentSection.equalsIgnoreCase(lastSection)) {
                sections.add(new Object[]{lastSection, (lastSectionStart - 1), (i - 1)});
                lastSection = currentSection;
                lastSectionStart = i + 1;
            }
        }
        sections.add(new Object[]{lastSection, (lastSectionStart - 1), (sectionLetters.length - 1)});
        if (sections.size() > 0) {
            // Drops the placeholder entry for the empty starting letter, which is added at the
            // first change.
            sections.remove(0);
        }
        return sections;
    }

    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            // The scroll distance is the previous position minus the new one, so subtracting it
            // moves the stored point with the finger.
            lastTouchX -= distanceX;
            lastTouchY -= distanceY;

            if (lastTouchX >= 0 && lastTouchY >= 0) {
                updateSelectedSection();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    private boolean onSideIndexTouch(View v, MotionEvent event) {

        lastTouchX = event.getX();
        lastTouchY = event.getY();
        updateSelectedSection();

        // Lifting the finger clears the letter bubble; returning false leaves the event to the
        // layout's own touch handling as well.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            selectedIndexView.setText("");
        }
        return false;
    }


    public void updateSelectedSection() {

        // Example: a 1000-pixel index with 20 sections gives 50 pixels each, so a touch at Y 130
        // picks section 2, which is then clamped into the range of sectionPositions.
        double sectionHeight = ((double) sideIndexHeight / (double) sectionCount);
        int section = (int) ((double) lastTouchY / sectionHeight);
        if (section < 0) {
            section = 0;
        } else if (section >= sectionPositions.size()) {
            section = sectionPositions.size() - 1;
        }

        // Adding the section number skips the headers before it, so this row is the section's
        // header and the bubble shows its letter.
        selectedIndexView.setText(countryAdapter.getItem(sectionPositions.get(section) + section).getName());

        ListView countriesList = (ListView) findViewById(R.id.countries_list);

        int position = sectionPositions.get(section) + section;
        // The row passed to setSelection is capped at filteredCount.
        countriesList.setSelection(position > filteredCount ? filteredCount : position);
    }

    private void onCountryItemClick(AdapterView<?> parent, View view, int position, long id) {
        Country selectedCountry = countryAdapter.getItem(position);
        // Header rows have one-character names, so only rows with longer names are returned; null
        // items are ignored too.
        if (selectedCountry != null && selectedCountry.getName().length() > 1) {
            returnSelectedCountry(selectedCountry);
        }
    }

    private void filterCountries(String query) {

        // A blank or whitespace-only query restores the full list.
        if (query == null || query.trim().isEmpty()) {

            showCountries(allCountries);
            return;
        }

        List<Country> filtered = new ArrayList<>();

        for (Country c : allCountries) {
            if (matchesQuery(c, query)) {
                filtered.add(c);
            }
        }

        // When no name starts with the query and no phone code matches, any name that contains the
        // query anywhere is accepted, ignoring case.
        if (filtered.isEmpty()) {

            for (Country c : allCountries) {

                boolean matchName =
                        c.getName().toLowerCase(Locale.US)
                                .contains(query.toLowerCase(Locale.US));

                if (matchName) {
                    filtered.add(c);
                }
            }
        }
        showCountries(filtered);
    }

    private boolean matchesQuery(Country c, String query) {

        // Removes ASCII letters and the symbols - + . ^ : , so that, for example, +49 leaves 49 to
        // compare against phone codes.
        String clean = query.replaceAll("[-+.^:,a-zA-Z]", "");

        // Nothing left means the query held only letters or those symbols, so only a name prefix
        // can match.
        if (TextUtils.isEmpty(clean)) {

            return c.getName().toLowerCase(Locale.US)
                    .startsWith(query.toLowerCase(Locale.US));
        }

        return c.getName().toLowerCase(Locale.US)
                .startsWith(query.toLowerCase(Locale.US))
                || c.getPhoneCode().contains(clean);
    }

    private void showCountries(List<Country> countries) {

        List<Country> finalCountries = insertSectionHeaders(countries);
        // Counts the header rows too, because it bounds adapter positions.
        filteredCount = finalCountries.size();

        countryAdapter = new CountryAdapter(this, finalCountries, shouldHidePhone);
        countriesList.setAdapter(countryAdapter);

        //set on click listener for selecting the country from the list
        countriesList.setOnItemClickListener(
                (AdapterView<?> parent, View view, int position, long id) ->
                        onCountryItemClick(parent, view, position, id)
        );

        buildSideIndex();
    }

    public void buildSideIndex() {

        LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();
        // Before layout the height is 0, so the full display height is used instead.
        if (sideIndexHeight == 0) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            sideIndexHeight = size.y;
        }
        sideIndex.removeAllViews();
        sectionLabels.clear();

        // Uses the list held by the current adapter; allCountries is used only before any adapter
        // exists.
        List<Country> dataSource = (countryAdapter != null)
                ? countryAdapter.getCountries()
                : allCountries;

        String[] sectionChar = new String[dataSource.size()];
        int i = 0;
        for (Country item : dataSource) {
            sectionChar[i++] = item.getName().substring(0, 1);
        }

        // populateSections
        ArrayList<Object[]> sectionValues = buildSections(sectionChar);
        sectionCount = sectionValues.size();

        // Allows one label per 25 pixels; the division is on integers, so 1000 pixels gives 40.
        float result = sideIndexHeight / 25;
        int numLabels = (int) Math.floor(result);
        int numLabelsPerSection = sectionCount;
        if (sectionCount > 0) {
            // Halves the label count until it fits. Example: 26 sections with room for 10 go 26,
            // 13, 6. Step is then 26 / 6 = 4 in integer division, so labels are taken at the
            // 1-based positions 1, 5, 9 up to 25, seven in all.
            while (numLabelsPerSection > numLabels) {
                numLabelsPerSection = numLabelsPerSection / 2;
            }

            double step = sectionCount / numLabelsPerSection;
            for (double i1 = 1; i1 <= sectionCount; i1 = i1 + step) {
                String label = sectionValues.get((int) i1 - 1)[0].toString();

                CustomTextView textView = new CustomTextView(CountrySearchActivity.this);
                textView.applyFont(
                        getString(R.string.typeface_regular));

                textView.setText(label);
                textView.setTextColor(ContextCompat.getColor(this, R.color.dark_text));
                textView.setGravity(Gravity.CENTER);
                AccessibilityUtils.changeTalkBackViewClassNameToButton(textView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                textView.setLayoutParams(layoutParams);

                sectionLabels.add(label);

                sideIndex.addView(textView);
            }
        }

        // The touch listener is attached only when there is at least one section.
        if (sectionCount > 0) {
            sideIndex.setOnTouchListener((View v, MotionEvent event) ->
                    this.onSideIndexTouch(v, event));
        }
    }

    public void returnSelectedCountry(Country country) {
        // Hides the keyboard, returns the chosen country under the result extra with RESULT_OK and
        // closes the screen.
        KeyboardUtils.hideKeyboard(this);

        Intent data = new Intent();
        data.putExtra("result.selected.country.extra", country);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
}
