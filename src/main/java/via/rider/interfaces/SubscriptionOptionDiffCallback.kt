/*
 * Gives DiffUtil the sizes of two option lists and the item comparisons, so that an adapter
 * applies only the changes. Positions always lie within the reported sizes.
 */
package via.rider.interfaces

import androidx.recyclerview.widget.DiffUtil
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption

/** Diffs two lists of subscription purchase options: the same option by id, unchanged when equal. */
class SubscriptionOptionDiffCallback(
    private val oldOptions: List<SubscriptionPurchaseOption>,
    private val newOptions: List<SubscriptionPurchaseOption>
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldOptions.size

    override fun getNewListSize() = newOptions.size

    /**
     * Two options that share an id count as one row, moved or updated, rather than removed and
     * added again.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldOptions[oldItemPosition].id == newOptions[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldOptions[oldItemPosition] == newOptions[newItemPosition]
}
