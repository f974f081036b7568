/*
 * Keeps the rider's chosen passenger types and items in one process-wide instance. It publishes
 * the total passenger count and a refreshing flag as LiveData. Types live in three places.
 * cachedPlusOneTypes holds the in-memory working copy with a timestamp. initialPlusOneTypes is a
 * baseline set by setInitialPlusOneTypes. PlusOneTypeRepository holds the stored copy per city.
 * Network fetches save into the repository, and updatePlusOneTypes replaces the in-memory copy and
 * posts the new count. getAvailablePlusOneTypes reads the in-memory copy while it is under an hour
 * old and the stored copy after that. Passenger counts exclude items except where
 * countFilteredPassengers is asked to include them.
 */
package via.rider.managers;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientDetails;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.entity.rider.PlusOneTypesWrapper;
import via.rider.frontend.request.GetPassengersTypesRequest;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.infra.R;
import via.rider.infra.frontend.BaseRequest;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.LocalFeatureToggleRepository;
import via.rider.repository.PlusOneTypeRepository;
import via.rider.repository.ProposalsRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.frontend.request.body.PassengersTypesRequestBody;

@Deprecated
public class PlusOneTypesManager {
    static final ViaLogger LOGGER = ViaLogger.getLogger(PlusOneTypesManager.class);
    final LocalFeatureToggleRepository featureToggleRepository;
    private static PlusOneTypesManager instance;
    /**
     * Exposed through getRefreshingState; in the shown code it is only ever posted true, by
     * showLoading.
     */
    private final MutableLiveData<Boolean> isRefreshing = new MutableLiveData<>(false);
    /**
     * Starts at 1 and is overwritten by updateInitialPassengerCount in the constructor.
     */
    private final MutableLiveData<Integer> passengerCount = new MutableLiveData<>(1);
    /**
     * Baseline captured by setInitialPlusOneTypes; countInitialPassengers falls back to it when
     * the current count is zero.
     */
    private Pair<Long, PlusOneTypesWrapper> initialPlusOneTypes;
    /**
     * first is the System.currentTimeMillis() time of the last update, used for the one-hour
     * freshness check; second holds copies of the passenger and item lists.
     */
    private Pair<Long, PlusOneTypesWrapper> cachedPlusOneTypes;
    private PlusOneTypeRepository plusOneTypeRepository;
    /**
     * Held only for callers through setOverrideTypes and getOverrideTypes; no counting or caching
     * here reads it.
     */
    @Nullable
    private PlusOneTypesWrapper overrideTypes;

    private PlusOneTypesManager() {
        this(ViaRiderApplication.getInstance2());
    }

    public static int countPassengers(@Nullable List<PlusOneType> plusOneTypes) {
        return countFilteredPassengers(plusOneTypes, false);
    }

    /**
     * Sums getCurrentPassengersCount over the list; with filterOutItems true, entries whose
     * isItem() is true are skipped. For example, adult 2, child 1 and a bike item 1 give 4
     * unfiltered and 3 filtered. A null or empty list gives 0.
     */
    public static int countFilteredPassengers(@Nullable List<PlusOneType> plusOneTypes, boolean filterOutItems) {
        if (ListUtils.isEmpty(plusOneTypes)) {
            return 0;
        }
        return Observable.fromIterable(plusOneTypes)
                .filter((t) -> {
                    if (filterOutItems) {
                        return !t.isItem();
                    } else {
                        return true;
                    }
                })
                .map(t -> t.getCurrentPassengersCount())
                .reduce(0, (acc, count) -> {
                    acc = acc + count;
                    return acc;
                })
                .blockingGet();
    }

    private GetPassengersTypesResponse loadCachedPlusOneTypes() {
        // Reads the stored types for the current city; this throws if the city repository has no
        // city info, which is why buildPlusOneTypesFromCache routes the call through
        // resolveOrNull.
        return plusOneTypeRepository.getPlusOneTypes(RepositoriesContainer.getInstance().getCityRepository().getCityInfo().getCityId());
    }

    private List getInitialPassengerTypes() {
        // Dereferences initialPlusOneTypes, which is null until setInitialPlusOneTypes runs;
        // countInitialPassengers routes this call through ObjectUtils.resolveOrNull.
        return initialPlusOneTypes.second.getPlusOneTypesPassengers();
    }

    private List getCurrentItems() {
        // getCurrentTypes returns null when nothing is cached, so this dereference relies on the
        // caller's resolveOrNull wrapper.
        return getCurrentTypes().getPlusOneTypesItems();
    }

    private List getCurrentPassengerTypes() {
        return getCurrentTypes().getPlusOneTypesPassengers();
    }

    private void onPassengerTypesFetched(Long cityId, ResponseListener responseListener, GetPassengersTypesResponse response) {
        // The response is stored under the city id before the caller is notified, so a listener
        // that reads the repository sees the new data.
        plusOneTypeRepository.savePlusOneTypes(cityId, response);
        responseListener.onResponse(response);
    }

    private static Observable<PlusOneType> mapPlusOneTypes(@NonNull List<PlusOneType> plusOneTypes, Function<PlusOneType, PlusOneType> func) {
        return Observable.fromIterable(plusOneTypes)
                .map(func);
    }

    @Nullable
    private List<PlusOneType> flattenPlusOneTypes(@Nullable PlusOneTypesWrapper wrapper) {
        if (wrapper != null) {
            List flattenedList;
            if (ListUtils.isEmpty(wrapper.getPlusOneTypesPassengers())) {
                flattenedList = new ArrayList<>();
            } else {
                flattenedList = new ArrayList<>(wrapper.getPlusOneTypesPassengers());
            }
            if (!ListUtils.isEmpty(wrapper.getPlusOneTypesItems())) {
                flattenedList.addAll(wrapper.getPlusOneTypesItems());
            }
            return flattenedList;
        }
        return null;
    }

    private void requestPassengerTypes(@NonNull ResponseListener<GetPassengersTypesResponse> responseListener,
                                       @Nullable ErrorListener errorListener, WhoAmI credentials, Long cityId, ClientDetails client) {
        // The request is sent with a null fourth argument alongside the credentials, city id and
        // client details.
        RiderBaseRequest<GetPassengersTypesResponse, PassengersTypesRequestBody> request = new GetPassengersTypesRequest(
                credentials,
                cityId,
                client,
                null, response -> {
            LOGGER.debug("ConcessionPlusOne: response received");
            // A response with no passenger types is treated as a server error, but only when an
            // errorListener was given; otherwise it is dropped without any callback.
            if (response != null && !ListUtils.isEmpty(response.getPlusOneTypePassengers())) {
                responseListener.onResponse(response);
            } else if (errorListener != null) {
                LOGGER.debug("ConcessionPlusOne: empty response received");
                errorListener.onErrorResponse(new APIError(ViaRiderApplication.getInstance2().getResources().getString(R.string.error_server)));
            }
            // Both callbacks remove the entry that the send step registers in
            // ProposalsRepository.sSentRequests, keyed by the request class, so at most one such
            // request is tracked at a time.
            ProposalsRepository.sSentRequests.remove(GetPassengersTypesRequest.class);
        }, error -> {
            LOGGER.warning("ConcessionPlusOne: onErrorResponse", error);
            if (errorListener != null) {
                errorListener.onErrorResponse(error);
            }
            ProposalsRepository.sSentRequests.remove(GetPassengersTypesRequest.class);
        });
        request.send();
        ProposalsRepository.sSentRequests.put(GetPassengersTypesRequest.class, request);
    }

    private void updateInitialPassengerCount() {
        // 1 is the default whenever the feature toggle is off or missing.
        int initialPassengerCount = 1;
        if (featureToggleRepository != null && featureToggleRepository.isPlusOneTypesEnabled()) {
            initialPassengerCount = countCurrentPassengers();
            // A current total of zero, including when nothing is cached, falls back to the initial
            // baseline, which can itself be 0.
            if (initialPassengerCount == 0) {
                initialPassengerCount = countInitialPassengers();
                LOGGER.info("Using initial total passengers count: " + initialPassengerCount);
            } else {
                LOGGER.info("Using current total passengers count: " + initialPassengerCount);
            }
        }
        LOGGER.info("Setting initial passenger count to: " + initialPassengerCount);
        // postValue is asynchronous, so observers receive the value later on the main thread.
        passengerCount.postValue(initialPassengerCount);
    }

    public static List<PlusOneType> copyPlusOneTypes(@Nullable List<PlusOneType> plusOneTypes) {
        if (!ListUtils.isEmpty(plusOneTypes)) {
            // Builds a new PlusOneType for each entry, so later edits to the caller's objects
            // don't reach the cache. A null or empty list gives null, not an empty list.
            return (List<PlusOneType>) mapPlusOneTypes(plusOneTypes,
                    t -> new PlusOneType(t.getId(), t.getCurrentPassengersCount(),
                            t.getMaxPassengersCount(), t.getMinPassengersCount(),
                            t.getSubtitle(), t.getTitle(), t.getIcon(), t.isItem())).toList().blockingGet();
        } else {
            return null;
        }
    }

    private int sumCurrentPassengers() {
        // Requires cachedPlusOneTypes to be non-null; it is called only right after
        // updatePlusOneTypes assigns it.
        List<PlusOneType> source = cachedPlusOneTypes.second.getPlusOneTypesPassengers();
        int currentTypesCount = 0;
        if (source != null) {
            for (PlusOneType plusOneType : source) {
                currentTypesCount += plusOneType.getCurrentPassengersCount();
            }
        }
        return currentTypesCount;
    }

    public static synchronized PlusOneTypesManager getInstance() {
        return getInstance(ViaRiderApplication.getInstance2());
    }

    /**
     * Lazily creates the single instance; the context only matters on the first call.
     */
    public static synchronized PlusOneTypesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlusOneTypesManager(context);
        }
        return instance;
    }

    public int countCurrentItems() {
        // Applies countPassengers to the item list; resolveOrNull covers the case where nothing is
        // cached.
        return countPassengers(ObjectUtils.resolveOrNull(() -> {
            return getCurrentItems();
        }));
    }

    public int countCurrentPassengers() {
        return countPassengers(ObjectUtils.resolveOrNull(() -> {
            return getCurrentPassengerTypes();
        }));
    }

    public LiveData<Boolean> getRefreshingState() {
        return isRefreshing;
    }

    public void fetchPassengerTypes(@NonNull ResponseListener<GetPassengersTypesResponse> responseListener,
                                    @NonNull ErrorListener errorListener,
                                    @NonNull ActionCallback<Boolean> updateLoadingState,
                                    WhoAmI credentials,
                                    Long cityId,
                                    ClientDetails client) {
        // The loading callback is told true before the request is sent; the callback is not called
        // again in this method.
        updateLoadingState.call(true);
        LOGGER.warning("ConcessionPlusOne: getPassengersTypesResponse is empty, requesting a new one");
        requestPassengerTypes((response) -> {
            onPassengerTypesFetched(cityId, responseListener, response);
        }, errorListener, credentials, cityId, client);
    }

    public void resetToCachedPlusOneTypes() {
        LOGGER.info("Resetting plus one types to cached values");
        CityInfo cityInfo = RepositoriesContainer.getInstance().getCityRepository().getCityInfo();
        // Without city info, the stored types are looked up under city id 0.
        long cityId = cityInfo != null ? cityInfo.getCityId() : 0l;
        GetPassengersTypesResponse types = plusOneTypeRepository.getPlusOneTypes(cityId);
        // With nothing stored, the in-memory types are cleared. Because updatePlusOneTypes ignores
        // the count in that case, updateInitialPassengerCount then resets the count.
        if (types == null) {
            LOGGER.info("No cached plus one types found, clearing current values");
            updatePlusOneTypes(null, null);
        } else {
            LOGGER.info("Restoring cached plus one types");
            updatePlusOneTypes(types.getPlusOneTypePassengers(), types.getPlusOneTypeItems());
        }
        updateInitialPassengerCount();
    }

    public void setInitialPlusOneTypes(@Nullable List<PlusOneType> plusOneTypePassengers, @Nullable List<PlusOneType> plusOneTypeItems) {
        LOGGER.info("Setting initial plus one types");
        updatePlusOneTypes(plusOneTypePassengers, plusOneTypeItems);
        // Shares the same Pair object as cachedPlusOneTypes. Later updates replace
        // cachedPlusOneTypes with a new Pair, so this baseline keeps the earlier snapshot. If
        // plusOneTypePassengers was null, the baseline becomes null.
        initialPlusOneTypes = cachedPlusOneTypes;
    }

    public void setPassengerCount(int passengerCount) {
        LOGGER.info("Setting passenger count to: " + passengerCount);
        // LiveData.setValue may only be called on the main thread, so other threads use postValue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.passengerCount.setValue(passengerCount);
        } else {
            this.passengerCount.postValue(passengerCount);
        }
    }

    public void showLoading() {
        isRefreshing.postValue(true);
    }

    public void updatePlusOneTypes(@Nullable List<PlusOneType> plusOneTypePassengers, @Nullable List<PlusOneType> plusOneTypeItems) {
        LOGGER.info("Setting plus one types");
        // A null passenger list clears the cache and leaves passengerCount unchanged; only a
        // non-null list posts a new count. For example, adult 2 and child 1 post 3, and items are
        // not added.
        if (plusOneTypePassengers != null) {
            cachedPlusOneTypes =
                    new Pair<Long, PlusOneTypesWrapper>(System.currentTimeMillis(), new PlusOneTypesWrapper(
                            copyPlusOneTypes(plusOneTypePassengers),
                            copyPlusOneTypes(plusOneTypeItems)));
            int currentPassengersCount = sumCurrentPassengers();
            LOGGER.info("Updating passenger count to: " + currentPassengersCount);
            passengerCount.postValue(currentPassengersCount);
        } else {
            LOGGER.info("Clearing plus one types, no passenger types provided");
            cachedPlusOneTypes = null;
        }
    }

    public void setOverrideTypes(@Nullable PlusOneTypesWrapper overrideTypes) {
        this.overrideTypes = overrideTypes;
    }

    public void clearPlusOneTypes(@NonNull Long cityId) {
        plusOneTypeRepository.clearPlusOneTypes(cityId);
    }

    public void dropPlusOneTypes() {
        LOGGER.info("Dropping plus one types and resetting passenger count");
        // Order matters: the stored copy, the in-memory copy and the baseline are all cleared
        // before the count is recomputed. With the toggle on, the count then falls to 0; with it
        // off, the count resets to 1.
        plusOneTypeRepository.drop();
        updatePlusOneTypes(null, null);
        initialPlusOneTypes = null;
        updateInitialPassengerCount();
    }

    public PlusOneTypesWrapper buildPlusOneTypesFromCache() {
        // Returns an empty wrapper, not null, when nothing is stored or the lookup throws.
        PlusOneTypesWrapper plusOneTypesWrapper = new PlusOneTypesWrapper();
        GetPassengersTypesResponse cachedResult = ObjectUtils.resolveOrNull(() -> {
            return loadCachedPlusOneTypes();
        });
        if (cachedResult != null) {
            plusOneTypesWrapper = new PlusOneTypesWrapper(copyPlusOneTypes(cachedResult.getPlusOneTypePassengers()),
                    copyPlusOneTypes(cachedResult.getPlusOneTypeItems()));
        }
        return plusOneTypesWrapper;
    }

    public int countInitialPassengers() {
        return countPassengers(ObjectUtils.resolveOrNull(() -> {
            return getInitialPassengerTypes();
        }));
    }

    public LiveData<Integer> getPassengerCount() {
        return passengerCount;
    }

    public PlusOneTypeRepository getPlusOneTypeRepository() {
        return plusOneTypeRepository;
    }

    @Nullable
    public PlusOneTypesWrapper getCurrentTypes() {
        // Null until updatePlusOneTypes receives a non-null passenger list, and again after any
        // clear.
        if (cachedPlusOneTypes != null) {
            return cachedPlusOneTypes.second;
        }
        return null;
    }

    public List<PlusOneType> getAvailablePlusOneTypes() {
        List<PlusOneType> flattenedList;
        // in-memory types are used for one hour, after that the stored ones are read
        if (cachedPlusOneTypes == null || System.currentTimeMillis() - cachedPlusOneTypes.first >= 3600000L) {
            flattenedList = flattenPlusOneTypes(buildPlusOneTypesFromCache());
        } else {
            flattenedList = flattenPlusOneTypes(cachedPlusOneTypes.second);
        }
        if (!ListUtils.isEmpty(flattenedList)) {
            // Each entry is rebuilt with only id, current count, minimum and item flag, and
            // entries with a zero count are dropped. For example, adult 2, child 0 and bike item 1
            // give adult 2 and bike 1. The result can be an empty list when every count is zero.
            return mapPlusOneTypes(flattenedList, (t) -> {
                return new PlusOneType(t.getId(), t.getCurrentPassengersCount(), null,
                        t.getMinPassengersCount(), null, null, null, t.isItem());
            }).filter(
                    t -> t.getCurrentPassengersCount() > 0
            ).toList().blockingGet();
        } else {
            // An empty or missing source also discards the in-memory copy, so the next call reads
            // the stored types.
            cachedPlusOneTypes = null;
            return null;
        }
    }

    @Nullable
    public PlusOneTypesWrapper getOverrideTypes() {
        return overrideTypes;
    }

    private PlusOneTypesManager(Context context) {
        plusOneTypeRepository = new PlusOneTypeRepository(context);
        featureToggleRepository = FeatureToggleEntryPoint.get().getLocalFeatureToggleRepository();
        // The cache is still empty at this point, so with the toggle on the count comes from the
        // initial baseline (null here), giving 0; with it off the count is 1.
        updateInitialPassengerCount();
    }
}
