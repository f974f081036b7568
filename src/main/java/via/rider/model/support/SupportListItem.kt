/*
 * Builds support-center rows through three public constructors; each sets exactly one of action,
 * contact item or legal items and leaves the other two null, which the SupportItem getters then
 * return as they are.
 */
package via.rider.model.support

import via.rider.frontend.entity.support.SupportAction
import via.rider.frontend.entity.support.account.ContactSupportItem
import via.rider.frontend.entity.support.account.ContactSupportLegalItems

/** One support center row; [isSelectable] rows open something when tapped. */
class SupportListItem private constructor(
    val isSelectable: Boolean,
    private val action: SupportAction?,
    private val contactItem: ContactSupportItem?,
    private val legalItems: ContactSupportLegalItems?
) : SupportItem {
    /**
     * Only action rows let the caller choose whether they are selectable; contact rows are always
     * selectable and legal rows never are.
     */
    constructor(isSelectable: Boolean, action: SupportAction) : this(isSelectable, action, null, null)

    constructor(contactItem: ContactSupportItem) : this(true, null, contactItem, null)

    constructor(legalItems: ContactSupportLegalItems) : this(false, null, null, legalItems)

    override fun getAction() = action

    override fun getContactItem() = contactItem

    override fun getLegalItems() = legalItems
}
