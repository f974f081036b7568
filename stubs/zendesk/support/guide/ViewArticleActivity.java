// Stand-in for the Zendesk Support SDK (com.zendesk:support), which Maven Central doesn't serve:
// the configuration of the article screen.
package zendesk.support.guide;

import zendesk.configurations.Configuration;

public final class ViewArticleActivity {
    private ViewArticleActivity() {}

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean contactUsButtonVisible = true;

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUsButtonVisible = visible;
            return this;
        }

        public Configuration config() {
            return new Configuration() {};
        }
    }
}
