package via.rider.managers;

import android.view.View;

import androidx.annotation.Nullable;

import via.rider.activities.RiderActivity;
import via.rider.interfaces.MapActionListener;

/**
 * Holds the listener that waits for the web payment screen's outcome. The flow that starts the
 * web screen registers its listener first; the screen reports the chosen method, a skip or a
 * cancel through getWebPaymentListener(), which hands it to that listener.
 */
public class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    @Nullable
    private MapActionListener mapActionListener;
    private final WebPaymentListener webPaymentListener = new WebPaymentListener();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public synchronized void setMapActionListener(@Nullable MapActionListener listener) {
        mapActionListener = listener;
    }

    /** Same as setMapActionListener: the latest registered listener receives the next result. */
    public void registerListener(@Nullable MapActionListener listener) {
        setMapActionListener(listener);
    }

    @Nullable
    synchronized MapActionListener getMapActionListener() {
        return mapActionListener;
    }

    public WebPaymentListener getWebPaymentListener() {
        return webPaymentListener;
    }

    /** What the web payment screen calls; each call goes to the registered listener, if any. */
    public class WebPaymentListener {
        /**
         * The chosen method's token and type (a decimal string), or a skip when withSkipPayment is
         * true; the analytics attributes travel in the listener's last argument.
         */
        public void onPaymentResult(RiderActivity activity, @Nullable String token, @Nullable String paymentMethodType,
                                    boolean withSkipPayment, @Nullable View progressView, @Nullable String analyticsAttributes) {
            MapActionListener listener = getMapActionListener();
            if (listener != null) {
                listener.showLocationPicker(activity, token, paymentMethodType, withSkipPayment, progressView, analyticsAttributes);
            }
        }

        public void onPaymentCancelled() {
            MapActionListener listener = getMapActionListener();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }
}
