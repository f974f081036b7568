package via.rider.features.history.details;

public interface HistoryDetailsInjector extends RideHistoryDetailsActivityComponent {
}
