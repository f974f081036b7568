/*
 * Single share-channel button: bind copies a ShareChannel's view id, label tag, icon and spoken
 * title onto the inflated view, and tapping the icon asks the channel to share through the given
 * activity.
 */
package via.rider.components;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hinwech.neumunster.R;

import via.rider.activities.RiderActivity;
import via.rider.util.social.ShareChannel;

public class ShareItemView extends RelativeLayout {

    private ImageView shareIcon;

    public ShareItemView(Context context ) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_share_item_boarded, this);
        shareIcon = findViewById(R.id.imageView_share_type_icon);
    }

    public void bind(RiderActivity activity, ShareChannel channel) {
        setId(channel.getViewId());
        setTag(channel.getLabel());
        shareIcon.setImageResource(channel.getIconRes());
        shareIcon.setContentDescription(activity.getString(channel.getTitleRes()));

        // Only the icon gets the click listener, not the whole row.
        shareIcon.setOnClickListener(new ButtonClickListener() {
            @Override
            public void onButtonClick(View v) {
                channel.share(activity, true);
            }
        });
    }
}
