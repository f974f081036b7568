/*
 * Collects a promo code as text and hands it back to the caller as an activity result, without any
 * server call. The toolbar title comes from the account's promo code menu name, with a localized
 * default as fallback. An incoming promo_code extra pre-fills the field. Done is enabled while the
 * field has text or an incoming code exists. Tapping Done returns the typed text with RESULT_OK,
 * hides the keyboard and finishes.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;

import hinwech.neumunster.R;

import via.rider.ViaRiderApplication;
import via.rider.account.data_manager.AccountManager;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.TextWatcherAdapter;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.utils.KeyboardUtils;

public class PromoCodeActivity extends ToolbarActivity implements View.OnClickListener {
    private CustomTextView toolbarTitleView;
    private CustomEditText promoCodeEditText;
    private View rootView;
    private CustomButton doneButton;
    /**
     * Shared account manager, read only when the toolbar title is built.
     */
    private final AccountManager accountDataManager = AccountManager.get();

    @Override

    public int getLayoutRes() {
        return R.layout.activity_promo_code;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public void applyWindowInsets(Insets statusBars) {
        // The top inset pads the toolbar and the bottom inset pads the root view, so content stays
        // clear of the system bars.
        toolbar.setPadding(0, statusBars.top, 0, 0);
        rootView.setPadding(0, 0, 0, statusBars.bottom);
    }

    /**
     * Any exception along the chain gives the localized promo_code_title, for example a
     * NullPointerException when there is no account response or no promo info. An empty menu name
     * gives the same title.
     */
    private String getToolbarTitle() {
        String currentMenuName;
        GetAccountResponse accountResponse = accountDataManager.getData().getAccountResponse();
        try {
            currentMenuName = accountResponse.getPromoCodeInfo().getMenuName();
            if (TextUtils.isEmpty(currentMenuName)) {
                currentMenuName = ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.promo_code_title);
            }
        } catch (Exception ex) {
            currentMenuName = ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.promo_code_title);
        }
        return currentMenuName;
    }

    @Override
    public void onClick(View view) {
        // Only the Done id is handled. The result carries the raw field text, which can be empty
        // if the user cleared a pre-filled code, because Done stays enabled in that case.
        switch (view.getId()) {
            case R.id.toolbarDone:
                Intent intent = new Intent();
                intent.putExtra("PromoCodeActivity.PROMOCODE.EXTRA", promoCodeEditText.getText().toString());
                setResult(RESULT_OK, intent);
                KeyboardUtils.hideKeyboard(this);
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = findViewById(R.id.activityRootView);

        promoCodeEditText = findViewById(R.id.promo_code_et);
        doneButton = findViewById(R.id.toolbarDone);
        doneButton.setOnClickListener(this);

        // The watcher is added before the pre-fill below, so setText there also fires it. Done
        // stays enabled after the field is cleared as long as an incoming code exists.
        promoCodeEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                boolean enabled = !TextUtils.isEmpty(editable) || hasPromoCodeExtra();
                applyDoneButtonState(enabled);
            }
        });
        // toolbar may be null. The title view is looked up inside it, and the title is only set
        // when non-empty.
        if (toolbar != null) {
            toolbarTitleView = toolbar.findViewById(R.id.toolbar_title);
            String toolbarTitle = getToolbarTitle();
            if (!TextUtils.isEmpty(toolbarTitle)) {
                toolbarTitleView.setText(toolbarTitle);
            }
        }

        // hasPromoCodeExtra guarantees a non-empty code, so length() below is safe to call on it.
        // The cursor goes to the end; for example, after "SAVE10" it sits at position 6.
        if (hasPromoCodeExtra()) {
            String promoCode = getIntent().getStringExtra("promo_code");
            promoCodeEditText.setText(promoCode);
            promoCodeEditText.setSelection(promoCode.length());
            applyDoneButtonState(true);
        } else {
            applyDoneButtonState(false);
        }
    }

    private boolean hasPromoCodeExtra() {
        return getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("promo_code"));
    }

    /**
     * The state changes three things together: the enabled flag, the text colour (grey100 or
     * grey60) and the TalkBack description, so screen readers announce whether Done can be used.
     */
    private void applyDoneButtonState(boolean enabled) {
        doneButton.setEnabled(enabled);
        doneButton.setTextColor(ContextCompat.getColor(this, enabled ? R.color.color_grey100 : R.color.color_grey60));
        doneButton.setContentDescription(getString(enabled ? R.string.talkback_promo_code_btn_enabled : R.string.talkback_promo_code_btn_disabled));
    }
}
