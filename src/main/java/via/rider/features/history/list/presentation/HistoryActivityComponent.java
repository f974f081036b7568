package via.rider.features.history.list.presentation;

public interface HistoryActivityComponent {
    void inject(HistoryActivity activity);
}
