/*
 * Profile kinds, each holding a title string resource and three icon drawables: a primary icon, a
 * toolbar icon and a disabled icon. Every constant passes the same resource for the primary and
 * toolbar icons. SELF_BUSINESS and CORPORATE_BUSINESS share every resource, so the UI cannot tell
 * those two apart from these values alone.
 */
package via.rider.frontend.entity.person;

import hinwech.neumunster.R;

import java.io.Serializable;

public enum PersonaType implements Serializable {

    PERSONAL(R.string.profile_personal_title, R.drawable.ic_profile_personal_enabled,
            R.drawable.ic_profile_personal_enabled, R.drawable.ic_profile_personal_disabled),
    SELF_BUSINESS(R.string.profile_business_title, R.drawable.ic_profile_business_enabled,
            R.drawable.ic_profile_business_enabled, R.drawable.ic_profile_business_disabled),
    CORPORATE_BUSINESS(R.string.profile_business_title, R.drawable.ic_profile_business_enabled,
            R.drawable.ic_profile_business_enabled, R.drawable.ic_profile_business_disabled);

    private int mTextId;
    private int mPrimaryStatesIconId;
    private int mToolbarStatesIconId;
    private int mDisabledIconId;

    /**
     * Arguments are taken in the order title, primary icon, toolbar icon, disabled icon. This
     * order must be kept when adding a constant.
     */
    PersonaType(final int textId, final int primaryStatesIconId, final int toolbarStatesIconId,
                final int disabledIconId) {
        mTextId = textId;
        mPrimaryStatesIconId = primaryStatesIconId;
        mToolbarStatesIconId = toolbarStatesIconId;
        mDisabledIconId = disabledIconId;
    }

    public int getTextId() {
        return mTextId;
    }

    public int getPrimaryStatesIconId() {
        return mPrimaryStatesIconId;
    }

    /**
     * Returns the value stored from the constructor's toolbarStatesIconId argument.
     */
    public int getToolbarIconId() {
        return mToolbarStatesIconId;
    }

    public int getDisabledIconId() {
        return mDisabledIconId;
    }
}
