/*
 * Shows the legal links of a ContactSupportLegalItems as rows of the same support list layout used
 * for contact options, and reports a tapped link through onDetailSelected. Each row shows the link
 * label, loads its icon URL with a legal default drawable, and gets an accessibility description
 * built from the label.
 */
package via.rider.adapters.support

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import hinwech.neumunster.R
import via.rider.components.CustomTextView
import via.rider.frontend.entity.support.account.ContactSupportLegalItemLinks
import via.rider.frontend.entity.support.account.ContactSupportLegalItems
import via.rider.util.ImageLoader

class ContactSupportLegalAdapter(
    private val context: Context,
    private val contactSupportLegalItems: ContactSupportLegalItems,
    private val onActionClickListener: SupportAdapter.SupportListener
) : RecyclerView.Adapter<ContactSupportLegalAdapter.LegalLinkViewHolder>() {

    override fun onBindViewHolder(holder: LegalLinkViewHolder, position: Int) {
        // Requires links to be non-null with a non-null entry at every position; otherwise the !!
        // below throws.
        val item = contactSupportLegalItems.links?.get(position)
        holder.bind(item!!)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LegalLinkViewHolder =
        LegalLinkViewHolder(
            LayoutInflater.from(parent.context), parent
        )

    /**
     * Like ContactSupportAdapter, a null links list produces zero rows.
     */
    override fun getItemCount() = contactSupportLegalItems.links?.size ?: 0

    inner class LegalLinkViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.support_center_list_item, parent, false)) {

        private var labelView: CustomTextView = itemView.findViewById(R.id.tvSupportItemText)
        private var iconView: ImageView = itemView.findViewById(R.id.ivSupportItemIcon)
        private var containerView: View = itemView.findViewById(R.id.llSupportItemContainer)
        private var lineContainerView: View = itemView.findViewById(R.id.supportItemLineContainer)

        fun bind(contactSupportLegalItemLinks: ContactSupportLegalItemLinks) {
            labelView?.text = contactSupportLegalItemLinks.label

            ImageLoader.showImage(
                contactSupportLegalItemLinks.iconUrl,
                R.drawable.ic_support_legal_default,
                iconView
            )

            containerView.setOnClickListener {
                onLinkClicked(this@ContactSupportLegalAdapter, contactSupportLegalItemLinks, it)
            }

            // Must run after the label text is set, because the talkback string is formatted with
            // the current labelView.text.
            labelView.contentDescription = (labelView.context
                .getString(R.string.talkback_link, labelView.text))
        }

        private fun onLinkClicked(
            adapter: ContactSupportLegalAdapter,
            linkItem: ContactSupportLegalItemLinks,
            view: View
        ) {
            // The link is passed on unchanged; no type is stamped onto it, unlike contact options.
            adapter.onActionClickListener.onDetailSelected(linkItem)
        }
    }
}
