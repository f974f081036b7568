/*
 * Manual-entry panel for a QR code with two input modes picked from the app configuration: FIXED
 * shows a fixed-length code view that reports itself once complete, CUSTOM shows a free-text field
 * with a Done button. Either path hands the entered string to the registered QrScanResultListener
 * and clears the input. The caller then reports the outcome through showScanResult, which plays a
 * success animation or brings the input back, and resetView returns the panel to its empty
 * starting state.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import hinwech.neumunster.R;

import org.jetbrains.annotations.NotNull;

import via.rider.components.verification.InputCodeView;
import via.rider.frontend.entity.rider.QRManualInput;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.controller.ControllerCallback;
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint;
import via.rider.util.DialogUtils;

public class QrEnterManuallyView extends LinearLayout implements InputCodeView.CodeEnteredListener {

    private TextView titleView;
    private ImageView backButton;

    private View inputCodeLayout;
    private InputCodeView inputCodeView;
    /**
     * While null, completed or submitted codes are neither reported nor cleared.
     */
    private QrCodeAnalyzer.QrScanResultListener scanResultListener;

    private View scanResultView;
    private View doneButton;
    private TextView customQrCodeInput;
    private ViewGroup customInputLayout;
    private LottieAnimationView scanResultAnimation;

    public QrEnterManuallyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @NotNull
    private TextWatcher getCustomQRCodeWatcher() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only whitespace counts as empty, so "  " keeps Done disabled while " ab" enables
                // it; onDoneClicked sends the untrimmed text.
                if (s.toString().trim().length() == 0) {
                    doneButton.setEnabled(false);
                } else {
                    doneButton.setEnabled(true);
                }
            }
        };
    }

    @NotNull
    private View.OnClickListener getDoneClickListener() {
        return this::onDoneClicked;
    }

    private QRManualInput getQRManualInput() {
        // FIXED is the fallback handed to resolveOrElse when the configuration value can't be
        // resolved.
        return ObjectUtils.resolveOrElse(() -> LocalRiderConfigurationRepositoryEntrypoint.get().getAppConfigurationMap().getQRManualInput(), QRManualInput.FIXED);
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_qr_scan_enter_manually, this);
        findViewById(R.id.rlInstructions).setBackgroundResource(R.color.primaryPickupColor);
        titleView = findViewById(R.id.tvDialogTitle);
        backButton = findViewById(R.id.ivBack);

        inputCodeLayout = findViewById(R.id.llInputCode);
        inputCodeView = findViewById(R.id.inputCodeView);
        // Must be registered before any input, since onCodeChanged is the only way a fixed-length
        // code gets reported.
        inputCodeView.setCodeEnteredListener(this);
        inputCodeView.requestCodeFocus();
        inputCodeView.setEnabled(true);

        scanResultView = findViewById(R.id.clScanResult);
        scanResultAnimation = findViewById(R.id.lottieScanResult);

        customInputLayout = findViewById(R.id.llInputCodeCustom);
        doneButton = findViewById(R.id.btnDone);
        customQrCodeInput = findViewById(R.id.tvCustomQRCode);
        customQrCodeInput.addTextChangedListener(getCustomQRCodeWatcher());

        doneButton.setOnClickListener(getDoneClickListener());

        // Applies the configured mode and clears both inputs before the view is first shown.
        resetView();
    }

    private boolean isQrServerValidation() {
        // Defaults to false, so a failed camera scan shows the alert dialog unless the
        // configuration turns on server validation.
        return (boolean) ObjectUtils.resolveOrElse(() -> LocalRiderConfigurationRepositoryEntrypoint.get().getAppConfigurationMap().isQRServerValidation(), Boolean.FALSE);
    }

    private void onDoneClicked(View view) {
        if (scanResultListener != null) {
            String value = customQrCodeInput.getText().toString();
            if (!TextUtils.isEmpty(value)) {
                scanResultListener.onQrScanned(value);
                // The field is cleared only after the listener has taken the value.
                customQrCodeInput.setText("");
            }
        }
    }

    private void onScanFailDismissed(DialogInterface dialog, int id) {
        inputCodeView.clearCode2();
        customQrCodeInput.setText("");
    }

    private void setInputCodeLayoutVisibility(int visibility) {
        QRManualInput qrManualInput = getQRManualInput();

        // Fixed input code logic
        if (QRManualInput.FIXED.equals(qrManualInput)) {
            inputCodeLayout.setVisibility(visibility);
        } else {
            inputCodeLayout.setVisibility(GONE);
        }

        // Custom input code logic
        if (QRManualInput.CUSTOM.equals(qrManualInput)) {
            customInputLayout.setVisibility(visibility);
        } else {
            customInputLayout.setVisibility(GONE);
        }
    }

    public void clearInput() {
        inputCodeView.showCodeKeyboard();
    }

    public void resetView() {
        setInputCodeLayoutVisibility(VISIBLE);
        scanResultView.setVisibility(GONE);
        customQrCodeInput.setText("");
        inputCodeView.resetCode(true);
    }

    public void showScanResult(boolean isSuccess, Activity activity, ControllerCallback controllerCallback, boolean isManualInput) {
        inputCodeView.setEnabled(isSuccess);

        if (isSuccess) {
            scanResultView.setVisibility(VISIBLE);
            setInputCodeLayoutVisibility(GONE);
            scanResultAnimation.setAnimation("qr_code_manual_success.json");
            scanResultAnimation.removeAllAnimatorListeners();
            // The caller's callback runs when the animation ends or is cancelled.
            scanResultAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (controllerCallback != null) {
                        controllerCallback.onComplete();
                    }
                    scanResultAnimation.removeAllAnimatorListeners();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (controllerCallback != null) {
                        controllerCallback.onComplete();
                    }
                    scanResultAnimation.removeAllAnimatorListeners();
                }
            });
            scanResultAnimation.playAnimation();
        } else {
            scanResultView.setVisibility(GONE);
            scanResultAnimation.cancelAnimation();
            setInputCodeLayoutVisibility(VISIBLE);
            inputCodeView.setEnabled(true);
            // Server validation or manual input clears the fields silently; a failed camera scan
            // under local validation shows an alert and clears the fields only when it is
            // dismissed.
            if (isQrServerValidation() || isManualInput) {
                inputCodeView.clearCode2();
                customQrCodeInput.setText("");
            } else {
                DialogUtils.showAlertWithListener(
                        activity,
                        activity.getString(R.string.qr_scan_fail),
                        this::onScanFailDismissed);
            }
            // On failure the callback runs right away, without waiting for the alert to be
            // dismissed.
            if (controllerCallback != null) {
                controllerCallback.onComplete();
            }
        }
    }

    public void setOnBackClickListener(OnClickListener backClickListener) {
        backButton.setOnClickListener(backClickListener);
    }

    /**
     * Only the count of decimal characters matters: 4821 sets a length of 4, while -12 counts the
     * minus sign and sets 3.
     */
    public void setQRVerificationCode(int code) {
        if (inputCodeView != null) {
            String str = String.valueOf(code);

            if (!TextUtils.isEmpty(str)) {
                inputCodeView.setCodeLength(str.length());
            }
        }
    }

    public void setQrScanResultListener(QrCodeAnalyzer.QrScanResultListener scanResultListener) {
        this.scanResultListener = scanResultListener;
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    @Override
    public void onCodeChanged(String inputCode, boolean isComplete) {
        // Partial input is ignored; a complete code is sent and the view reset for the next
        // attempt.
        if (isComplete) {
            if (scanResultListener != null) {
                String value = inputCodeView.getCode();
                scanResultListener.onQrScanned(value);
                inputCodeView.resetCode(true);
            }
        }
    }
}
