// Stand-in for the Zendesk Support SDK (com.zendesk:support), which Maven Central doesn't serve.
package zendesk.support.guide;

public final class HelpCenterActivity {
    private HelpCenterActivity() {}

    public static HelpCenterConfiguration.Builder builder() {
        return new HelpCenterConfiguration.Builder();
    }
}
