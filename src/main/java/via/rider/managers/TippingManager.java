package via.rider.managers;

/**
 * Keeps app-wide tipping state: how many tipping options the tipping screen currently offers.
 */
public class TippingManager {
    private static TippingManager instance;

    private int tippingOptionsCount;

    private TippingManager() {
    }

    public static synchronized TippingManager getInstance() {
        if (instance == null) {
            instance = new TippingManager();
        }
        return instance;
    }

    /** Set by the options scroller each time its list is replaced; 0 after an empty list. */
    public void setTippingOptionsCount(int count) {
        tippingOptionsCount = count;
    }

    public int getTippingOptionsCount() {
        return tippingOptionsCount;
    }
}
