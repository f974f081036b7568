/*
 * Hosts a camera preview that feeds frames to a QrCodeAnalyzer on a single background thread and
 * turns the results into on-screen states. When the view becomes visible with camera permission,
 * it obtains the CameraX provider asynchronously and binds the back camera's preview and analysis
 * use cases to the hosting activity's lifecycle. refreshState resets the result UI and, without
 * permission, shows a permission prompt. The first decoded code of a session sets resultHandled,
 * unbinds the camera on the main thread and goes to the registered listener. The owner then calls
 * showResult to display success or failure, and refreshState to arm scanning again. The context
 * must be a RiderActivity that is also a LifecycleOwner.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;
import com.google.common.util.concurrent.ListenableFuture;

import hinwech.neumunster.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import via.rider.activities.RiderActivity;
import via.rider.activities.common.ActivityIntentsKt;
import via.rider.frontend.entity.rider.QRManualInput;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.controller.ControllerCallback;
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint;
import via.rider.util.PermissionUtilsKt;
import via.rider.util.ViaPermission;

/**
 * Custom view for QR scanning.
 * Contains all UI elements, logic, functionality for QR scanning.
 */
public class QrScanView extends ConstraintLayout implements QrCodeAnalyzer.QrScanResultListener{

    private final static ViaLogger logger = ViaLogger.getLogger(QrScanView.class);

    /**
     * Registered by the owner through setQrScanResultListener and always called on the main
     * thread.
     */
    private QrCodeAnalyzer.QrScanResultListener qrResultListener;
    private TextView titleView;
    private TextView scanResultText;
    private LottieAnimationView scanResultAnimation;
    private View scanResultBackground;
    private Button tryAgainButton;
    private Button contactSupportButton;
    private Button enterManuallyButton;
    private LottieAnimationView progressAnimation;
    private View resultIndicator;
    /**
     * Subscription of the permission-polling timer; it is disposed before a new timer starts and
     * whenever a child view is removed.
     */
    private Disposable scanDisposable;
    private ImageView closeButton;

    private PreviewView cameraPreview;
    /**
     * Runs frame analysis on one thread; it is shut down on detach and replaced on the next
     * attach, because a shut-down executor accepts no new tasks.
     */
    private ExecutorService analysisExecutor;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Stays null until the provider future completes, so unbindCamera calls made before then do
     * nothing.
     */
    private ProcessCameraProvider cameraProvider = null;
    /**
     * Last permission state seen by the timer; a change between ticks triggers refreshState.
     */
    private boolean cameraPermissionGranted;

    /**
     * Set by the first scan of a session so that later frames are ignored; cleared again by
     * refreshState.
     */
    private final AtomicBoolean resultHandled = new AtomicBoolean(false);

    public QrScanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Reads the manual-input mode from the local app configuration, with FIXED as the fallback
     * value.
     */
    private QRManualInput getQRManualInput() {
        return ObjectUtils.resolveOrElse(
                () -> LocalRiderConfigurationRepositoryEntrypoint.get()
                            .getAppConfigurationMap().getQRManualInput(),
                QRManualInput.FIXED);
    }

    /**
     * Each call requests a fresh provider future, and its listener binds the camera on the main
     * thread once the provider is ready. Both onVisibilityAggregated and refreshState call this,
     * so binding can happen more than once; bindCamera unbinds first to keep only the latest
     * binding.
     */
    private void initCameraProvider(){
        cameraProviderFuture = ProcessCameraProvider.getInstance(getContext());
        cameraProviderFuture.addListener(this::onCameraProviderReady, ContextCompat.getMainExecutor(getContext()));
    }

    private void initViews(){
        // The layout is inflated into this view first, so the findViewById lookups below resolve
        // against its children.
        inflate(getContext(), R.layout.view_qr_scan, this);

        logger.debug("init was called");

        final int paddingBottom = getResources().getDimensionPixelSize(R.dimen.qr_view_bottom_padding);
        setPadding(0, 0, 0, paddingBottom);
        setBackgroundResource(R.color.primaryPickupColor);

        titleView = findViewById(R.id.tvDialogTitle);

        scanResultText = findViewById(R.id.tvScanResult);
        scanResultAnimation = findViewById(R.id.lottieScanResult);
        scanResultBackground = findViewById(R.id.qrScanResultBg);

        tryAgainButton = findViewById(R.id.btnScanTryAgain);
        contactSupportButton = findViewById(R.id.btnContactSupport);
        enterManuallyButton = findViewById(R.id.btnEnterManually);

        progressAnimation = findViewById(R.id.lottieProgressBar);

        cameraPreview = findViewById(R.id.cameraPreview);
        resultIndicator = findViewById(R.id.qrResultIndicator);
        closeButton = findViewById(R.id.ivClose);

        // Created here rather than on attach, so bindCamera already has an executor.
        analysisExecutor = Executors.newSingleThreadExecutor();
    }

    private boolean isCameraPermissionGranted(){
        return PermissionUtilsKt.hasPermission(getContext(), ViaPermission.Camera);
    }

    /**
     * Runs on the main executor after the future has completed, so get() does not block; a failure
     * is only logged and leaves the camera unbound.
     */
    private void onCameraProviderReady() {
        try {
            cameraProvider = cameraProviderFuture.get();
            bindCamera(cameraProvider);
        } catch (ExecutionException | InterruptedException e) {
            logger.warning("Unable to get camera provider",e);
        }
    }

    /**
     * The granted set is not used; refreshState reads the permission again itself.
     */
    private Unit onPermissionGranted(Set<? extends ViaPermission> alwaysGranted) {
        refreshState(false);
        return null;
    }

    /**
     * The timer is started before the user is sent to the app settings, so switching the
     * permission on there is noticed within the polling window and the view refreshes.
     */
    private Unit onPermissionDenied(Set<? extends ViaPermission> alwaysDenied) {
        startScanTimer();
        ActivityIntentsKt.openAppSettings((RiderActivity) getContext());
        refreshState(false);
        return null;
    }

    /**
     * Compares the cached state with the current permission so that refreshState runs only on a
     * change, not on every tick.
     */
    private void onScanTick(Long tick) throws Exception {
        if (cameraPermissionGranted != isCameraPermissionGranted()) {
            cameraPermissionGranted = isCameraPermissionGranted();
            refreshState(false);
        }
    }

    private void unbindCamera(@Nullable ProcessCameraProvider cameraProvider) {
        if (cameraProvider != null)
            cameraProvider.unbindAll();
    }

    // Polls the camera permission once a second for 30 seconds while the user is in the app settings
    private void startScanTimer() {

        // Disposing any previous timer keeps a single poll running when the permission is denied
        // repeatedly.
        if (scanDisposable != null) {
            scanDisposable.dispose();
        }
        // Seeds the cached state so that the first tick, which is emitted immediately, does not
        // count as a change.
        cameraPermissionGranted = isCameraPermissionGranted();
        // Emits 0 through 29, the first at once and then one per second, so the last check happens
        // about 29 seconds after the start.
        scanDisposable = io.reactivex.Observable.intervalRange(0L, 30L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onScanTick);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Announces the title to accessibility services on every layout pass, so it is read when
        // the view appears.
        titleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (scanDisposable != null) {
            scanDisposable.dispose();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (analysisExecutor.isShutdown()) {
            analysisExecutor = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The camera is released before the analysis executor is shut down; onAttachedToWindow
        // recreates the executor if the view comes back.
        unbindCamera(cameraProvider);
        analysisExecutor.shutdown();
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        logger.debug("onVisibilityAggregated is called");
        // Only a visible view claims the camera; hiding the view does not unbind it here.
        if (isVisible) {
            cameraPermissionGranted = isCameraPermissionGranted();
            refreshState(false);

            // refreshState has already requested the provider when permission is granted, so this
            // makes a second request; bindCamera's unbind keeps only one binding.
            if (cameraPermissionGranted) {
                logger.debug("onVisibilityAggregated: isVisible and isCameraPermissionGranted are true");
                initCameraProvider();
            }
        }
    }

    /**
     * Returns the view to its scanning state: it clears any previous result and re-arms
     * resultHandled so the next decoded code is delivered. With permission it starts the camera
     * and the progress animation. Without permission it disables the camera, shows the permission
     * message and relabels the try-again button, optionally asking for the permission first. The
     * permission callbacks call back with false, so one call chain makes at most one request.
     */
    public void refreshState(final boolean requestCameraPermissionIfDenied) {
        resultIndicator.setVisibility(GONE);
        scanResultAnimation.cancelAnimation();
        scanResultAnimation.setImageBitmap(null);
        scanResultText.setText(null);
        resultHandled.set(false);

        if (isCameraPermissionGranted()) {
            initCameraProvider();
            progressAnimation.setVisibility(VISIBLE);
            progressAnimation.setAnimation("lottie_scan_process.json");
            progressAnimation.playAnimation();
            scanResultBackground.setVisibility(GONE);
            tryAgainButton.setVisibility(GONE);
            setEnterManuallyButtonVisibility(VISIBLE);
            contactSupportButton.setVisibility(GONE);
        } else {
            if (requestCameraPermissionIfDenied) {
                ((RiderActivity) getContext()).permissionRequester.requestPermissions(
                        new ViaPermission[]{ViaPermission.Camera},
                        alwaysGranted -> onPermissionGranted(alwaysGranted),
                        alwaysDenied -> onPermissionDenied(alwaysDenied));
            }
            setCameraEnabled(false);
            progressAnimation.setVisibility(GONE);
            tryAgainButton.setVisibility(VISIBLE);
            tryAgainButton.setText(R.string.qr_scan_permission_button);
            setEnterManuallyButtonVisibility(VISIBLE);
            scanResultText.setText(R.string.qr_scan_permission_required);
            resultIndicator.setBackgroundColor(getResources().getColor(R.color.qr_result_failure));
        }
    }

    /**
     * Shows a scan outcome and plays the result animation, calling the callback when that
     * animation ends or is cancelled. On success all action buttons are hidden. On failure,
     * try-again and contact-support appear and the camera is unbound, so scanning stays stopped
     * until refreshState. A failed scan with requestCameraPermission set runs the
     * refreshState(true) permission flow instead of the failure screen.
     */
    public void showResult(boolean qrCodeSuccess, final ControllerCallback callback, boolean requestCameraPermission) {
        progressAnimation.setVisibility(GONE);
        scanResultBackground.setVisibility(VISIBLE);
        resultIndicator.setVisibility(VISIBLE);

        if (qrCodeSuccess) {
            scanResultAnimation.setAnimation("lottie_scan_success.json");
            scanResultText.setText(R.string.qr_scan_success);
            tryAgainButton.setVisibility(GONE);
            setEnterManuallyButtonVisibility(GONE);
            contactSupportButton.setVisibility(GONE);
            resultIndicator.setBackgroundColor(getResources().getColor(R.color.qr_result_success));
        } else if (requestCameraPermission) {
            refreshState(true);
        } else {
            scanResultAnimation.setAnimation("lottie_scan_fail.json");
            scanResultText.setText(R.string.qr_scan_fail);
            tryAgainButton.setVisibility(VISIBLE);
            tryAgainButton.setText(R.string.try_again);
            contactSupportButton.setVisibility(VISIBLE);
            setEnterManuallyButtonVisibility(GONE);
            resultIndicator.setBackgroundColor(getResources().getColor(R.color.qr_result_failure));
            unbindCamera(cameraProvider);
        }

        // Listeners from an earlier result are removed, so a callback passed to a previous
        // showResult cannot fire for this animation.
        scanResultAnimation.removeAllAnimatorListeners();
        scanResultAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (callback != null) {
                    callback.onComplete();
                }
                // The listener removes itself after firing, so replaying the animation later does
                // not call this callback again.
                scanResultAnimation.removeAllAnimatorListeners();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onComplete();
                }
                scanResultAnimation.removeAllAnimatorListeners();
            }
        });

        scanResultAnimation.playAnimation();
    }

    /**
     * Only disabling has an effect: it covers the preview with the result background and releases
     * the camera. Passing true does nothing; rebinding happens through refreshState or a
     * visibility change.
     */
    public void setCameraEnabled(boolean shouldEnable) {
        if (!shouldEnable) {
            scanResultBackground.setVisibility(VISIBLE);
            unbindCamera(cameraProvider);
        }
    }

    /**
     * A DISABLED manual-input setting overrides any requested visibility and keeps the button
     * hidden; every other mode passes the request through.
     */
    private void setEnterManuallyButtonVisibility(final int visibility) {
        final int finalVisibility =
                QRManualInput.DISABLED.equals(getQRManualInput()) ?
                        GONE : visibility;
        enterManuallyButton.setVisibility(finalVisibility);
    }

    public void setEnterQRCodeManuallyClickListener(OnClickListener listener){
        enterManuallyButton.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnTryAgainClickListener(OnClickListener listener){
        tryAgainButton.setOnClickListener(listener);
    }

    public void setQRScanContactSupportClickListener(View.OnClickListener contactSupport) {
        contactSupportButton.setOnClickListener(contactSupport);
    }

    public void setQrScanResultListener(QrCodeAnalyzer.QrScanResultListener qrResultListener) {
        this.qrResultListener = qrResultListener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onQrScanned(@NotNull String qrScanned) {
        logger.debug("onQrScanned result: " + qrScanned);

        // The flag is set even when no listener is registered, so such a scan is dropped. Later
        // scans are ignored until refreshState clears the flag.
        // The analyzer calls from its executor thread; unbinding and the views need the main thread.
        if (resultHandled.compareAndSet(false, true) && qrResultListener != null) {
            ContextCompat.getMainExecutor(getContext()).execute(() -> {
                // The camera is released before the listener runs, so no further frames reach the
                // analyzer while the owner handles the code.
                unbindCamera(cameraProvider);
                progressAnimation.setVisibility(GONE);
                qrResultListener.onQrScanned(qrScanned);
            });
        }
    }

    /**
     * Builds a preview on the PreviewView surface and an analysis use case whose QrCodeAnalyzer
     * reports back to this view, then binds both to the back camera. Existing bindings are removed
     * first because the provider can be delivered more than once. Binding errors, including a
     * context that is not a LifecycleOwner, are logged and leave the camera unbound.
     */
    void bindCamera(@NonNull ProcessCameraProvider cameraProvider) {
        final CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(cameraPreview.getSurfaceProvider());

        ImageAnalysis imageAnalysis =  new ImageAnalysis.Builder().build();
        imageAnalysis.setAnalyzer(analysisExecutor, new QrCodeAnalyzer(this));

        try {
            unbindCamera(cameraProvider);
            cameraProvider.bindToLifecycle((LifecycleOwner) getContext(), cameraSelector, preview, imageAnalysis);
        } catch (Exception e) {
            logger.warning("Binding failed", e);
        }
    }
}
