/*
 * Shows one saved-place card whose look is recomputed from two ints: state (0 not set, 1 ready)
 * and viewType (0 general, 1 work, 2 home). Every setter stores its value and re-runs
 * refreshViews, which sets colors, icon, background, texts and delete-button visibility from
 * scratch. For work and home cards refreshViews supplies the name itself, and in state 0 also an
 * address hint, overwriting values given through setName and setAddress. A static map of the place
 * is loaded separately from its coordinates.
 */
package via.rider.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.RequestBuilder;

import hinwech.neumunster.R;

import via.rider.ViaRiderApplication;
import via.rider.util.LayoutDirectionChooser;
import via.rider.util.MapUrlBuilder;

public class FavoriteCardView extends LinearLayout {

    private int state;
    private int viewType;
    private ImageView iconView;
    private AppCompatImageButton deleteButton;
    private CustomTextView addressView;
    private CustomTextView nameView;
    private RelativeLayout itemContainer;
    private ImageView mapImageView;
    private ImageView backgroundView;
    private String nameText;
    private String addressText;
    private View leftLine;


    /**
     * Both ints start at 0, so a new card first renders as an unset general card with null name
     * and address.
     */
    public FavoriteCardView (Context context) {
        super(context);
        initViews(context);

    }


    private void initViews (Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.favorite_card, this, true);

        iconView              = view.findViewById(R.id.favorite_icon);
        deleteButton          = view.findViewById(R.id.favorite_delete);
        addressView           = view.findViewById(R.id.favorite_address);
        nameView              = view.findViewById(R.id.favorite_name);
        itemContainer         = view.findViewById(R.id.favorite_item_container);
        mapImageView          = view.findViewById(R.id.fav_map_static_img);
        backgroundView        = view.findViewById(R.id.ivFavBackground);
        leftLine              = findViewById(R.id.leftLine);

        refreshViews();
    }

    /**
     * With state 0 and viewType 2, the name becomes favorites_set_home_address and the address
     * becomes the home hint, whatever was set before. With state 1 and viewType 2, the name
     * becomes favorites_home_address and the stored address is kept. General cards keep the
     * caller's name and address in both states. Values outside these ranges fall through both
     * switches and change only the shared views below.
     */
    private void refreshViews() {
        // state: 0 = not set, 1 = ready
        switch (state) {
            case 0:
                addressView.setTextColor(ContextCompat.getColor(getContext(), R.color.favorites_address_color));
                nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.favorites_name_disabled_color));
                leftLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.favorites_disabled_color));
                break;
            case 1:
                addressView.setTextColor(ContextCompat.getColor(getContext(), R.color.favorites_address_color));
                nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.favorites_name_color));
                leftLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.favorites_name_color));
                break;
        }

        // view type: 0 = general, 1 = work, 2 = home
        switch (viewType) { // prepare default state
            case 0:
                iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_fav_empty_pickup, null));
                backgroundView.setImageResource(R.drawable.ic_fav_default_bg);
                break;
            case 2:
                iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), state == 0 ? R.drawable.ic_disabled_fav_home : R.drawable.ic_pickup_fav_home, null));
                nameText = getResources().getString(R.string.favorites_home_address);
                if ( state == 0 ) {
                    nameText = getResources().getString(R.string.favorites_set_home_address);
                    addressText = getResources().getString(R.string.favorites_add_home_address_hint);
                }
                backgroundView.setImageResource(state == 0 ? R.drawable.ic_fav_home_empty_bg : R.drawable.ic_fav_home_bg);
                break;
            case 1:
                iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), state == 0 ? R.drawable.ic_disabled_fav_work : R.drawable.ic_pickup_fav_work, null));
                nameText = getResources().getString(R.string.favorites_work_address);
                if ( state == 0 ) {
                    nameText = getResources().getString(R.string.favorites_set_work_address);
                    addressText = getResources().getString(R.string.favorites_add_work_address_hint);
                }
                backgroundView.setImageResource(state == 0 ? R.drawable.ic_fav_work_empty_bg : R.drawable.ic_fav_work_bg);
                break;
        }
        // The delete button appears only for ready cards, and its spoken label embeds the current
        // name through the talkback_delete_favorite format.
        deleteButton.setVisibility(state == 0 ? GONE : VISIBLE);
        deleteButton.setContentDescription(String.format(getContext().getString(R.string.talkback_delete_favorite), nameText));
        nameView.setText(nameText);
        addressView.setText(addressText);
        // The background art is pinned to the trailing edge: end-aligned in left-to-right layouts
        // and start-aligned in right-to-left ones.
        backgroundView.setScaleType(
            LayoutDirectionChooser.chooseByLayoutDirection(getContext(), new LayoutDirectionChooser.LayoutChoice<ImageView.ScaleType>() {
                @Override
                public ImageView.ScaleType getLtrValue() {
                    return ImageView.ScaleType.FIT_END;
                }

                @Override
                public ImageView.ScaleType getRtlValue() {
                    return ImageView.ScaleType.FIT_START;
                }
            })
        );

    }

    /**
     * Passes the URL that MapUrlBuilder.build makes from the given coordinates into a Glide
     * request chain started on the application instance, with mapImageView as the final target.
     */
    public void loadMapImage(Context context, double lat, double lng) {
        ((RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(ViaRiderApplication.getInstance()).load(MapUrlBuilder.build(context,
                lat, lng)).dontTransform()).dontAnimate()).into(mapImageView);

    }




    /**
     * For work and home cards in state 0, the refresh replaces this address with the hint at once.
     */
    public void setAddress(String address) {
        this.addressText = address;
        refreshViews();
    }

    /**
     * For work and home cards, the refresh replaces this name with the fixed label at once.
     */
    public void setName(String name) {
        this.nameText = name;
        refreshViews();
    }

    public void setOnDeleteClickListener(OnClickListener deleteListener) {
        this.deleteButton.setOnClickListener(deleteListener);
    }

    public void setOnEditClickListener(OnClickListener editlistener) {
        this.itemContainer.setOnClickListener(editlistener);
    }

    public void setState(int state) {
        this.state = state;
        refreshViews();
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        refreshViews();
    }
}
