/*
 * Shows a fixed list of ride capping service models in a RecyclerView, one RideCappingServicesItem
 * view per row. Each holder builds its own item view from the activity in its constructor, so the
 * parent and view type are ignored, and binding hands the model at the row's position to that
 * view.
 */
package via.rider.adapters.services

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import via.rider.activities.RiderActivity
import via.rider.features.ride_capping.model.RideCappingServiceModel
import via.rider.features.ride_capping.ui.RideCappingServicesItem

class RideCappingServicesAdapter(
    private val activity: RiderActivity,
    private val activeSubServices: List<RideCappingServiceModel>
) : RecyclerView.Adapter<RideCappingServicesAdapter.RideCappingServiceViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RideCappingServiceViewHolder =
        RideCappingServiceViewHolder()

    override fun onBindViewHolder(holder: RideCappingServiceViewHolder, position: Int) =
        holder.bind(activeSubServices[position])

    override fun getItemCount(): Int = activeSubServices.size

    inner class RideCappingServiceViewHolder :
        RecyclerView.ViewHolder(RideCappingServicesItem.create(activity)) {
        fun bind(activeSubService: RideCappingServiceModel) {
            (itemView as RideCappingServicesItem).setRideCappingServiceModel(activeSubService)
        }
    }
}
