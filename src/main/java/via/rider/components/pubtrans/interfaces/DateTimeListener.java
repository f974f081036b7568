package via.rider.components.pubtrans.interfaces;

/** The departure time a public transport view shows, read from and set on its host. */
public interface DateTimeListener {
    long getTimestamp();

    void onTimestampSelected(long timestamp);
}
