/*
 * Each CameraX frame's first plane is copied into a byte array and wrapped as a luminance source
 * the size of the frame. It is then binarized and decoded by a reader limited to QR codes. A
 * decoded code's text goes to the listener; a frame without one is ignored.
 */
package via.rider.components

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

/** CameraX analyzer that decodes QR codes from the luminance plane of each frame. */
class QrCodeAnalyzer(private val listener: QrScanResultListener) : ImageAnalysis.Analyzer {

    fun interface QrScanResultListener {
        fun onQrScanned(qrScanned: String)
    }

    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)))
    }

    override fun analyze(image: ImageProxy) {
        try {
            val plane = image.planes[0]
            val buffer = plane.buffer
            val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
            // Passing the row stride as the data width, then cropping to width × height from 0,0,
            // skips any padding bytes at the end of each row.
            val source = PlanarYUVLuminanceSource(bytes, plane.rowStride, image.height, 0, 0, image.width, image.height, false)
            val result = reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
            listener.onQrScanned(result.text)
        } catch (e: NotFoundException) {
            // no QR code in this frame
        } finally {
            // Runs after a hit, a miss or any other exception. Reset clears the reader's state
            // from this decode, and closing the frame lets CameraX deliver the next one.
            reader.reset()
            image.close()
        }
    }
}
