// Stand-in for RtlViewPager (com.duolingo.open:rtl-viewpager), which Maven Central doesn't serve.
// A ViewPager that, in a right-to-left layout, shows its pages in reverse order (the first page on the right) while
// callers keep logical positions: the adapter, current item and page-change listeners all use them.
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

public class RtlViewPager extends ViewPager {
    // The listener each caller's listener was added as, so that removing it works in RTL too.
    private final Map<OnPageChangeListener, OnPageChangeListener> addedListeners = new HashMap<>();

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the direction from the app's resource configuration, not from this view's resolved
     * layout direction, which the real library follows through onRtlPropertiesChanged.
     */
    private boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private int convert(int position) {
        PagerAdapter adapter = super.getAdapter();
        return isRtl() && adapter != null ? adapter.getCount() - 1 - position : position;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Whether pages are reversed is fixed when the adapter is set, so a later switch between
        // LTR and RTL keeps the old page order; the real library rewraps and keeps the current
        // item.
        super.setAdapter(adapter != null && isRtl() ? new ReversingAdapter(adapter) : adapter);
        if (adapter != null) {
            setCurrentItem(0, false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        PagerAdapter adapter = super.getAdapter();
        return adapter instanceof ReversingAdapter ? ((ReversingAdapter) adapter).delegate : adapter;
    }

    @Override
    public int getCurrentItem() {
        return convert(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(convert(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(convert(item), smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        OnPageChangeListener added = !isRtl() ? listener : new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (offset == 0f) {
                    listener.onPageScrolled(convert(position), 0f, 0);
                } else {
                    listener.onPageScrolled(convert(position + 1), 1f - offset, getWidth() - offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(convert(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        addedListeners.put(listener, added);
        super.addOnPageChangeListener(added);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        OnPageChangeListener added = addedListeners.remove(listener);
        super.removeOnPageChangeListener(added != null ? added : listener);
    }

    private static final class ReversingAdapter extends PagerAdapter {
        final PagerAdapter delegate;

        ReversingAdapter(PagerAdapter delegate) {
            this.delegate = delegate;
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private int reverse(int position) {
            return delegate.getCount() - 1 - position;
        }

        @Override public int getCount() { return delegate.getCount(); }
        @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return delegate.isViewFromObject(view, object); }
        @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) { return delegate.instantiateItem(container, reverse(position)); }
        @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) { delegate.destroyItem(container, reverse(position), object); }
        @Override public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) { delegate.setPrimaryItem(container, reverse(position), object); }
        @Override public void startUpdate(@NonNull ViewGroup container) { delegate.startUpdate(container); }
        @Override public void finishUpdate(@NonNull ViewGroup container) { delegate.finishUpdate(container); }
        @Override public Parcelable saveState() { return delegate.saveState(); }
        @Override public void restoreState(Parcelable state, ClassLoader loader) { delegate.restoreState(state, loader); }
        @Override public CharSequence getPageTitle(int position) { return delegate.getPageTitle(reverse(position)); }
        @Override public float getPageWidth(int position) { return delegate.getPageWidth(reverse(position)); }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = delegate.getItemPosition(object);
            return position < 0 ? position : reverse(position);
        }
    }
}
