package via.rider.features.support

import android.content.Intent
import via.rider.frontend.error.ContactUs

/** The e-mail to support that an error offers: its address and subject, the given body, and the app's logs attached. */
class ContactUsEmailBuilder(private val logArchiver: LogArchiver) {
    fun build(contactUs: ContactUs?, body: String?): Intent =
        Intent(Intent.ACTION_SEND).apply {
            type = "message/rfc822"
            contactUs?.email?.let { putExtra(Intent.EXTRA_EMAIL, arrayOf(it)) }
            contactUs?.subject?.let { putExtra(Intent.EXTRA_SUBJECT, it) }
            body?.let { putExtra(Intent.EXTRA_TEXT, it) }
            MailAttachmentHelper.attachLogStream(logArchiver.compressLogs(), this)
        }
}
