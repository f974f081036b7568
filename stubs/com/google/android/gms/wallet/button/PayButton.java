// Stand-in for Google Pay's PayButton (play-services-wallet), which Maven Central doesn't serve.
// Google Pay is not available here, so the button can't be initialized.
package com.google.android.gms.wallet.button;

import android.content.Context;
import android.widget.FrameLayout;

public class PayButton extends FrameLayout {
    public PayButton(Context context) {
        super(context);
    }

    public void initialize(ButtonOptions options) {
        throw new IllegalStateException("Google Pay is not available");
    }
}
