package via.statemachine.analytics;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters kept for analytics events that are sent later: per analytics event class, named holders whose
 * parameters are read when the event is built.
 */
public class AnalyticsContext {

    private static final AnalyticsContext INSTANCE = new AnalyticsContext();

    private final Map<Class<?>, Map<String, IAnalyticsParameterHolder>> holders = new HashMap<>();

    public static AnalyticsContext getInstance() {
        return INSTANCE;
    }

    public synchronized void addComplexParameterToLog(Class<?> analyticsEventClass, String key, IAnalyticsParameterHolder holder) {
        Map<String, IAnalyticsParameterHolder> byKey = holders.get(analyticsEventClass);
        if (byKey == null) {
            byKey = new LinkedHashMap<>();
            holders.put(analyticsEventClass, byKey);
        }
        byKey.put(key, holder);
    }

    public synchronized <T extends IAnalyticsParameterHolder> T getComplexParameterForAnalyticsLog(Class<?> analyticsEventClass, String key) {
        Map<String, IAnalyticsParameterHolder> byKey = holders.get(analyticsEventClass);
        return byKey == null ? null : (T) byKey.get(key);
    }

    /**
     * All parameters of the holders kept for the analytics event class, read now.
     */
    public synchronized Map<String, String> getParametersForAnalyticsLog(Class<?> analyticsEventClass) {
        Map<String, String> parameters = new HashMap<>();
        Map<String, IAnalyticsParameterHolder> byKey = holders.get(analyticsEventClass);
        if (byKey != null) {
            for (IAnalyticsParameterHolder holder : byKey.values()) {
                parameters.putAll(holder.getAnalyticsParameters());
            }
        }
        return parameters;
    }
}
