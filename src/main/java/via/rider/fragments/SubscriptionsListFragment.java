/*
 * Lists the purchasable pass options in a RecyclerView. setOptions copies the options and event
 * data and calls updateOptionsList. That method records a list impression, measures the widest
 * price text so the adapter can align prices, and either creates the adapter or hands it the new
 * list. Option clicks go to the host, which must implement AutoRenewListener. Options and event
 * data are saved in the instance state and restored when the view is recreated.
 */
package via.rider.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hinwech.neumunster.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import via.analytics.events.EventType;
import via.rider.activities.RiderActivity;
import via.rider.adapters.SubscriptionOptionsAdapter;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.interfaces.AutoRenewListener;
import via.rider.util.FontUtils;
import via.rider.util.TextUtil;

public class SubscriptionsListFragment extends Fragment {
    /**
     * Starts empty, so a view created before setOptions shows an empty list and logs an impression
     * with 0 items.
     */
    private ArrayList<SubscriptionPurchaseOption> options = new ArrayList<>();
    private HashMap<String, String> eventInfoMap;
    private RecyclerView optionsList;
    private AutoRenewListener listener;
    private SubscriptionOptionsAdapter adapter;

    /**
     * Forwards the tapped option and its position to the host, with false as the third argument.
     */
    private void onOptionClick(SubscriptionPurchaseOption option, int position) {
        listener.onPurchaseOptionSelected(option, position, false);
    }

    /**
     * Copies eventInfoMap before adding num_items_in_list, so the stored map is never changed; a
     * null map gives an event carrying only the count.
     */
    private void trackListImpression(int eventsCount) {
        Map<String, String> data = eventInfoMap == null ? new HashMap<>() : new HashMap<>(eventInfoMap);
        data.put("num_items_in_list", String.valueOf(eventsCount));

        AnalyticsEntryPoint.get().analyticsTracker().track(new LegacyAnalyticsEvent(
                "viapass_list_impression",
                EventType.Other,
                data));
    }

    private void updateOptionsList() {
        if (isAdded()) {
            trackListImpression(options.size());
            // The paint uses the same text size and light typeface as the big price text, so
            // measureText gives the width in pixels that a price takes on screen.
            Paint paint = new TextPaint();
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ride_big_price_size));
            paint.setTypeface(FontUtils.getTypeface(getContext(), getResources().getString(R.string.typeface_light)));
            int longestPriceLen = 0;
            float priceTextLen;

            // Null options and options without an amount count as width 0. When a width exceeds
            // the current maximum, the new maximum is that width plus one density unit in pixels,
            // truncated: 120.4 px at density 2.0 gives 122.
            for (SubscriptionPurchaseOption option : options) {
                if (option == null || option.getAmountToPayInCents() == null) {
                    priceTextLen =  0;
                } else {
                    String priceText = TextUtil.formatAmount(option.getAmountToPayInCents().intValue());
                    priceTextLen = paint.measureText(priceText);
                }

                if (longestPriceLen < priceTextLen) {
                    longestPriceLen = (int) (priceTextLen + getResources().getDisplayMetrics().density);
                }
            }

            // Only one adapter is kept per view; later updates pass it a copy of the list together
            // with the new price width.
            if (adapter == null) {
                adapter = new SubscriptionOptionsAdapter(
                        (RiderActivity) getActivity(), options,
                        (option, position) -> onOptionClick(option, position), longestPriceLen);
                optionsList.setAdapter(adapter);
            } else {
                adapter.updateOptions(new ArrayList<>(options), longestPriceLen);
            }

            // Also runs right after the adapter is first created.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both arguments are copied, so later changes to the caller's collection or map do not reach
     * this fragment; a null argument makes the copy constructor throw NullPointerException.
     */
    public void setOptions(Collection<SubscriptionPurchaseOption> options, Map<String, String> eventInfoMap) {
        this.options = new ArrayList<>(options);
        this.eventInfoMap = new HashMap<>(eventInfoMap);
        updateOptionsList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement AutoRenewListener.
        listener = (AutoRenewListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscriptions_list, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("event_info_map", eventInfoMap);
        outState.putSerializable("options", options);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restored values replace the current fields before the list is built.
        if (savedInstanceState != null) {
            eventInfoMap = (HashMap<String, String>) savedInstanceState.getSerializable("event_info_map");
            options = (ArrayList<SubscriptionPurchaseOption>) savedInstanceState.getSerializable("options");
        }

        optionsList = view.findViewById(R.id.subscription_options_list);

        // With no item animator, updates redraw without change animations.
        optionsList.setItemAnimator(null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        optionsList.setLayoutManager(layoutManager);

        // The new RecyclerView has no adapter yet, so the old one is dropped and updateOptionsList
        // builds a fresh one bound to this view.
        adapter = null;

        updateOptionsList();
    }
}
