/*
 * Shared base for the profile and payment chip views. initViews looks up the profile logo, name,
 * switch triangle and progress spinner, and the payment icon, label, divider and arrow. The
 * setters then change those views' visibility, alpha, clickability, images, text and accessibility
 * descriptions. showLoading and enableProfileSelection mirror each other, locking or unlocking
 * both halves together, and isLoading reads back the spinner visibility they set. Every setter
 * uses the looked-up view fields, so initViews must have run before any of them is called.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import via.rider.AppConstants;
import via.rider.activities.ProfilePaymentView;
import via.rider.components.map.ControllerView;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.util.ImageLoader;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.ProfileUtils;

public abstract class BaseProfilePaymentView extends ControllerView{
	
	private static final ViaLogger logger = ViaLogger.getLogger(ProfilePaymentView.class);
	
	private View profileLogoContainer;
	protected CustomTextView profileNameView;
	protected TextView paymentMethodNameView;
	
	protected ImageView profileLogoView, paymentMethodIconView, switchTriangleView, paymentArrowView;
	private ImageView profileProgressView, paymentProgressView;
	
	protected View profileSelectionView, paymentMethodView, paymentDividerView;

    /**
     * Gate for setCardEditable: while a subclass holds it false, card clickability and the edit
     * arrow are left as they are.
     */
    protected boolean editable = true;

    public BaseProfilePaymentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void initViews()
    {
    	super.initViews();
    	
    	profileSelectionView = findViewById(R.id.llProfileSelection);
        profileLogoContainer = findViewById(R.id.llProfileLogo);
        profileLogoView = (ImageView) findViewById(R.id.ivProfileLogo);
        profileProgressView = (ImageView) findViewById(R.id.ivChooseProfileProgress);
        paymentProgressView = (ImageView) findViewById(R.id.ivPaymentMethodsProgress);
        profileNameView = (CustomTextView)findViewById(R.id.tvProfileName);
        paymentMethodView = findViewById(R.id.rlPaymentMethod);
        paymentMethodIconView = (ImageView) findViewById(R.id.ivProfilePaymentMethod);
    	paymentDividerView = findViewById(R.id.paymentDividerVertical);
        switchTriangleView = (ImageView) findViewById(R.id.ivSwitchProfileTriangle);
        paymentArrowView = (ImageView) findViewById(R.id.ivPaymentArrow);
        paymentMethodNameView = (TextView) findViewById(R.id.tvPaymentMethodName);

    	AccessibilityUtils.INSTANCE.removeActionClick(paymentMethodView);
    }
    
    /**
     * The width the view wants when it may be as wide as it likes; it is measured again for this.
     */
    protected static int getMeasuredViewWidth(View view) {
        // Measuring with UNSPECIFIED in both directions replaces the view's last measured size,
        // which stays until its parent measures it again.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredWidth();
    }

    public void enableProfileSelection() {
    	setProfileSelectionClickable(true);
    	paymentMethodView.setClickable(true);
    	
    	setEnabled(true);
    	
    	// enable profiles
    	setCreditCardsEnabled(true);
    	setProfilesEnabled(true);
    	
    	// Hiding the spinner is what makes isLoading return false again.
    	profileProgressView.setVisibility(View.INVISIBLE);
    	// Only the toolbar subclass swaps the logo for the spinner; other subclasses keep the
    	// logo's visibility unchanged here.
    	if(this instanceof ToolbarProfilePaymentView)
    		profileLogoView.setVisibility(View.VISIBLE);
    	
        // The spinner animation is stopped only when its drawable is Animatable; a static drawable
        // is just hidden.
        Drawable drawable = profileProgressView.getDrawable();
        if (drawable instanceof Animatable) 
        	((Animatable) drawable).stop();
    }

    public boolean isLoading() {
    	// Only showLoading and enableProfileSelection change the spinner's visibility in this
    	// class, so this is true from a showLoading call until the next enableProfileSelection.
    	return profileProgressView.getVisibility() == View.VISIBLE;
    }
    
    public void showAddCardIcon() {
        // The add-card state uses a square icon_size_smedium icon, unlike the wider card size that
        // setPaymentMethodIcon sets; requestLayout applies the changed layout params.
        paymentMethodIconView.setImageResource(R.drawable.ic_add_card_small);
        int iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.icon_size_smedium);
        paymentMethodIconView.getLayoutParams().width = iconSize;
        paymentMethodIconView.getLayoutParams().height = iconSize;
        paymentMethodIconView.requestLayout();
    }

    public void setPaymentMethodIcon(@DrawableRes int placeHolder, String iconUrl) {
        // Hands the URL and the placeholder resource to ImageLoader, then resizes the icon view to
        // toolbar_profile_cc_width by toolbar_profile_icon_size, undoing the square add-card size.
        ImageLoader.showImage(iconUrl,  placeHolder, paymentMethodIconView);
        paymentMethodIconView.getLayoutParams().width = getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_profile_cc_width);
        paymentMethodIconView.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_profile_icon_size);
        paymentMethodIconView.requestLayout();
    }

    public void showLoading() {
    	// Locks both halves at once: clicks, enabled state and alpha, so no profile or payment
    	// change can start while the spinner runs.
    	setProfileSelectionClickable(false);
    	paymentMethodView.setClickable(false);
    	
    	setEnabled(false);
    	
    	// disable profiles
    	setCreditCardsEnabled(false);
    	setProfilesEnabled(false);
    	
    	profileProgressView.setVisibility(View.VISIBLE);
    	if(this instanceof ToolbarProfilePaymentView)
    		profileLogoView.setVisibility(View.INVISIBLE);
    	
        Drawable drawable = profileProgressView.getDrawable();
        if (drawable instanceof Animatable) 
        	((Animatable)drawable).start();    	
    }

    public void setPaymentDividerVisible(boolean visible)
    {
    	paymentDividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPaymentMethodVisible(boolean visible)
    {
        paymentMethodView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setContentVisible(boolean visible)
    {
        // Passing true hides the profile selection and the divider; passing false shows them.
        setProfileSelectionVisible(!visible);
        setPaymentDividerVisible(!visible);
    }
    
    public void setProfileLogoVisible(boolean visible) {
    	profileLogoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProfileSelectionVisible(boolean visible)
    {
    	profileSelectionView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public void setSwitchTriangleVisible(boolean arrowVisible) {
    	switchTriangleView.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is not used; the pixel count of 42dp is passed in its place on
        // every measure pass.
        super.onMeasure(widthMeasureSpec, (int)KeyboardVisibilityUtils.dpToPx(getContext(), 42));
    }

    public void setCardEditable(boolean editable)
    {
        // Acts only while editable is true. The chip's clickability and edit arrow then follow the
        // argument: for example, false makes the chip unclickable and removes the arrow from
        // layout with GONE.
        if (this.editable)
        {
            paymentMethodView.setClickable(editable);
            setEditPaymentMethodArrowVisibility(editable ? View.VISIBLE : View.GONE);
        }
    }

    public void setCreditCardsEnabled(boolean enabled) {
    	// Enabled uses alpha AppConstants.DEFAULT_SCALE and disabled uses HALF_SCALE, on both the
    	// card icon and the arrow; clickability is not touched here.
    	paymentMethodIconView.setAlpha(enabled ? AppConstants.DEFAULT_SCALE : AppConstants.HALF_SCALE);
    	paymentArrowView.setAlpha(enabled ? AppConstants.DEFAULT_SCALE : AppConstants.HALF_SCALE);
    }
    
    public void setEditPaymentMethodArrowVisibility(int visibility)
    {
        paymentArrowView.setVisibility(visibility);
    }

    public void setPaymentMethodClickListener(View.OnClickListener clickListener)
    {
        paymentMethodView.setOnClickListener(clickListener);
    }

    public void setPaymentMethodLabel(String paymentMethodName)
    {
        paymentMethodNameView.setText(paymentMethodName);
    	// The TalkBack description joins the formatted chip text and the manage-payment-methods
    	// text with one space, so both are read as a single label.
    	paymentMethodView.setContentDescription(getContext().getString(R.string.talkback_payment_method_chip, paymentMethodName) + " " +
                getContext().getString(R.string.talkback_manage_your_payment_methods));
    }
    
    public void setProfileIcon(@DrawableRes int iconResId) {
    	profileLogoView.setImageResource(iconResId);
    }

    public void setProfileName(@Nullable String profileNameText)
    {
        profileNameView.setText(profileNameText);
        // The tag is applied after the text is set, on every name change.
        ProfileUtils.tagProfileNameView(profileNameView);
    	// This description is a fixed string and does not contain the profile name.
    	profileSelectionView.setContentDescription(getContext().getString(R.string.talkback_switch_profile));
    }

    public void setProfileSelectionClickListener(View.OnClickListener clickListener)
    {
    	profileSelectionView.setOnClickListener(clickListener);
    }

    protected void setProfileSelectionClickable(boolean clickable)
    {
        logger.debug("setProfileSelectionClickable clickable:" + clickable);
        profileSelectionView.setClickable(clickable);
    }
	
    public void setProfilesEnabled(boolean enabled) {
    	profileLogoView.setAlpha(enabled ? AppConstants.DEFAULT_SCALE : AppConstants.HALF_SCALE);
    }
	
    public void setProfilesSwitchable(boolean switchable) {
        // Ties clicks on the selection area to the triangle hint, so after this call the triangle
        // is shown exactly when the area is clickable.
        setProfileSelectionClickable(switchable);
        setSwitchTriangleVisible(switchable);
    }
}
