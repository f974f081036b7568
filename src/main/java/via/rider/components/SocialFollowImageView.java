/*
 * Makes a square, padded icon button for one social link. init fixes its size, margins and padding
 * from dimension resources when it is built. bind then gives it the link's id, tag, icon, a
 * borderless ripple background, a click handler that opens the link, and an accessibility label
 * built from the link's description.
 */
package via.rider.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import hinwech.neumunster.R;

import via.rider.activities.RiderActivity;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.DialogUtils;
import via.rider.util.social.SocialLink;

public class SocialFollowImageView extends AppCompatImageView {

    protected static final ViaLogger logger = ViaLogger.getLogger(SocialFollowImageView.class);

    public SocialFollowImageView(Context context) {
        super(context);
        init();
    }

    @NonNull
    private TypedValue getSelectableBackgroundResource() {
        TypedValue selectableItemBackground = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless,
                                                 selectableItemBackground, true);
        return selectableItemBackground;
    }

    /**
     * Margins and padding both come from social_followus_padding; the icon is a square of
     * social_followus_size. The params are LinearLayout params, so the view is meant to sit in a
     * LinearLayout.
     */
    private void init() {
        int paddingSize = getResources().getDimensionPixelSize(R.dimen.social_followus_padding);
        int iconSize    = getResources().getDimensionPixelSize(R.dimen.social_followus_size);
        int gapSize     = getResources().getDimensionPixelSize(R.dimen.social_followus_padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        params.setMarginStart(gapSize);
        params.setMarginEnd(gapSize);
        setLayoutParams(params);

        setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
    }

    public void bind(RiderActivity activity, SocialLink link) {
        setId(link.getViewId());
        setTag(link.getLabel());
        // Resolves the theme's borderless selectable background to a resource id, giving a ripple
        // not clipped to the icon bounds.
        setBackgroundResource(getSelectableBackgroundResource().resourceId);
        setImageResource(link.getIconRes());
        setOnClickListener(new ButtonClickListener() {
            @Override
            public void onButtonClick(View v) {
                // Any Throwable from opening the link is caught, logged with the link label, and
                // reported to the user as a general sharing error alert.
                try {
                    link.openLink(activity);
                } catch (Throwable t) {
                    logger.warning("Couldn't follow page of type " + link.getLabel(), t);
                    DialogUtils.showAlert(activity, activity.getString(R.string.general_sharing_error));
                }
            }
        });
        ViewCompat.setAccessibilityDelegate(this,new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Clearing the class name stops TalkBack from announcing a widget type, so only
                // the talkback_link label built from the link's description is read.
                info.setClassName(null);
                setContentDescription(getContext().getString(R.string.talkback_link, link.getContentDescription()));
            }
        });

    }
}
