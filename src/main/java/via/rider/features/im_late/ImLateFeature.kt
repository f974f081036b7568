package via.rider.features.im_late

/** Whether the rider can say they are running late for a pickup. */
interface ImLateFeature {
    fun isImLateEnabled(): Boolean
}
