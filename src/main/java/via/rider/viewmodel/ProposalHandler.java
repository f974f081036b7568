/*
 * Turns a ProposalResponse into an ordered list of ProposalListItem rows and shows the selected
 * proposal. handleProposalResponse collects the proposals, reports a fully empty result through
 * EmptyCallback, finds the first time-to-expiry and maps each container to an unselected row.
 * attachProposalMetadata then adds the header, unavailable-provider and disclaimer rows, selects a
 * row, spreads the expiry and calls showProposal. Implementers must supply showProposal and may
 * override prepareItems.
 */
package via.rider.viewmodel;

import android.text.TextUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.UnavailableProvider;
import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.ProposalListItem;

public interface ProposalHandler {
    public static final ViaLogger logger = ViaLogger.getLogger(ProposalHandler.class);

    /**
     * Runs first in attachProposalMetadata on the freshly mapped proposal rows, before any header,
     * provider or disclaimer rows exist. The default leaves the list unchanged.
     */
    default void prepareItems(List<ProposalListItem> list) {
    }

    /**
     * Receives the selected row's container as resolved through ObjectUtils.resolveOrNull. It is
     * called even when no row was selected.
     */
    void showProposal(RideProposalContainer rideProposalContainer);

    private void attachProposalMetadata(ProposalResponse proposalResponse, Double timeToExpiry, List<ProposalListItem> list) throws Exception {
        prepareItems(list);
        // Provider rows are appended after whatever rows prepareItems left, in response order.
        if (proposalResponse.getUnavailableProviders() != null && !proposalResponse.getUnavailableProviders().isEmpty()) {
            for (UnavailableProvider unavailableProvider : proposalResponse.getUnavailableProviders()) {
                ProposalListItem providerItem = new ProposalListItem();
                providerItem.setUnavailableProvider(unavailableProvider);
                list.add(providerItem);
            }
        }
        if (proposalResponse.getFrequencyHeader() != null) {
            ProposalListItem headerItem = new ProposalListItem();
            headerItem.setFrequencyHeader(proposalResponse.getFrequencyHeader());
            // Index 0 places the header ahead of every row, including any that prepareItems added.
            list.add(0, headerItem);
        }
        String costDisclaimer = proposalResponse.getCostDisclaimer();
        // The disclaimer is appended after the provider rows, so it ends the list. A null or empty
        // string adds no row.
        if (!TextUtils.isEmpty(costDisclaimer)) {
            ProposalListItem disclaimerItem = new ProposalListItem();
            disclaimerItem.setCostDisclaimer(costDisclaimer);
            list.add(disclaimerItem);
        }
        // Select the first item that holds an actual proposal
        ProposalListItem firstProposalItem = null;
        if (list.size() > 0) {
            Iterator<ProposalListItem> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ProposalListItem next = it.next();
                // Header, provider and disclaimer rows are passed over, so for rows [header, p1,
                // p2] p1 is selected. If no row qualifies, nothing is selected.
                if (next != null && !next.isUnavailableProvider() && !next.isCostDisclaimer() && !next.isFrequencyHeader()) {
                    firstProposalItem = next;
                    break;
                }
            }
            if (firstProposalItem != null) {
                firstProposalItem.setSelected(true);
            }
        }
        // firstProposalItem is reassigned in the loop, so this effectively final copy is what the
        // lambda can capture.
        ProposalListItem selectedItem = firstProposalItem;
        RideProposalContainer selectedContainer = ObjectUtils.resolveOrNull(() -> selectedItem.getProposalContainer());
        // Give the shared expiry to the first proposal that has none
        if (timeToExpiry != null && !ListUtils.isEmpty(list)) {
            Iterator<ProposalListItem> itemIterator = list.iterator();
            while (true) {
                if (!itemIterator.hasNext()) {
                    break;
                }
                ProposalListItem item = itemIterator.next();
                RideProposal rideProposal = ObjectUtils.resolveOrNull(() -> item.getProposalContainer().getProposal());
                // Only one proposal gets the value. For expiries [null, 45.0, null] the shared
                // value is 45.0, so p1 receives 45.0, the loop stops and p3 stays null.
                if (rideProposal != null && rideProposal.getTimeToExpiry() == null) {
                    rideProposal.setTimeToExpiry(timeToExpiry);
                    break;
                }
            }
        }
        showProposal(selectedContainer);
    }

    default void handleProposalResponse(ProposalResponse proposalResponse, EmptyCallback emptyCallback) {
        if (proposalResponse != null) {
            HashMap proposalsById = new HashMap();
            ArrayList sharedProposals = new ArrayList();
            ArrayList privateProposals = new ArrayList();
            List<RideProposalContainer> proposals = proposalResponse.getProposals();
            // A response with only a single proposal is wrapped as one IMMEDIATE container from
            // VIA, using the response's currency code, the proposal's category label and its
            // canShowRoute flag.
            if (ListUtils.isEmpty(proposals) && proposalResponse.getProposal() != null) {
                proposals = new ArrayList<>();
                RideProposal proposal = proposalResponse.getProposal();
                proposals.add(new RideProposalContainer(ProposalType.IMMEDIATE, proposal, RideSupplier.VIA, null, false, proposalResponse.getCurrencyCode(), null, false, proposal.getRideCategoryLabel(), null, null, false, false, null, proposal.canShowRoute()));
            }
            // Empty means no proposals and no unavailable providers. A null response reaches
            // neither branch, so no callback runs.
            if (ListUtils.isEmpty(proposals) && ListUtils.isEmpty(proposalResponse.getUnavailableProviders())) {
                if (emptyCallback != null) {
                    emptyCallback.onEmpty();
                }
            } else {
                Double timeToExpiry = null;
                if (!ListUtils.isEmpty(proposals)) {
                    for (int i = 0; i < proposals.size(); i++) {
                        RideProposalContainer rideProposalContainer = proposals.get(i);
                        RideProposal itemProposal = rideProposalContainer.getProposal();
                        // Keyed by proposal id, so a duplicate id replaces the earlier container
                        // in this map.
                        proposalsById.put(itemProposal.getProposalId(), rideProposalContainer);
                        if (proposals.get(i).getRideSupplier() == RideSupplier.VIA_PRIVATE) {
                            privateProposals.add(proposals.get(i));
                        } else {
                            sharedProposals.add(proposals.get(i));
                        }
                        // The first expiry found is kept as the shared one
                        if (timeToExpiry == null && itemProposal.getTimeToExpiry() != null) {
                            timeToExpiry = itemProposal.getTimeToExpiry();
                        }
                    }
                } else {
                    // For a response with providers only, an empty list still feeds the pipeline
                    // so that the provider rows get built and shown.
                    proposals = new ArrayList<>();
                }
                Double expiry = timeToExpiry;
                // fromIterable and toList run synchronously on the calling thread, so
                // attachProposalMetadata has finished before dispose is called. Rows keep response
                // order. With no error consumer supplied, an exception thrown there goes to
                // RxJava's global error handler rather than to the caller.
                Observable.fromIterable(proposals).map(container -> new ProposalListItem(container, false)).toList().subscribe(items -> attachProposalMetadata(proposalResponse, expiry, items)).dispose();
            }
        }
    }

    @FunctionalInterface
    public interface EmptyCallback {
        void onEmpty();
    }
}
