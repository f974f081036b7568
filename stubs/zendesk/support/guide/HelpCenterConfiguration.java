// Stand-in for the Zendesk Support SDK (com.zendesk:support), which Maven Central doesn't serve.
// The SDK's native help center screens are not here: the intent opens the help center's web pages
// (the URL given to Zendesk.init, or the first category asked for) in a browser.
package zendesk.support.guide;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import zendesk.configurations.Configuration;
import zendesk.core.Zendesk;

public final class HelpCenterConfiguration {
    private HelpCenterConfiguration() {}

    public static final class Builder {
        private boolean categoriesCollapsed;
        private boolean contactUsButtonVisible = true;
        private boolean showConversationsMenuButton = true;
        private Long[] categoryIds = new Long[0];

        public Builder withCategoriesCollapsed(boolean collapsed) {
            categoriesCollapsed = collapsed;
            return this;
        }

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUsButtonVisible = visible;
            return this;
        }

        public Builder withShowConversationsMenuButton(boolean show) {
            showConversationsMenuButton = show;
            return this;
        }

        public Builder withArticlesForCategoryIds(Long... ids) {
            categoryIds = ids;
            return this;
        }

        public Intent intent(Context context, Configuration... configurations) {
            String url = Zendesk.INSTANCE.getZendeskUrl() + "hc/";
            if (categoryIds.length > 0) {
                url += "categories/" + categoryIds[0];
            }
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
    }
}
