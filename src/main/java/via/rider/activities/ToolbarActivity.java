/*
 * Base activity that inflates a subclass's layout and turns the view with the subclass's toolbar
 * id into the support action bar. It also fills in the up icon, its accessibility label and a
 * custom title. Subclasses supply the layout and toolbar ids and may override the icon, label and
 * title key. A layout id of 0 skips both the layout and the toolbar setup.
 */
package via.rider.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import hinwech.neumunster.R;
import via.rider.ViaRiderApplication;
import via.rider.infra.utils.KeyboardUtils;

/**
 * an activity with toolbar
 */
public abstract class ToolbarActivity extends RiderActivity {
    protected Toolbar toolbar;
    /**
     * Set when the rider leaves through the up handling here; subclasses that handle home
     * themselves do not set it.
     */
    public boolean homePressed;

    protected int getHomeDescriptionRes() {
        return R.string.talkback_back;
    }

    @LayoutRes
    public abstract int getLayoutRes();

    protected int getNavigationIconRes() {
        return R.drawable.ic_close_white_24dp;
    }

    protected void setupHeadingAccessibility() {
        ViewCompat.setAccessibilityHeading(findViewById(R.id.tvScreenTitle), true);
    }

    @IdRes
    public abstract int getToolbarId();

    protected String getToolbarTitleKey() {
        return null;
    }

    protected void setupToolbar() {
        // A toolbar id of 0, or a layout without that view, leaves toolbar null, so subclasses
        // must check it before use. getSupportActionBar is non-null below because the toolbar has
        // just been installed.
        if (getToolbarId() != 0) {
            toolbar = findViewById(getToolbarId());
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                setHomeIndicator(getNavigationIconRes());
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                if (getHomeDescriptionRes() != 0) {
                    getSupportActionBar().setHomeActionContentDescription(getString(getHomeDescriptionRes()));
                }
                setupToolbarTitle();
            }
        }
    }

    protected void setupToolbarTitle() {
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        if (toolbarTitle != null) {
            // The title is looked up by key, which is null by default, and the layout's text is
            // kept when the result is empty. The heading flag is set either way.
            String text = toolbarTitles.getToolbarTitle(getToolbarTitleKey());
            if (!TextUtils.isEmpty(text)) {
                toolbarTitle.setText(text);
                setTitle(text);
            }
            ViewCompat.setAccessibilityHeading(toolbarTitle, true);
        }
    }

    protected void setHomeIndicator(int drawableRes) {
        getSupportActionBar().setHomeAsUpIndicator(drawableRes);
    }

    protected void setToolbarButtonFocusable(boolean focusable) {
        final View nextButton = findViewById(R.id.toolbar_button);
        if (nextButton != null) {
            ViewCompat.setImportantForAccessibility(nextButton, focusable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // Accessibility importance and focusability follow the flag, while the keyboard
            // navigation cluster flag is set to its inverse.
            nextButton.setKeyboardNavigationCluster(!focusable);
            nextButton.setFocusable(focusable);
            nextButton.setFocusableInTouchMode(focusable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation flags a pending data sync on the application and records
                // homePressed before finishing.
                ViaRiderApplication.getInstance2().setDataSyncPending(true);
                homePressed = true;
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void finish() {
        // Every finish, including those from subclasses, hides the soft keyboard first.
        KeyboardUtils.hideKeyboard(this);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any action bar that already exists gets the up arrow before the layout and toolbar are
        // set.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (getLayoutRes() != 0) {
            setContentView(getLayoutRes());
            setupToolbar();
        }
    }
}
