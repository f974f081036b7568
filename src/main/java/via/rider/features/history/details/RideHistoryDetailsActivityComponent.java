package via.rider.features.history.details;

public interface RideHistoryDetailsActivityComponent {
    void inject(RideHistoryDetailsActivity activity);
}
