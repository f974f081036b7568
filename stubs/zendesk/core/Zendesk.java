// Stand-in for the Zendesk SDK core (com.zendesk:support-core), which Maven Central doesn't serve.
// It keeps the help center URL and identity the app gives it; no Zendesk service is contacted.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private String zendeskUrl;
    private Identity identity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
    }

    public String getZendeskUrl() {
        return zendeskUrl;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
