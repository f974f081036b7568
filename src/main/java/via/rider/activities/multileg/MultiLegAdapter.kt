/*
 * Drives the RecyclerView for a multi-leg trip: a header row, one row per route leg and a price
 * footer, chosen by flags on each MultiLegViewWrapper. setItems loads the rows together with the
 * footer's prices and disclaimer, which are kept in adapter fields and handed to the footer holder
 * at bind time. getItemViewType maps each wrapper to type 1, 2 or 3, onCreateViewHolder inflates
 * the matching binding, and onBindViewHolder fills it. Leg rows get text, times, price, a line
 * badge, a coloured connector line and an accessibility description that collectText gathers from
 * the visible text views.
 */
package via.rider.activities.multileg

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.RecyclerView
import hinwech.neumunster.R
import via.rider.components.CustomTextView
import via.rider.databinding.MultilegHeaderBinding
import via.rider.databinding.MultilegItemBinding
import via.rider.databinding.RouteFooterItemBinding
import via.rider.frontend.entity.directions.MultiLegViewWrapper
import via.rider.frontend.entity.directions.TripPrice
import via.rider.util.LineColorResolver
import via.rider.util.TextFormatUtils

internal class MultiLegAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rows in display order. Entries must be non-null because getItem and onBindViewHolder
     * dereference them with !!.
     */
    private var items: ArrayList<MultiLegViewWrapper?> = ArrayList<MultiLegViewWrapper?>()
    /**
     * Footer data is kept apart from items and passed to the footer holder every time it binds.
     */
    private var tripPrices: MutableList<TripPrice?>? = null
    private var disclaimer: String? = null

    internal open class HeaderViewHolder(binding: MultilegHeaderBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        val titleView: CustomTextView = binding.requestedTitle
    }

    /**
     * Open so FooterPriceViewHolder can extend it. onCreateViewHolder returns that subclass for
     * type 3, which the cast in onBindViewHolder relies on.
     */
    internal open class FooterViewHolder(binding: `RouteFooterItemBinding`) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        val titleView: CustomTextView = binding.tvRequestedTitle
    }

    private var viaPosition: Int? = null

    /**
     * Replaces the rows (header, route legs and footer, in display order) and the footer's prices
     * and disclaimer, then redraws the list.
     */
    fun setItems(items: List<MultiLegViewWrapper?>, tripPrices: List<TripPrice?>?, disclaimer: String?) {
        // Both lists are copied, so later changes to the caller's lists don't reach the adapter
        // until setItems is called again.
        this.items = ArrayList(items)
        this.tripPrices = tripPrices?.toMutableList()
        this.disclaimer = disclaimer
        // A full refresh, since the item count, the view types and the footer data can all change
        // in one call.
        notifyDataSetChanged()
    }

    private fun getItem(position: Int): MultiLegViewWrapper {
        return items.get(position)!!
    }

    private fun isViaType(finalType: String?): Boolean {
        // True only when the leg's type string equals the via type. Via legs take their icon and
        // name from the service fields instead of the line fields.
        return MultiLegType.VIA.type == finalType
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The header check comes first, so a wrapper flagged both header and footer is shown as a
     * header. Type 1 is a header, 3 a footer and 2 a route leg.
     */
    override fun getItemViewType(position: Int): Int {
        if (getItem(position).isHeader) {
            return 1
        }
        if (getItem(position).isFooter) {
            return 3
        }
        return 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            2 -> {
                val binding: `MultilegItemBinding` = `MultilegItemBinding`.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false
                )
                return `MultilegRouteViewHolder`(binding)
            }

            1 -> {
                val binding: MultilegHeaderBinding = MultilegHeaderBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false
                )
                return HeaderViewHolder(binding)
            }

            3 -> {
                val binding: `RouteFooterItemBinding` = `RouteFooterItemBinding`.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false
                )
                return FooterPriceViewHolder(binding)
            }

            else -> {
                val binding: `MultilegItemBinding` = `MultilegItemBinding`.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false
                )
                return `MultilegRouteViewHolder`(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val wrapper = items.get(position)!!
        val viewType: Int = getItemViewType(position)
        when (viewType) {
            2 -> {
                val multiLeg = wrapper.multiLeg
                if (multiLeg != null && holder is `MultilegRouteViewHolder`) {
                    val isVia: Boolean = isViaType(multiLeg.type)
                    if (isVia) {
                        this.viaPosition = position
                    }

                    val multilegRouteViewHolder: `MultilegRouteViewHolder` =
                        holder as `MultilegRouteViewHolder`
                    // The icon is picked from the leg's type string, and unmatched types get the
                    // default icon.
                    multilegRouteViewHolder.routeLegIcon.setImageResource(
                        MultiLegIcons.getLegIconRes(multiLeg.type)
                    )

                    //topLine
                    val textFormatUtils: TextFormatUtils = TextFormatUtils
                    textFormatUtils.applyText(
                        multilegRouteViewHolder.instructions,
                        multiLeg.legInstructions
                    )
                    textFormatUtils.applyText(
                        multilegRouteViewHolder.routeLegTitle,
                        multiLeg.destinationTitle
                    )

                    // Joins the pickup and leg descriptions with " | " when both exist, otherwise
                    // uses whichever is present, otherwise null. For example, pickup "Stop B" and
                    // leg "Platform 2" give "Stop B | Platform 2".
                    var pickupDescription: String? = null
                    if (!multiLeg.pickupDescription.isNullOrEmpty()) {
                        pickupDescription = if (!multiLeg.legDescription.isNullOrEmpty()) {
                            "${multiLeg.pickupDescription} | ${multiLeg.legDescription}"
                        } else {
                            multiLeg.pickupDescription
                        }
                    } else if (!multiLeg.legDescription.isNullOrEmpty()) {
                        pickupDescription = multiLeg.legDescription
                    }
                    textFormatUtils.applyText(multilegRouteViewHolder.routeLegId, pickupDescription)
                    //end topLine

                    //legDetails
                    textFormatUtils.applyText(
                        multilegRouteViewHolder.lineBoundDestination,
                        multiLeg.finalDestination
                    )
                    textFormatUtils.applyText(
                        multilegRouteViewHolder.secondaryInstructions,
                        multiLeg.legSecInstructions
                    )

                    // The live ETA flag is read from the wrapper, not from the leg.
                    multilegRouteViewHolder.bindPickupTime(
                        multiLeg.pickupTime,
                        multiLeg.pickupTitle,
                        wrapper.isLiveEta
                    )
                    multilegRouteViewHolder.bindDropoffTime(
                        multiLeg.dropoffTime,
                        multiLeg.dropoffTitle
                    )

                    multilegRouteViewHolder.bindPrice(multiLeg.priceStr)
                    multilegRouteViewHolder.bindArrowVisibility(multiLeg.isCurrent)

                    // Via legs use the service's icon and name; every other type uses the transit
                    // line's.
                    var iconUrl: String? = null
                    var name: String? = null
                    if (isVia) {
                        iconUrl = multiLeg.serviceIconUrl
                        name = multiLeg.serviceName
                    } else {
                        iconUrl = multiLeg.lineIconUrl
                        name = multiLeg.lineName
                    }

                    var color: Int?
                    if (iconUrl.isNullOrEmpty() && name.isNullOrEmpty() && multiLeg.finalDestination.isNullOrEmpty()) {
                        multilegRouteViewHolder.lineAndDestination.setVisibility(View.GONE)
                        color = null
                    } else {
                        multilegRouteViewHolder.lineAndDestination.setVisibility(View.VISIBLE)

                        val context: Context =
                            multilegRouteViewHolder.lineBoundDestination.getContext()
                        // The colour comes from the leg's lineColor string and is reused for the
                        // connector line below.
                        color = LineColorResolver.parseLineColor(context, multiLeg.lineColor)

                        // The icon is tinted when the leg has its own line colour or, lacking one,
                        // when it is a via leg. For example, a bus with no lineColor keeps its
                        // icon untinted.
                        var tintable = false
                        if (!multiLeg.lineColor.isNullOrEmpty()) {
                            tintable = true
                        } else {
                            tintable = isVia
                        }

                        if (!multiLeg.finalDestination.isNullOrEmpty()) {
                            multilegRouteViewHolder.lineBoundDestination.setText(
                                multiLeg.finalDestination
                            )
                        }

                        // The badge gets the colour computed above, before any service-name
                        // override, so the badge and the connector line can end up in different
                        // colours.
                        multilegRouteViewHolder.bindLineIcon(
                            color, tintable, iconUrl, name
                        )
                    }
                    //end legDetails

                    //bottomLine
                    val lineView = multilegRouteViewHolder.verticalLineView
                    lineView.setVisibility(View.VISIBLE)

                    // Any leg with a service name draws its connector in the accent colour instead
                    // of the line colour. This applies even when the details block above was
                    // hidden.
                    if (!multiLeg.serviceName.isNullOrEmpty()) {
                        color = ContextCompat.getColor(lineView.getContext(), R.color.colorAccent)
                    }

                    // Null here means there was neither a line colour nor a service name, so the
                    // view's default colour is applied.
                    if (color != null) {
                        lineView.setLineColor(color)
                        multilegRouteViewHolder.verticalLineIcon.setColorFilter(
                            color,
                            PorterDuff.Mode.MULTIPLY
                        )
                    } else {
                        lineView.setDefaultLineColor(multilegRouteViewHolder)
                    }

                    lineView.setMode(MultilegVerticalLineView.LineMode.Default)

                    // Walking legs get a dashed line, no line icon, and a gap in place of the
                    // divider. Each branch sets every one of these views both ways, so a recycled
                    // holder never keeps the previous leg's look.
                    if (multiLeg.type == MultiLegType.WALKING.type) {
                        lineView.setMode(MultilegVerticalLineView.LineMode.Dashed)
                        multilegRouteViewHolder.verticalLineIcon.setVisibility(View.GONE)

                        multilegRouteViewHolder.bottomDivider.setVisibility(View.GONE)
                        multilegRouteViewHolder.gapView.setVisibility(View.VISIBLE)

                        // Applies to a walking leg that has instructions, no secondary
                        // instructions and a drop-off title. When a drop-off timestamp also
                        // exists, the times bound above are replaced: the drop-off title moves to
                        // the pickup slot with no time, and the drop-off slot shows only the time.
                        if ((!multiLeg.legInstructions.isNullOrEmpty()) &&
                            multiLeg.legSecInstructions.isNullOrEmpty() &&
                            !multiLeg.dropoffTitle.isNullOrEmpty()) {
                            if (multiLeg.dropoffTime?.timestamp != null) {
                                multilegRouteViewHolder.bindPickupTime(
                                    null,
                                    multiLeg.dropoffTitle
                                )
                                multilegRouteViewHolder.bindDropoffTime(multiLeg.dropoffTime, null)
                            }
                        }
                        // Walking rows also show the combined top-line description in their own id
                        // view.
                        textFormatUtils.applyText(
                            multilegRouteViewHolder.walkingLegId,
                            pickupDescription
                        )
                    } else {
                        lineView.setMode(MultilegVerticalLineView.LineMode.Default)
                        multilegRouteViewHolder.verticalLineIcon.setVisibility(View.VISIBLE)

                        multilegRouteViewHolder.bottomDivider.setVisibility(View.VISIBLE)
                        multilegRouteViewHolder.gapView.setVisibility(View.GONE)
                    }
                    // Runs last, after every visibility in the row has been set for this leg.
                    multilegRouteViewHolder.updateBottomContainerMargin()
                    // A new delegate is set on each bind and replaces the previous one, so a
                    // recycled row always describes its current leg.
                    ViewCompat.setAccessibilityDelegate(
                        holder.itemView,
                        object : AccessibilityDelegateCompat() {
                            override fun onInitializeAccessibilityNodeInfo(
                                host: View,
                                info: AccessibilityNodeInfoCompat
                            ) {
                                // Builds one spoken description from the row's visible text in a
                                // fixed reading order. Walking legs read five views. Other legs
                                // read a longer sequence that ends with the drop-off title and
                                // time.
                                val stringBuilder =
                                    StringBuilder()

                                // Append text from the holder's views
                                collectText(
                                    multilegRouteViewHolder.instructions,
                                    stringBuilder
                                )

                                if (multiLeg.type == MultiLegType.WALKING.type) {
                                    collectText(
                                        multilegRouteViewHolder.secondaryInstructions,
                                        stringBuilder
                                    )
                                    collectText(
                                        multilegRouteViewHolder.routeLeg,
                                        stringBuilder
                                    )
                                    collectText(
                                        multilegRouteViewHolder.pickupTimeTitle,
                                        stringBuilder
                                    )
                                    collectText(
                                        multilegRouteViewHolder.dropoffTime,
                                        stringBuilder
                                    )
                                } else {
                                    collectText(
                                        multilegRouteViewHolder.legDetails,
                                        stringBuilder
                                    )
                                    collectText(
                                        multilegRouteViewHolder.pickupTimeTitle,
                                        stringBuilder
                                    )
                                    collectText(
                                        multilegRouteViewHolder.pickupTime,
                                        stringBuilder
                                    )
                                    collectText(
                                        multilegRouteViewHolder.secondaryInstructions,
                                        stringBuilder
                                    )
                                    collectText(
                                        multilegRouteViewHolder.routeLeg,
                                        stringBuilder
                                    )
                                    collectText(
                                        multilegRouteViewHolder.bottomDivider,
                                        stringBuilder
                                    )
                                    collectText(
                                        multilegRouteViewHolder.dropoffTimeTitle,
                                        stringBuilder
                                    )
                                    collectText(
                                        multilegRouteViewHolder.dropoffTime,
                                        stringBuilder
                                    )
                                }

                                // The gathered text is placed on the node before the default
                                // initialisation runs.
                                info.setText(stringBuilder.toString())
                                super.onInitializeAccessibilityNodeInfo(host, info)
                            }
                        })
                }
            }

            1 -> {
                // Header rows show only the requested title.
                val headerViewHolder: HeaderViewHolder = holder as HeaderViewHolder
                headerViewHolder.titleView.setText(wrapper.requestedTitle)
            }

            3 -> {
                val footerViewHolder: FooterPriceViewHolder = holder as FooterPriceViewHolder
                footerViewHolder.titleView.setText(wrapper.requestedTitle)
                // Prices and disclaimer come from setItems, not from the wrapper, so every footer
                // row shows the same values.
                footerViewHolder.bindPrices(this.tripPrices)
                footerViewHolder.bindDisclaimer(this.disclaimer)
            }

            else -> {}
        }
    }

    /**
     * Walks the view tree depth first and appends the text of each visible, non-empty TextView
     * followed by a space. A hidden ViewGroup is skipped with all its children, and non-text views
     * add nothing. For example, visible texts "Walk" and "5 min" give "Walk 5 min ".
     */
    private fun collectText(view: View?, stringBuilder: StringBuilder?) {
        if (view is ViewGroup) {
            if (view.getVisibility() == View.VISIBLE) {
                for (child in view.children) {
                    collectText(child, stringBuilder)
                }
            }
        } else {
            var text: CharSequence? = ""
            if (view is TextView && view.getVisibility() == View.VISIBLE) {
                text = view.getText()
            }
            if (text != null && !text.isEmpty()) {
                stringBuilder!!.append(text).append(" ")
            }
        }
    }
}
