/*
 * Lists the valid options of one ContactSupportItem as rows of the support list layout and
 * forwards a tapped option to the SupportListener. Row count and binding both read validOptions,
 * so a null list gives zero rows. Each bind fills the label, icon, padding and divider; on click
 * the parent item's type is copied onto the option before onAccountItemSelected is called. The
 * icon and the default label choose between call and email wording by type.
 */
package via.rider.adapters.support

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import hinwech.neumunster.R
import via.rider.components.CustomTextView
import via.rider.frontend.entity.support.account.ContactSupportItem
import via.rider.frontend.entity.support.account.ContactSupportItemOption
import via.rider.frontend.entity.support.account.ContactSupportType
import via.rider.util.ImageLoader

class ContactSupportAdapter(
    private val context: Context,
    private val contactSupportItem: ContactSupportItem,
    private val onActionClickListener: SupportAdapter.SupportListener
) : RecyclerView.Adapter<ContactSupportAdapter.ContactSupportOptionViewHolder>() {

    override fun onBindViewHolder(holder: ContactSupportOptionViewHolder, position: Int) {
        // A null validOptions gives a null item and the bind is skipped; getItemCount returns 0 in
        // that case, so this path is not normally reached.
        val item = contactSupportItem.validOptions?.get(position)
        item?.let {
            holder.bind(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactSupportOptionViewHolder =
        ContactSupportOptionViewHolder(
            LayoutInflater.from(parent.context), parent
        )

    override fun getItemCount() = contactSupportItem.validOptions?.size ?: 0

    inner class ContactSupportOptionViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.support_center_list_item, parent, false)) {

        private var textView: CustomTextView = itemView.findViewById(R.id.tvSupportItemText)
        private var iconView: ImageView = itemView.findViewById(R.id.ivSupportItemIcon)
        private var topDividerView: View = itemView.findViewById(R.id.supportItemTopDivider)
        private val topDividerDefaultVisibility: Int = topDividerView.visibility
        private var containerView: View = itemView.findViewById(R.id.llSupportItemContainer)
        private var lineContainerView: View = itemView.findViewById(R.id.supportItemLineContainer)

        fun bind(
            contactSupportItemOption: ContactSupportItemOption
        ) {
            // An empty or null label is replaced by a default string; see getOptionLabel.
            textView?.text = getOptionLabel(contactSupportItemOption)
            TextViewCompat.setTextAppearance(textView, R.style.TextAndroidBody1)
            // Sets the row padding to spacer_24 on the left and right and spacer_16 on the top and
            // bottom, read fresh from resources on every bind.
            context.resources?.let { res ->
                lineContainerView?.setPadding(
                    res.getDimensionPixelSize(R.dimen.spacer_24),
                    res.getDimensionPixelSize(R.dimen.spacer_16),
                    res.getDimensionPixelSize(R.dimen.spacer_24),
                    res.getDimensionPixelSize(R.dimen.spacer_16)
                )
            }

            // The fallback drawable passed with the URL comes from getIconResource, which depends
            // on the parent item's type.
            ImageLoader.showImage(
                contactSupportItemOption.iconUrl,
                getIconResource(),
                iconView
            )

            containerView.setOnClickListener {
                handleOptionClick(contactSupportItemOption, this@ContactSupportAdapter, it)
            }

            // The top divider is made visible on every row after the first, so the first row keeps
            // whatever visibility the layout declares.
            topDividerView.visibility =
                if (adapterPosition > 0) View.VISIBLE else topDividerDefaultVisibility
        }

        private fun handleOptionClick(
            contactSupportItemOption: ContactSupportItemOption,
            adapter: ContactSupportAdapter,
            view: View
        ) {
            // Writes the parent's type into the option object itself, so the listener can tell a
            // call option from an email option.
            contactSupportItemOption.type = adapter.contactSupportItem.type
            adapter.onActionClickListener.onAccountItemSelected(contactSupportItemOption)
        }

        private fun getIconResource(): Int {
            // CALL selects the default contact icon; any other type, including null, selects the
            // email icon.
            return if (contactSupportItem.type == ContactSupportType.CALL)
                R.drawable.ic_support_contact_default
            else
                R.drawable.ic_support_email
        }

        private fun getOptionLabel(contactSupportItemOption: ContactSupportItemOption): String {
            // This reads the option's own type, which handleOptionClick overwrites with the
            // parent's type on a tap; anything other than CALL gets the email default label.
            return if (TextUtils.isEmpty(contactSupportItemOption.label))
                itemView.context.getString(
                    if (contactSupportItemOption.type == ContactSupportType.CALL) R.string.support_call_us_action_default_label
                    else R.string.support_email_us_action_default_label
                )
            else
                contactSupportItemOption.label ?: ""
        }
    }
}
