/*
 * Shows the support center list. Each SupportItem becomes one SupportItemView, drawn from
 * whichever of its action, contact or legal-items fields is non-null, checked in that order.
 * Clicks go to an optional SupportListener, and contact clicks also send an analytics event. Legal
 * rows expand and collapse; selectedPosition tracks the one expanded row, so expanding a row
 * rebinds the previous one as collapsed. The item list also goes to the sticky-headers library
 * through getAdapterData, and a top divider marks where a run of one item kind follows another
 * kind.
 */
package via.rider.adapters.support;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import hinwech.neumunster.R;

import java.util.List;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.support.ContactSupportSectionClick;
import via.rider.components.ButtonClickListener;
import via.rider.components.support.SupportItemView;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.ContactSupportItem;
import via.rider.frontend.entity.support.account.ContactSupportItemOption;
import via.rider.frontend.entity.support.account.ContactSupportLegalItemLinks;
import via.rider.frontend.entity.support.account.ContactSupportLegalItems;
import via.rider.frontend.entity.support.account.ContactSupportType;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.support.SupportItem;
import via.rider.util.ImageLoader;

public class SupportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderHandler {

    private static final ViaLogger LOG = ViaLogger.getLogger(SupportAdapter.class);

    /**
     * Row callbacks. Each is skipped when the adapter has no listener, and expanded legal rows
     * also pass this listener to the view through setLegalItem.
     */
    public interface SupportListener {
        void onActionSelected(@NonNull SupportAction action);

        void onContactSelected(@NonNull ContactSupportItem contactItem);

        void onAccountItemSelected(@NonNull ContactSupportItemOption contactSupportItemOption);

        void onDetailSelected(@NonNull ContactSupportLegalItemLinks contactSupportLegalItemLinks);

        void onLegalItemExpanded(@NonNull int position);
    }

    private List<SupportItem> items;

    @Nullable
    private SupportListener listener;
    /**
     * Adapter position of the single expanded legal row, or NO_POSITION when none is expanded.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * Drawable passed to ImageLoader together with the contact's icon URL. Email and
     * client-support types get their own icons; every other type, null included, gets the call
     * icon.
     */
    private static int iconForContact(ContactSupportItem contactItem) {
        ContactSupportType type = contactItem.getType();
        if (type != null) {
            switch (type) {
                case EMAIL:
                    return R.drawable.ic_support_email;

                case CLIENT_SUPPORT:
                    return R.drawable.ic_menu_send_feedback;
            }
        }

        return R.drawable.ic_support_call;
    }

    /**
     * Default label, used only when the contact has no label of its own. It follows the same type
     * mapping as iconForContact, with the call label for other or null types.
     */
    private static int labelForContact(ContactSupportItem contactItem) {
        ContactSupportType type = contactItem.getType();
        if (type != null) {
            switch (type) {
                case EMAIL:
                    return R.string.support_email_us_default_label;

                case CLIENT_SUPPORT:
                    return R.string.contactExternalSupportPortalSectionTitle;
            }
        }

        return R.string.support_call_us_default_label;
    }

    public SupportAdapter(@NonNull List<SupportItem> items, @Nullable SupportListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Throws for a position outside the list; returns null only when the list itself is null.
     */
    private SupportItem getItem(int position) {
        if (items != null) {
            return items.get(position);
        }

        return null;
    }

    private boolean isExpanded(int position) {
        return position == selectedPosition;
    }

    /**
     * Collapsing acts on the view directly and clears selectedPosition without notifying, so no
     * rebind happens. Expanding goes through setExpandedPosition, which rebinds both affected
     * rows, and then sets the expanded TalkBack text.
     */
    private void onLegalItemClick(int position, SupportItemView itemView, Context context, String supportItemText, View view) {
        if (isExpanded(position)) {
            LOG.debug("SupportCenter: supportCenterListItem() #" + position + ", to hide");
            itemView.collapse();
            updateExpandTalkBack(itemView,
                    context,
                    supportItemText,
                    R.string.talkback_collapsed,
                    R.string.talkback_expand);
            selectedPosition = RecyclerView.NO_POSITION;
        } else {
            LOG.debug("SupportCenter: supportCenterListItem() #" + position + ", to expand");
            setExpandedPosition(position);
            updateExpandTalkBack(itemView,
                    context,
                    supportItemText,
                    R.string.talkback_expanded,
                    R.string.talkback_collapse);
        }
    }


    /**
     * Calls the listener first, then logs the analytics event. The event names CALL as "call_us",
     * EMAIL as "email_us", and any other type, null included, as "client_support".
     */
    private void onContactClick(ContactSupportItem contactItem, View view1) {
        if (listener != null) {
            listener.onContactSelected(contactItem);
        }

        AnalyticsEntryPoint.get().analyticsTracker().trackEvent(new ContactSupportSectionClick(AccessFromScreenEnum.SupportCenter.getValue(),
                contactItem.getType() == ContactSupportType.CALL ? "call_us" :
                        contactItem.getType() == ContactSupportType.EMAIL ? "email_us" : "client_support"));
    }

    /**
     * The content description reads the row text followed by its state. The hint resource goes to
     * the view, e.g. talkback_collapsed with talkback_expand for a closed row.
     */
    private void updateExpandTalkBack(SupportItemView itemView,
                                      Context context,
                                      String supportItemText,
                                      int talkBackContent,
                                      int expandTalkBack) {
        itemView.setSupportItemContentDescription(
                context.getString(R.string.talkback_two_values,
                        supportItemText,
                        context.getString(talkBackContent)));
        itemView.setExpandTalkBack(expandTalkBack);
    }

    /**
     * A row that starts a new group gets the divider, spacer_16 vertical padding and no horizontal
     * padding; other rows get spacer_12 padding on every side. Both branches set the divider and
     * all four paddings because rows are recycled.
     */
    private void setDividerVisibility(boolean showTopDivider, SupportItemView itemView) {
        if (showTopDivider) {
            itemView.setTopDividerVisible(true);
            int padding = (int) itemView.getContext().getResources().getDimension(R.dimen.spacer_16);
            itemView.setContentPadding(0, padding, 0, padding);
        } else {
            itemView.setTopDividerVisible(false);
            // Back to the layout's 12dp padding, which a row not yet bound has.
            int padding = (int) itemView.getContext().getResources().getDimension(R.dimen.spacer_12);
            itemView.setContentPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Rebinds the previously expanded row, if any, so bindLegalItem collapses it, then rebinds the
     * new row so it expands. The non-null payload lets RecyclerView's default item animator reuse
     * the same holder rather than cross-fade a copy.
     */
    private void setExpandedPosition(int position) {
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition, "");
        }
        selectedPosition = position;
        notifyItemChanged(selectedPosition, "");
    }

    /**
     * Expanded state comes only from selectedPosition, so a recycled holder shows whatever its new
     * position implies. Each bind of the expanded row passes the legal items and the listener to
     * the view and calls onLegalItemExpanded again. The click lambda keeps the position from bind
     * time.
     */
    private void bindLegalItem(SupportItemView itemView, ContactSupportLegalItems legalItems, int adapterPosition) {
        ImageLoader.showImage(legalItems.getIconUrl(),
                R.drawable.ic_support_legal,
                itemView.getSupportItemIcon());
        Context context = itemView.getContext();
        // Falls back to the generic legal label when the item's label is null or empty.
        String supportItemText = TextUtils.isEmpty(legalItems.getLabel()) ?
                context.getString(R.string.support_legal_label) :
                legalItems.getLabel();
        itemView.setSupportItemText(supportItemText);
        itemView.setExpandIconVisible(true);
        if (isExpanded(adapterPosition)) {
            // mark as expanded
            itemView.setLegalItem(legalItems, listener);
            if (listener != null) {
                listener.onLegalItemExpanded(adapterPosition);
            }
            updateExpandTalkBack(itemView,
                    context,
                    supportItemText,
                    R.string.talkback_expanded,
                    R.string.talkback_collapse);
        } else {
            itemView.collapse();
            updateExpandTalkBack(itemView,
                    context,
                    supportItemText,
                    R.string.talkback_collapsed,
                    R.string.talkback_expand);
        }
        itemView.setOnClickListener(view -> onLegalItemClick(adapterPosition, itemView, context, supportItemText, view));
    }


    /**
     * A non-empty item label wins over the type's default label, and the row text is announced as
     * a link.
     */
    private void bindContactItem(SupportItemView itemView, ContactSupportItem contactItem) {
        int iconResId = iconForContact(contactItem);
        ImageLoader.showImage(contactItem.getIconUrl(),
                iconResId,
                itemView.getSupportItemIcon());
        int labelResId = labelForContact(contactItem);
        String supportItemText = TextUtils.isEmpty(contactItem.getLabel()) ?
                itemView.getContext().getString(labelResId) :
                contactItem.getLabel();
        itemView.setSupportItemText(
                supportItemText
        );
        itemView.setOnClickListener(view -> onContactClick(contactItem, view));
        itemView.setSupportItemContentDescriptionAsLink(supportItemText);
    }

    /**
     * The click reaches the listener only when one is set; position appears only in the log line.
     */
    private void bindActionItem(SupportItemView itemView, SupportAction action, final int position) {
        itemView.setTagForAutomation(action.getActionId());
        itemView.setSupportItemIcon(action.getIcon().getIconResId());
        itemView.setSupportItemText(action.getItemTitle());
        itemView.setOnClickListener(new ButtonClickListener() {
            @Override
            public void onButtonClick(View v) {
                if (listener != null) {
                    LOG.debug("SupportCenter: onSupportActionClick() #" + position);
                    listener.onActionSelected(action);
                }
            }
        });
        itemView.showActionItem();
    }

    @Override
    public List<?> getAdapterData() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Rows whose item is null, or whose holder is not a SupportViewHolder, are left as they are. A
     * top divider appears when the row above lacks this row's kind: for an action after a contact,
     * getItem(position - 1).getAction() is null, so the divider shows. Position 0 never gets one.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SupportItem item = getItem(position);
        if (item != null && holder instanceof SupportViewHolder) {
            SupportAction action = item.getAction();
            ContactSupportItem contactItem = item.getContactItem();
            ContactSupportLegalItems legalItems = item.getLegalItems();

            SupportItemView itemView = SupportViewHolder.getSupportItemView((SupportViewHolder) holder);
            if (action != null) {
                setDividerVisibility(position >= 1 && getItem(position - 1).getAction() == null, itemView);

                bindActionItem(itemView, action, holder.getAdapterPosition());
            } else if (contactItem != null) {
                setDividerVisibility(position >= 1 && getItem(position - 1).getContactItem() == null, itemView);

                bindContactItem(itemView, contactItem);
            } else if (legalItems != null) {
                setDividerVisibility(position >= 1 && getItem(position - 1).getLegalItems() == null, itemView);

                bindLegalItem(itemView, legalItems, holder.getAdapterPosition());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SupportViewHolder(new SupportItemView(parent.getContext()));
    }

    private static class SupportViewHolder extends RecyclerView.ViewHolder {
        private SupportItemView supportItemView;

        /**
         * The static accessor lets the adapter read the holder's private view field.
         */
        static SupportItemView getSupportItemView(SupportViewHolder supportViewHolder) {
            return supportViewHolder.getSupportItemView();
        }

        private SupportItemView getSupportItemView() {
            return supportItemView;
        }

        private SupportViewHolder(SupportItemView itemView) {
            super(itemView);
            this.supportItemView = itemView;
        }
    }
}
