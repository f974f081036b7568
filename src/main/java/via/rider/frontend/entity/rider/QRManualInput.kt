/*
 * The modes for manually entering a QR value: fixed, custom or disabled.
 */
package via.rider.frontend.entity.rider


enum class QRManualInput {
    FIXED,
    CUSTOM,
    DISABLED
}
