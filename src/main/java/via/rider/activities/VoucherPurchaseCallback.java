package via.rider.activities;

import android.content.Context;
import android.content.Intent;

import via.rider.components.payment.VoucherInputView;

/**
 * Intent for the web page where a voucher can be bought, opened from the voucher link of the voucher form on
 * the payment methods screen. The page title is the link text the rider tapped.
 */
class VoucherPurchaseCallback extends Intent {

    VoucherPurchaseCallback(EditPaymentMethodsActivity activity, Context packageContext, Class<?> cls,
                            String link, VoucherInputView voucherInputView) {
        super(packageContext, cls);
        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", link);
        CharSequence title = voucherInputView != null ? voucherInputView.getVoucherLinkText() : null;
        if (title != null && title.length() > 0) {
            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", title.toString());
        }
    }
}
