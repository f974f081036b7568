package via.rider.features.splash.usecase

import java.io.Serializable

/** How the home screen settles the rider's sub-service after start-up. */
sealed class SubServiceFlowType : Serializable {
    /** No sub-service to settle. */
    data object None : SubServiceFlowType()

    /** The selected sub-service is valid and its data can be requested. */
    data object SubServiceReady : SubServiceFlowType()

    /** A sub-service was chosen for the rider (none or an invalid one was selected). */
    data object SubServiceAutoSelected : SubServiceFlowType()

    /** The rider has to pick a sub-service before booking. */
    data object SubserviceManualSelection : SubServiceFlowType()
}
