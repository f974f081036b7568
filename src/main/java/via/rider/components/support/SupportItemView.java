package via.rider.components.support;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import hinwech.neumunster.R;

import via.rider.adapters.support.SupportAdapter;
import via.rider.frontend.entity.support.account.ContactSupportLegalItems;

/**
 * A support-center row built in code for the support list. It adds to SupportCenterListItem what
 * the adapter needs to rebind one view for any kind of item: action, contact or legal.
 */
public class SupportItemView extends SupportCenterListItem {

    public SupportItemView(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the TalkBack click action of the row to the given expand/collapse text.
     */
    public void setExpandTalkBack(@StringRes int expandTalkBack) {
        setContentDescriptionFromResource(expandTalkBack);
    }

    /**
     * Pads the inner container, which holds the icon and the text.
     */
    public void setContentPadding(int left, int top, int right, int bottom) {
        View container = findViewById(R.id.llSupportItemContainer);
        if (container != null) {
            container.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Shows the nested list of the legal item, expanded.
     */
    public void setLegalItem(@NonNull ContactSupportLegalItems legalItems, @Nullable SupportAdapter.SupportListener listener) {
        expand(legalItems, listener);
    }

    /**
     * An action row has no nested list and no arrow; a recycled legal row is collapsed first.
     */
    public void showActionItem() {
        collapse();
        setExpandIconVisible(false);
        setContentDescriptionAsButton();
    }
}
