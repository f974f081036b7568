/*
 * Shows a live preview from the back camera and passes frames to a QrCodeAnalyzer, then reports
 * the first decoded value to qrScanResultListener. When the view becomes visible and camera
 * permission is held, requestCameraProvider fetches the provider asynchronously. Its callback runs
 * on the main thread and calls bindCamera, which binds the preview and analysis use cases to the
 * hosting lifecycle. Results arrive on the analysis thread. The scanCompleted flag lets only one
 * result through, after which the camera is unbound until reset is called. The torch state is kept
 * in the flash image's tag, which the torch click listener reads to toggle it.
 */
package via.rider.components

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import hinwech.neumunster.R
import io.reactivex.disposables.Disposable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import via.rider.databinding.QrBasicScanViewBinding
import via.rider.infra.logging.ViaLogger
import via.rider.util.ViaPermission
import via.rider.util.hasPermission

/**
 * QR Scan View with Basic Scan functionality
 *
 */
class QrBasicScanView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), QrCodeAnalyzer.QrScanResultListener {
    private val binding = QrBasicScanViewBinding.inflate(LayoutInflater.from(context), this)
    private var previewView: PreviewView? = null
    private var camera: Camera? = null
    var qrScanResultListener: QrCodeAnalyzer.QrScanResultListener? = null
    private var analysisExecutor: ExecutorService? = null
    private var disposable: Disposable? = null
    private var qrFrame: ImageView? = null
    private var cameraPermissionGranted = false
    private var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var torchButton: View? = null
    /**
     * Closed by the first accepted result and opened again only by reset.
     */
    private val scanCompleted = AtomicBoolean(false)

    /**
     * Called by the analyzer on the analysis executor thread. With no listener set, the result is
     * dropped and the flag stays false. compareAndSet lets only the first of several quickly
     * decoded frames through. The rest of the work moves to the main thread, where the camera is
     * unbound before the listener sees the value.
     */
    override fun onQrScanned(result: String) {
        logger.debug("onQrScanned result: $result")
        qrScanResultListener?.let {
            if (scanCompleted.compareAndSet(false, true)) {
                logger.debug("onQrScanned result: $result")
                ContextCompat.getMainExecutor(context).execute {
                    unbindCamera(cameraProvider)
                    it.onQrScanned(result)
                    setCameraEnabled(false)
                }
            }
        }
    }

    /**
     * Builds square preview and analysis use cases, both sized to the scan container height. It
     * returns without binding anything when previewView is null. KEEP_ONLY_LATEST drops frames
     * that arrive while the analyzer is busy, so analysis never falls behind the preview.
     */
    fun bindCamera(cameraProvider: ProcessCameraProvider?) {

        val imageAnalysis: ImageAnalysis
        val preview: Preview

        val lensFacing = CameraSelector.DEFAULT_BACK_CAMERA
        val containerSize = context.resources.getDimension(R.dimen.scan_container_height).toInt()

        preview =
            Preview.Builder().setTargetResolution(Size(containerSize, containerSize)).build()

        previewView?.also {
            preview.setSurfaceProvider(it.surfaceProvider)
            imageAnalysis = ImageAnalysis.Builder()
                .setTargetResolution(Size(containerSize, containerSize))
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            analysisExecutor?.let {
                imageAnalysis.setAnalyzer(it, QrCodeAnalyzer(this))
            }
        } ?: return

        try {
            // Clears any use cases that are already bound before binding new ones. Calling this
            // method again, for example after reset, starts from a clean state.
            unbindCamera(cameraProvider)
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            // Bind use cases to camera
            camera = cameraProvider?.bindToLifecycle(
                context as LifecycleOwner, lensFacing, preview, imageAnalysis
            )

            camera?.let {
                // The flash control is shown only when the bound camera has a flash unit.
                if (it.cameraInfo.hasFlashUnit()) binding.flashImage.visibility = View.VISIBLE
                else binding.flashImage.visibility = View.GONE
            }

        } catch (e: Exception) {
            logger.warning("Binding failed", e)
        }
    }

    /**
     * Does nothing while no camera is bound, so the call made in init has no effect. The tag then
     * stays unset, and the first torch click reads it as not enabled and turns the torch on.
     */
    fun setTorchEnabled(enabled: Boolean) {
        camera?.let {
            it.cameraControl.enableTorch(enabled)
            if (enabled) {
                binding.flashImage.setImageResource(R.drawable.ic_flash_enabled)
                binding.flashImage.contentDescription =
                    resources.getString(R.string.add_ticket_flash_disable)
                binding.flashImage.tag = R.drawable.ic_flash_enabled
            } else {
                binding.flashImage.setImageResource(R.drawable.ic_flash_disabled)
                binding.flashImage.tag = R.drawable.ic_flash_disabled
                binding.flashImage.contentDescription =
                    resources.getString(R.string.add_ticket_flash_enable)
            }
        }
    }

    /**
     * Starts a new scan session. It resets the frame image, opens the result gate again and
     * requests the provider, which rebinds the camera.
     */
    fun reset() {
        setDetectedFrame(false)
        scanCompleted.set(false)
        requestCameraProvider()
    }

    private fun requestCameraProvider() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // The listener runs on the main thread, where binding to a lifecycle has to happen.
        cameraProviderFuture?.let { future ->
            future.addListener(
                { onCameraProviderReady(future) },
                ContextCompat.getMainExecutor(context)
            )
        }
    }

    private fun onCameraProviderReady(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        try {
            // The future has already completed when this listener runs, so get returns without
            // waiting. A failed future throws ExecutionException, which is logged.
            cameraProvider = cameraProviderFuture.get()
            bindCamera(cameraProvider)
        } catch (e: ExecutionException) {
            logger.warning("Unable to get camera provider", e)
        } catch (e: InterruptedException) {
            logger.warning("Unable to get camera provider", e)
        }
    }

    private fun hasCameraPermission(): Boolean =
        context.hasPermission(ViaPermission.Camera)

    init {
        logger.debug("init was called")
        previewView = findViewById(R.id.cameraPreview)
        qrFrame = findViewById(R.id.qrFrame)
        analysisExecutor = Executors.newSingleThreadExecutor()

        torchButton = findViewById(R.id.torch)
        torchButton?.let {
            setTorchEnabled(false)
            it.bringToFront()
            it.setOnClickListener { target ->
                setTorchEnabled(binding.flashImage.tag != R.drawable.ic_flash_enabled)
            }
        }
    }

    /**
     * unbindAll removes every use case from the provider, which stops both the preview and the
     * analysis.
     */
    private fun unbindCamera(cameraProvider: ProcessCameraProvider?) =
        cameraProvider?.unbindAll()

    override fun onViewRemoved(view: View) {
        super.onViewRemoved(view)
        disposable?.dispose()
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        logger.debug("onVisibilityAggregated is called")
        // Runs on every change in aggregated visibility. Each time the view becomes visible with
        // permission held, the provider is requested and the camera is bound again.
        if (isVisible && hasCameraPermission().also { cameraPermissionGranted = it }) {
            logger.debug("onVisibilityAggregated: isVisible and isCameraPermissionGranted are true")
            requestCameraProvider()
        }
    }

    fun setCameraEnabled(cameraEnabled: Boolean) {
        // Only disabling does anything; passing true has no effect. Binding again goes through
        // reset or a visibility change.
        if (!cameraEnabled) unbindCamera(cameraProvider)
    }

    fun setDetectedFrame(isCodeDetected: Boolean) {
        if (isCodeDetected) binding.frameImage.setImageResource(R.drawable.scan_frame_detected)
        else binding.frameImage.setImageResource(R.drawable.scan_frame_disabled)
    }

    companion object {
        private val logger = ViaLogger.getLogger(QrScanView::class.java)
    }
}
