package via.rider.model.support

import via.rider.frontend.entity.support.SupportAction
import via.rider.frontend.entity.support.account.ContactSupportItem
import via.rider.frontend.entity.support.account.ContactSupportLegalItems

/** A row of the support center list: a support action, a contact option or a legal section; the others are null. */
interface SupportItem {
    fun getAction(): SupportAction?

    fun getContactItem(): ContactSupportItem?

    fun getLegalItems(): ContactSupportLegalItems?
}
