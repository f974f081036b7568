/*
 * Supplies the educational pager with one page fragment per Page constant, with the pager position
 * equal to the enum ordinal.
 */
package via.rider.features.splash.ui.legacy;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import via.rider.features.splash.ui.legacy.EducationalHomePageFragment.Page;

/**
 * Feeds the legacy educational pager one EducationalHomePageFragment per Page, in enum order.
 */
public class EducationalPagerAdapter extends FragmentPagerAdapter {

    public EducationalPagerAdapter(@NonNull FragmentManager fragmentManager) {
        // Only the page on screen is resumed; neighbouring pages that the pager keeps stay merely
        // started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 2 gives PAGE_THREE.
        return EducationalHomePageFragment.newInstance(Page.values()[position]);
    }

    @Override
    public int getCount() {
        return Page.values().length;
    }
}
