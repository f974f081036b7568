package via.rider.features.history.list.presentation;

public interface HistoryListInjector extends HistoryActivityComponent {
}
