package via.rider.features.splash.ui.legacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * One page of the legacy educational pager. The scene (street, clouds, car, texts) is drawn by
 * LegacyOnboardingFragment behind the pager, so a page is a transparent surface that only gives
 * the pager a position to swipe to.
 */
public class EducationalHomePageFragment extends Fragment {

    private static final String ARG_PAGE = "via.rider.features.splash.ui.legacy.EducationalHomePageFragment.ARG_PAGE";

    /** The pages in pager order. */
    public enum Page {
        PAGE_ONE,
        PAGE_TWO,
        PAGE_THREE,
        PAGE_FOUR
    }

    public static EducationalHomePageFragment newInstance(@NonNull Page page) {
        EducationalHomePageFragment fragment = new EducationalHomePageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    public Page getPage() {
        Bundle args = getArguments();
        return args != null ? (Page) args.getSerializable(ARG_PAGE) : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View page = new View(inflater.getContext());
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }
}
