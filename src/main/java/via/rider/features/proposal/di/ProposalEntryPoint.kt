package via.rider.features.proposal.di

import android.content.Context
import dagger.hilt.EntryPoints
import via.rider.features.dialog.ProposalDialogHelper

/**
 * Hilt entry point giving access to proposal-related dialog dependencies
 * from places that cannot use constructor injection.
 */
interface ProposalEntryPoint {
    fun getDialogController(): ProposalDialogHelper

    companion object {
        @JvmStatic
        fun getEntryPoint(context: Context): ProposalEntryPoint {
            // The context must belong to a Hilt-generated component holder, or EntryPoints.get
            // throws instead of returning bindings.
            return EntryPoints.get(
                context,
                ProposalEntryPoint::class.java
            )
        }

        @JvmStatic
        fun fromActivity(context: Context): ProposalEntryPoint = getEntryPoint(context)
    }

    /** Entry-point lookup for composables, which only hold a context. */
    object ACCESSOR {
        fun fromContext(context: Context): ProposalEntryPoint = getEntryPoint(context)
    }
}
