// Stand-in for the Zendesk Support SDK (com.zendesk:support), which Maven Central doesn't serve:
// the configuration of the request (ticket) screen.
package zendesk.support.request;

import zendesk.configurations.Configuration;

public final class RequestActivity {
    private RequestActivity() {}

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Configuration config() {
            return new Configuration() {};
        }
    }
}
