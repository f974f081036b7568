package via.rider.activities.support;

import via.rider.activities.GenericWebViewActivity;

/**
 * The support form a support action opens: a web page, which may ask for files to attach.
 */
public class SupportCenterWebViewActivity extends GenericWebViewActivity {
    @Override
    protected String getWebViewType() {
        return "Support";
    }
}
