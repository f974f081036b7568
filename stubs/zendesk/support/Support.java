// Stand-in for the Zendesk Support SDK (com.zendesk:support), which Maven Central doesn't serve.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private Zendesk zendesk;

    public void init(Zendesk zendesk) {
        this.zendesk = zendesk;
    }
}
