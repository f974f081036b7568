/*
 * Shows feedback labels as toggle buttons in a RecyclerView and tracks which ones the rider
 * picked. In normal mode every label is listed, and a tap flips the button's selected state and
 * writes it back to the label with the matching id. After setSelectable(true), the adapter
 * recomputes the picked labels, lists only those, and ignores taps. selectedLabels is a scratch
 * list rebuilt from each label's isSelected flag by collectSelectedLabels, which both
 * getSelectedLabels and setSelectable call.
 */
package via.rider.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import hinwech.neumunster.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import via.rider.components.CustomButton;
import via.rider.frontend.entity.ride.FeedbackLabel;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.logging.ViaLogger;

public class FeedbackLabelAdapter extends RecyclerView.Adapter<FeedbackLabelAdapter.LabelViewHolder> {
    private static final ViaLogger logger = ViaLogger.getLogger(FeedbackLabelAdapter.class);

    public static class LabelViewHolder extends RecyclerView.ViewHolder {
        private CustomButton labelButton;

        public LabelViewHolder(View itemView) {
            super(itemView);
            labelButton = itemView.findViewById(R.id.tvRateLabelName);
        }

        static CustomButton getLabelButton(LabelViewHolder holder) {
            return holder.labelButton;
        }
    }

    private List<FeedbackLabel> labels = new ArrayList<>();
    /**
     * Derived from labels and stale until collectSelectedLabels runs again; this same object is
     * handed to callers of getSelectedLabels.
     */
    private List<FeedbackLabel> selectedLabels = new ArrayList<>();
    /**
     * When true, the adapter lists only selectedLabels and ignores clicks.
     */
    private boolean selectable = false;
    private RideSupplier supplier;

    public FeedbackLabelAdapter(RideSupplier supplier) {
        this.supplier = supplier;
    }

    public List<FeedbackLabel> getSelectedLabels() {
        return collectSelectedLabels();
    }

    /**
     * Clears and refills the same list object on each call, so a list returned earlier changes on
     * the next call.
     */
    private List<FeedbackLabel> collectSelectedLabels() {
        selectedLabels.clear();
        if (labels == null || labels.isEmpty()) {
            return selectedLabels;
        }

        for (FeedbackLabel suggestion : labels) {
            if (suggestion.isSelected()) {
                selectedLabels.add(suggestion);
            }
        }
        return selectedLabels;
    }

    @Override
    public int getItemCount() {
        // The count comes from the list that matches the current mode, in step with getLabel.
        if (selectable) {
            return selectedLabels == null ? 0 : selectedLabels.size();
        }
        return labels == null ? 0 : labels.size();
    }

    private FeedbackLabel getLabel(int position) {
        if (selectable) {
            if (selectedLabels == null) {
                return null;
            }
            return selectedLabels.get(position);
        } else {
            if (labels == null) {
                return null;
            }
            return labels.get(position);
        }
    }

    private void onLabelClicked(LabelViewHolder holder, FeedbackLabel label, View view) {
        // Toggling happens only in normal mode; in selectable mode the click does nothing.
        if (!selectable) {
            LabelViewHolder.getLabelButton(holder).setSelected(!LabelViewHolder.getLabelButton(holder).isSelected());

            // The button's new state is copied into the label model, so collectSelectedLabels
            // later sees it.
            updateSelection(label, LabelViewHolder.getLabelButton(holder).isSelected());

            logger.debug("RATE LABEL: selected: " + LabelViewHolder.getLabelButton(holder).isSelected() + " " + label);
        }
    }

    private void updateSelection(FeedbackLabel selectedLabel, boolean selected) {
        if (labels == null || labels.isEmpty()) {
            return;
        }

        for (final ListIterator<FeedbackLabel> i = labels.listIterator(); i.hasNext(); ) {
            final FeedbackLabel suggestion = i.next();
            // Matches by id with Objects.equals, so every label sharing that id gets the same
            // state, including two labels whose ids are both null.
            if (Objects.equals(suggestion.getId(), selectedLabel.getId())) {
                suggestion.setSelected(selected);
            }
            i.set(suggestion);
        }

    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, final int position) {
        logger.debug("RATE LABEL: onBindViewHolder() on position = " + position);
        final FeedbackLabel label = getLabel(position);
        if (label != null) {
            // The background comes from getLabelBackground, which a subclass can override.
            LabelViewHolder.getLabelButton(holder).setBackgroundResource(getLabelBackground());
            LabelViewHolder.getLabelButton(holder).setText(label.getText());
            LabelViewHolder.getLabelButton(holder).setSelected(label.isSelected());
            LabelViewHolder.getLabelButton(holder).setOnClickListener(v -> onLabelClicked(holder, label, v));
        }
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rate_label_item, parent, false));
    }

    protected int getLabelBackground() {
        return R.drawable.rate_item_bg;
    }

    /**
     * A null or empty argument keeps the current labels. Non-empty input replaces them, and each
     * incoming label is reset to unselected, which changes the caller's objects. In both cases the
     * selection list is emptied and every item is rebound.
     */
    public void setLabels(List<FeedbackLabel> labels) {
        if (labels != null && !labels.isEmpty()) {
            this.labels.clear();

            for (FeedbackLabel label : labels) {
                label.setSelected(false);
                this.labels.add(label);
            }
        }
        selectedLabels.clear();
        notifyDataSetChanged();

    }

    /**
     * Rebuilds selectedLabels before rebinding, so selectable mode shows the current picks.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        collectSelectedLabels();
        notifyDataSetChanged();
    }
}
